/*
 * An adapter that lets a listener override only the hooks it needs. Waiting, started and paused do
 * nothing. Error, cancel, progress and completion each forward their arguments unchanged to a
 * simpler-named method that is empty by default.
 */
package com.bralerix.download;

/**
 * DownloadListener with empty hooks under the names subclasses override: onFailed, onCancel,
 * onDownloading and onComplete.
 */
public class BaseDownloadListener implements DownloadListener {

    @Override
    public void onWaiting(DownloadInfo info) {
    }

    @Override
    public void onStarted(DownloadTask task, DownloadInfo info) {
    }

    @Override
    public void onError(DownloadTask task, DownloadInfo info, int error) {
        // Overriding onError itself bypasses onFailed, so subclasses should override one or the
        // other.
        onFailed(task, info, error);
    }

    @Override
    public void onPaused(DownloadInfo info) {
    }

    @Override
    public void onCanceled(DownloadTask task, DownloadInfo info) {
        onCancel(task, info);
    }

    @Override
    public void onProgress(DownloadInfo info) {
        onDownloading(info);
    }

    @Override
    public void onCompleted(DownloadTask task, DownloadInfo info) {
        onComplete(task, info);
    }

    public void onFailed(DownloadTask task, DownloadInfo info, int error) {
    }

    public void onCancel(DownloadTask task, DownloadInfo info) {
    }

    public void onDownloading(DownloadInfo info) {
    }

    public void onComplete(DownloadTask task, DownloadInfo info) {
    }
}
