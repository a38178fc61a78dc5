/*
 * Holds one Retrofit-backed ApiService for the app server, plus the small identifiers sent with
 * requests. getInstance rebuilds the OkHttp client and the service whenever the base URL from
 * settings differs from the one the current instance was built with. RequestCallback turns
 * Retrofit's onResponse and onFailure into one hook per kind of answer. Session id, user id and
 * account token are static and come from memory or the default shared preferences.
 */
package com.bralerix.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.request.interceptor.RequestInterceptor;

import java.io.IOException;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Access to the app server. The base URL is a setting (PREF_BASE_URL in the default shared
 * preferences, R.string.api_base_url when unset); a changed setting takes effect on the next
 * getInstance(). Callbacks run on the main thread.
 */
public final class RequestManager {

    public static final String PREF_BASE_URL = "api_base_url";
    private static final String PREF_USER_ID = "request_user_id";
    private static final String PREF_ACCOUNT_TOKEN = "request_account_token";

    /**
     * Replaced, not updated, when the base URL changes. Callers that kept the old instance or its
     * ApiService go on using the old URL.
     */
    private static RequestManager instance;
    private static int sessionId;

    private final String baseUrl;
    private final OkHttpClient client;
    private final ApiService api;

    private RequestManager(String baseUrl) {
        this.baseUrl = baseUrl;
        client = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Retrofit runs callbacks through the executor below, so every RequestCallback method runs
        // on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(new LoganSquareConverterFactory())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(ApiService.class);
    }

    public static synchronized RequestManager getInstance() {
        String url = getBaseUrl(IMEApplication.getInstance());
        // Both sides are normalised by getBaseUrl, so a setting of "x" and one of "x/" count as
        // the same URL and cause no rebuild.
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new RequestManager(url);
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getBaseUrl(Context context) {
        String url = prefs(context).getString(PREF_BASE_URL, context.getString(R.string.api_base_url));
        // Retrofit rejects a base URL that does not end in '/', and relative endpoint paths only
        // resolve under the full path with the slash.
        return url.endsWith("/") ? url : url + "/";
    }

    public ApiService getApi() {
        return api;
    }

    public ApiService getApiService() {
        return api;
    }

    public OkHttpClient getHttpClient() {
        return client;
    }

    /** A random id for this process's requests. */
    public static synchronized int getSessionId() {
        if (sessionId == 0) {
            // nextInt(Integer.MAX_VALUE - 1) gives 0..MAX_VALUE-2, so adding 1 yields
            // 1..MAX_VALUE-1. That leaves 0 free to mean "not made yet". The value lives only in
            // this static, so each new process gets a new id.
            sessionId = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        }
        return sessionId;
    }

    public static String getAppKey() {
        return IMEApplication.getInstance().getString(R.string.api_app_key);
    }

    /** A stable id of this installation, made on first use. */
    public static synchronized String getUserId(Context context) {
        String userId = prefs(context).getString(PREF_USER_ID, null);
        // synchronized keeps two first callers from making two different ids. apply() updates the
        // in-memory preferences at once and writes the file later.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs(context).edit().putString(PREF_USER_ID, userId).apply();
        }
        return userId;
    }

    /** The account token the server handed out, "" when there is none. */
    public static String getAccountToken(Context context) {
        return prefs(context).getString(PREF_ACCOUNT_TOKEN, "");
    }

    /** For calls whose answer nobody needs (reports). */
    public static <T> RequestCallback<T> getDefaultCallback() {
        // Every answer is dropped: success is empty, and the error hooks fall through to the empty
        // onError.
        return new RequestCallback<T>() {
            @Override
            public void success(Response<T> response, T data) {
            }
        };
    }

    public static <T> RequestCallback<T> getReportCallback() {
        return getDefaultCallback();
    }

    /** A client error answer: the HTTP code. */
    public static class Error {
        public final int code;

        public Error(int code) {
            this.code = code;
        }
    }

    /**
     * Sorts an answer into success, unauthenticated (401), client error (4xx), server error (5xx),
     * network error or unexpected error. The three HTTP error kinds call onError by default.
     */
    public abstract static class RequestCallback<T> implements Callback<T> {

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            int code = response.code();
            // isSuccessful covers 200..299. data may still be null, e.g. for a 204 answer.
            if (response.isSuccessful()) {
                success(response, response.body());
            } else if (code == 401) {
                // 401 is tested before the 4xx range, so it never reaches clientError, and its
                // error body is left unread.
                unauthenticated(response);
            } else if (code >= 400 && code < 500) {
                // The error body is read here as a string, which consumes it. A 404 reaches
                // clientError with Error(404) and that text.
                String body = readErrorBody(response);
                clientError(response, new Error(code), body);
            } else if (code >= 500 && code < 600) {
                serverError(response, readErrorBody(response));
            } else {
                // Codes outside 2xx, 4xx and 5xx, such as an unfollowed 3xx, end up here.
                unexpectedError(new IllegalStateException("Unexpected response " + response));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // A cancelled call has no one left to tell.
            if (call.isCanceled()) {
                return;
            }
            // Timeouts, lost connections and also JSON parse failures from the converter count as
            // network errors, since Jackson's exceptions are IOExceptions.
            if (t instanceof IOException) {
                networkError((IOException) t);
            } else {
                unexpectedError(t);
            }
        }

        private static String readErrorBody(Response<?> response) {
            try {
                return response.errorBody() == null ? null : response.errorBody().string();
            } catch (IOException e) {
                // A body that fails to read is passed on as null, so error handlers must accept a
                // null errorBody.
                return null;
            }
        }

        public abstract void success(Response<T> response, T data);

        public void unauthenticated(Response<T> response) {
            onError();
        }

        public void clientError(Response<T> response, Error error, String errorBody) {
            onError();
        }

        public void serverError(Response<T> response, String errorBody) {
            onError();
        }

        /**
         * Unlike the three HTTP error hooks, networkError and unexpectedError do not call onError.
         */
        public void networkError(IOException e) {
        }

        public void unexpectedError(Throwable t) {
        }

        public void onError() {
        }
    }
}
