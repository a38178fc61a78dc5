/*
 * Listens to one dictionary download and reacts only to its three terminal events. Completion,
 * cancellation and error each call finish once with a result word. finish releases the locale in
 * DictDownloader, then logs a settings_lang_dict UI event with the locale, the display name and
 * the result. Waiting, start, pause and progress events are ignored.
 */
package com.bralerix.subtype;

import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.download.DownloadInfo;
import com.bralerix.download.DownloadListener;
import com.bralerix.download.DownloadTask;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.model.app.DictDownloadData;

/**
 * Follows the download of one dictionary asked for in the language chooser: it frees the locale
 * in DictDownloader once the download ends and logs the outcome under the name the user saw.
 */
public class DictDownloadTask implements DownloadListener {

    private final DictDownloadData data;
    private final String displayName;

    public DictDownloadTask(DictDownloadData data, String displayName) {
        this.data = data;
        this.displayName = displayName;
    }

    private void finish(String result) {
        // Until this runs, DictDownloader.download ignores further requests for the same locale.
        DictDownloader.getInstance().onFinished(data.locale);
        Analytics.AnalyticsParams params = Analytics.createParams();
        params.put("locale", data.locale);
        params.put("name", displayName);
        params.put("result", result);
        TraceLogger.logUiEvent(IMEApplication.getInstance(), "settings_lang_dict", "dict_download", "item", params);
    }

    @Override
    public void onWaiting(DownloadInfo info) {
    }

    @Override
    public void onStarted(DownloadTask task, DownloadInfo info) {
    }

    @Override
    public void onError(DownloadTask task, DownloadInfo info, int error) {
        // The error code is folded into the result, e.g. error 3 is logged as "error_3".
        finish("error_" + error);
    }

    @Override
    public void onPaused(DownloadInfo info) {
    }

    @Override
    public void onCanceled(DownloadTask task, DownloadInfo info) {
        finish("canceled");
    }

    @Override
    public void onProgress(DownloadInfo info) {
    }

    @Override
    public void onCompleted(DownloadTask task, DownloadInfo info) {
        finish("downloaded");
    }
}
