/*
 * Turns a locale into a language-pack download. download() runs on a single background thread: it
 * looks the locale up in LanguageManager, fetches and merges the server's language list if needed,
 * and posts a DictDownloadData to the caller on the main thread. The caller then passes that data
 * to start(), which attaches listeners to a DownloadTask and starts LanguageDownloadService. The
 * locale stays in downloadingLocales until a listener such as DictDownloadTask calls onFinished.
 * The single-thread executor also runs refresh() and lookups one after another, so two list
 * fetches never overlap.
 */
package com.bralerix.subtype;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.IMEApplication;
import com.bralerix.download.DownloadListener;
import com.bralerix.download.DownloadManager;
import com.bralerix.download.DownloadTask;
import com.bralerix.download.util.AppLog;
import com.bralerix.language.LanguageManager;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.keyboard.LanguageInfo;
import com.bralerix.model.keyboard.LanguageList;
import com.bralerix.service.LanguageDownloadService;
import com.bralerix.utils.IoUtils;
import com.nordara.keyboard.theme.realmadridcf.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gets dictionaries from the language server in two steps: download() looks up the locale in the
 * server's language list (language_list.json, a LanguageList) and hands back a DictDownloadData;
 * start() downloads that locale's language pack through LanguageDownloadService, which checks,
 * unpacks and installs it. The server's base URL is the setting "pref_language_server_url".
 */
public class DictDownloader {

    /**
     * Both methods are called on the main thread by download(), and only after the lookup found a
     * pack.
     */
    public interface DownloadCallback {
        void onProgress(int progress);

        void onDownloadComplete(DictDownloadData data);
    }

    public static final String PREF_SERVER_URL = "pref_language_server_url";
    public static final String LANGUAGE_LIST_FILE = "language_list.json";
    /**
     * In milliseconds, used for both the connect and the read timeout of the list request.
     */
    private static final int TIMEOUT = 15000;

    private static final DictDownloader INSTANCE = new DictDownloader();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A synchronized set, because download() reads it on the calling thread while start() and
     * onFinished change it.
     */
    private final Set<String> downloadingLocales = Collections.synchronizedSet(new HashSet<String>());

    private DictDownloader() {
    }

    public static DictDownloader getInstance() {
        return INSTANCE;
    }

    /** Base URL of the language server, ending in '/'. */
    public static String getServerUrl(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_SERVER_URL, context.getString(R.string.language_server_url));
        // The slash matters twice: LANGUAGE_LIST_FILE is appended directly, and relative pack URLs
        // are resolved against this base.
        return url.endsWith("/") ? url : url + "/";
    }

    /** Reloads the server's language list in the background (its check values above all). */
    public void refresh() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetchLanguageList();
            }
        });
    }

    public boolean isDownloading(String locale) {
        return downloadingLocales.contains(locale);
    }

    /**
     * Looks the locale up in the language list (fetching it if the locale is not known yet) and
     * passes the dictionary's data to the callback on the main thread. An unknown locale or an
     * unreachable server ends with nothing but a log line.
     */
    public void download(final int type, final int dictType, final String locale, final DownloadCallback callback) {
        // Only locales already handed to start() are refused here. Two download() calls for the
        // same locale before start() both proceed.
        if (TextUtils.isEmpty(locale) || isDownloading(locale)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LanguageInfo info = findInfo(locale);
                // The list is fetched at most once per call, and only when the locale is unknown.
                // A known locale is not re-checked against the server.
                if (info == null && fetchLanguageList()) {
                    info = findInfo(locale);
                }
                if (info == null || TextUtils.isEmpty(info.downloadUrl)) {
                    AppLog.log("DictDownloader: no language pack for " + locale);
                    return;
                }
                // version, url and md5 come from the language list entry, so a refresh() changes
                // what later lookups hand out.
                final DictDownloadData data = new DictDownloadData();
                data.locale = locale;
                data.type = type;
                data.subType = dictType;
                data.version = info.version;
                data.url = info.downloadUrl;
                data.md5 = info.checkValue;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Progress is reported as 100 at once, since this step only resolves
                            // metadata. The pack itself is fetched by start().
                            callback.onProgress(100);
                            callback.onDownloadComplete(data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Downloads the pack of data.url for data.locale: the listeners go on the download task, and
     * LanguageDownloadService runs it.
     */
    public void start(DictDownloadData data, DownloadListener[] listeners) {
        Context context = IMEApplication.getInstance();
        // An existing task for the same URL is reused, and the new listeners are added to it.
        DownloadTask task = LanguageManager.getInstance().getDownloadTasks().get(data.url);
        if (task == null) {
            task = DownloadManager.getInstance().createTask(data.url,
                    IoUtils.getLanguageCacheFile(context, data.locale).getAbsolutePath());
        }
        if (listeners != null) {
            for (DownloadListener listener : listeners) {
                task.addListener(listener);
            }
        }
        // The locale is marked before the service starts, so a download() arriving meanwhile is
        // refused.
        downloadingLocales.add(data.locale);
        Intent intent = new Intent(context, LanguageDownloadService.class);
        intent.setAction("com.nordara.action.DOWNLOAD_LANGUAGE");
        intent.putExtra("url", data.url);
        intent.putExtra("locale", data.locale);
        context.startService(intent);
    }

    /** Called when the locale's download ended, one way or the other. */
    void onFinished(String locale) {
        downloadingLocales.remove(locale);
    }

    private static LanguageInfo findInfo(String locale) {
        LanguageManager manager = LanguageManager.getInstance();
        LanguageInfo info = manager.getLanguageInfo(locale);
        // A regional locale falls back to its language: "pt_BR" is tried as "pt" when no "pt_BR"
        // entry exists.
        if (info == null && locale.contains("_")) {
            info = manager.getLanguageInfo(locale.substring(0, locale.indexOf('_')));
        }
        return info;
    }

    /**
     * GETs the language list and stores its entries in LanguageManager, download URLs made
     * absolute against the server's base URL. Returns false when it could not be had.
     */
    private boolean fetchLanguageList() {
        Context context = IMEApplication.getInstance();
        String base = getServerUrl(context);
        URLConnection connection = null;
        InputStream in = null;
        try {
            connection = new URL(base + LANGUAGE_LIST_FILE).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Only HTTP connections have a status to check. A non-200 answer returns false without
            // reading the body.
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = connection.getInputStream();
            LanguageList list = LoganSquare.parse(in, LanguageList.class);
            if (list == null || list.languageList == null) {
                return false;
            }
            for (LanguageInfo info : list.languageList) {
                if (info != null && !TextUtils.isEmpty(info.downloadUrl)) {
                    // Relative URLs are resolved against the base, so "packs/de.zip" ends up under
                    // the base's path, while an absolute URL is kept as is. This rewrites the
                    // parsed objects before they are stored.
                    info.downloadUrl = new URL(new URL(base), info.downloadUrl).toString();
                }
            }
            LanguageManager.getInstance().addLanguageInfos(list.languageList);
            return true;
        } catch (IOException e) {
            // Covers malformed URLs, timeouts and JSON parse errors alike; callers only see false.
            AppLog.log("DictDownloader: language list not loaded: " + e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            // The stream and the connection are released on every path, including the early
            // returns.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
