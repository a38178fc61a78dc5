/*
 * Drives a download button and progress bar for one BgAlbum. onBind picks one of three states from
 * album.downloaded and BgAlbumManager.isDownloading. A click logs a trace and starts the download
 * through BgAlbumManager, with downloadListener switching the two views as the download waits,
 * fails or completes. onBind also attaches that listener to any DownloadTask already registered
 * under the album's name, and unbind removes it.
 */
package com.bralerix.inputmethod.keyboard.ui.background.album;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.background.BgAlbumManager;
import com.bralerix.download.DownloadInfo;
import com.bralerix.download.DownloadListener;
import com.bralerix.download.DownloadManager;
import com.bralerix.download.DownloadTask;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.model.app.BgAlbum;

public class AlbumDownloadHolder extends BaseViewHolder {

    private BgAlbum album;
    private View downloadButton;
    private ProgressBar progressBar;
    /**
     * Set on the button only while it is shown for a not yet downloaded album.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.AnalyticsParams params = Analytics.newParams();
            params.put("theme_name", album.name);


            // The trace category depends on where the album list was opened: "bg_setup" logs under
            // theme_choose, and any other origin logs under keyboard_theme.
            switch (album.from) {
                case "bg_setup":
                    TraceLogger.traceWithParams(viewFinder.context(), "theme_choose", "download", "click", params);
                    break;
                default:
                    TraceLogger.traceWithParams(viewFinder.context(), "keyboard_theme", "download", "click", params);
                    break;
            }

            BgAlbumManager.getInstance().download(viewFinder.context(), album, downloadListener);
        }
    };
    /**
     * Shared by the download started from a click and by an existing task found at bind, so both
     * report to the same views.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onStarted(DownloadTask task, DownloadInfo info) {

        }

        @Override
        public void onError(DownloadTask task, DownloadInfo info, int error) {
            // Failure shows a toast and brings the button back, so the user can try again.
            KeyboardViewHelper.showToast(R.string.download_failed, Toast.LENGTH_LONG);
            downloadButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            downloadButton.setOnClickListener(clickListener);
        }

        @Override
        public void onProgress(DownloadInfo info) {

        }

        @Override
        public void onCompleted(DownloadTask task, DownloadInfo info) {
            // Both views are removed, so a finished album shows neither the button nor the
            // spinner.
            progressBar.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        }

        @Override
        public void onWaiting(DownloadInfo info) {
            // A queued download shows the spinner in place of the button.
            downloadButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPaused(DownloadInfo info) {

        }

        @Override
        public void onCanceled(DownloadTask task, DownloadInfo info) {

        }
    };


    @Override
    protected void onBind(Object o) {
        album = (BgAlbum) o;

        downloadButton = viewFinder.find(R.id.download).view();
        progressBar = viewFinder.find(R.id.progress_bar).progressBar();

        // Tints the spinner with the primary colour using SRC_IN, so only its drawn pixels take
        // the colour.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(viewFinder.context(), R.color.primary_color), PorterDuff.Mode.SRC_IN);


        // Downloaded hides both views, in progress shows the spinner, and otherwise the button is
        // shown with its click listener.
        if (album.downloaded) {
            downloadButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            if (BgAlbumManager.getInstance().isDownloading(album)) {
                downloadButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                downloadButton.setOnClickListener(clickListener);
            }
        }


        // The task is looked up by album name, so a download started earlier still updates this
        // row once it is bound again.
        DownloadTask downloadTask = DownloadManager.getInstance().getTask(album.name);
        if (downloadTask != null) {
            downloadTask.addListener(downloadListener);
        }
    }

    @Override
    protected void unbind() {
        // The same name lookup as in onBind, so the listener is removed from the task it was added
        // to.
        DownloadTask downloadTask = DownloadManager.getInstance().getTask(album.name);
        if (downloadTask != null) {
            downloadTask.removeListener(downloadListener);
        }
    }
}
