/*
 * The callback contract for a DownloadTask's progress. Every info argument is a fresh snapshot, so
 * listeners may keep it without seeing later changes.
 */
package com.bralerix.download;

/**
 * Events of one DownloadTask. DownloadManager delivers them on the main thread, in the order
 * waiting, started, progress..., then exactly one of completed, error or canceled (paused may
 * come in between).
 */
public interface DownloadListener {

    void onWaiting(DownloadInfo info);

    void onStarted(DownloadTask task, DownloadInfo info);

    /**
     * The error argument repeats info.getError().
     */
    void onError(DownloadTask task, DownloadInfo info, int error);

    void onPaused(DownloadInfo info);

    void onCanceled(DownloadTask task, DownloadInfo info);

    void onProgress(DownloadInfo info);

    void onCompleted(DownloadTask task, DownloadInfo info);
}
