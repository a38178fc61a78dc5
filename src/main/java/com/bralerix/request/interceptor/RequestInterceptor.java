/*
 * An OkHttp interceptor that logs each request's path, parses its query into an ordered map and
 * asks lookupResponse for a local reply. lookupResponse always returns null, so every request goes
 * on with chain.proceed and the network response is returned unchanged. parseQuery is public and
 * static, so it can be called without an interceptor.
 */
package com.bralerix.request.interceptor;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class RequestInterceptor implements Interceptor {
    public static final String tag = RequestInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        String path = chain.request().url().uri().getPath();
        Log.d(tag, "intercept: path=" + path);
        // The query is read from the java.net.URL form of the request URL, so parseQuery sees the
        // raw encoded query string.
        Map<String, String> queryMap = parseQuery(chain.request().url().url());
        Response response = lookupResponse(chain, path, queryMap);
        if (null == response) {
            Log.i(tag, "intercept: null == response");
            response = chain.proceed(chain.request());
        }
        return response;
    }

    // No local response is provided; the request always goes on down the chain.
    private Response lookupResponse(Chain chain, String path, Map<String, String> queryMap) {
        return null;
    }

    /**
     * Splits the query on '&' and URL-decodes each key and value as UTF-8. A missing query gives
     * an empty map. A pair without '=' maps to an empty value. A repeated key keeps its first
     * position in the LinkedHashMap but takes the later value, so "a=1&b&a=2" gives {a=2, b=""}.
     */
    public static Map<String, String> parseQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> queryPairs = new LinkedHashMap<>();
        String query = url.getQuery();
        if (query == null) {
            return queryPairs;
        }
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            // Only the first '=' splits the pair, so "k=x=y" gives key "k" and value "x=y".
            int idx = pair.indexOf("=");
            if (idx < 0) {
                queryPairs.put(URLDecoder.decode(pair, "UTF-8"), "");
                continue;
            }
            queryPairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                    URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return queryPairs;
    }
}
