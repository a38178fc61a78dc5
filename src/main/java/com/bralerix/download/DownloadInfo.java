/*
 * A status holder shared between a worker and the main thread. Its fields are volatile so readers
 * see the worker's writes, and its setters are package-private so only code in this package
 * changes them. Listeners receive copies made at dispatch time, not the live object.
 */
package com.bralerix.download;

/**
 * State of a download as its listeners see it. For a task of several files the url is the one
 * being fetched and the progress covers the whole task.
 */
public class DownloadInfo {

    /**
     * The statuses are compared for equality, not by order.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_CANCELED = 4;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_FAILED = 6;

    /**
     * Error codes; DownloadManager resets to ERROR_NONE each time a task is registered to run
     * again.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_HTTP = 2;
    public static final int ERROR_FILE = 3;

    private volatile int status = STATUS_NONE;
    private volatile String url;
    private volatile String filePath;
    private volatile int progress;
    private volatile long downloadedBytes;
    private volatile long totalBytes;
    private volatile int error = ERROR_NONE;

    DownloadInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    /** Path of the file being written: the target file, or the folder of a multi-file task. */
    public String getFilePath() {
        return filePath;
    }

    /** 0 to 100. */
    public int getProgress() {
        return progress;
    }

    void setProgress(int progress) {
        this.progress = progress;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    /** -1 while unknown. */
    public long getTotalBytes() {
        // Set from the response content length, which is -1 when the server sends none; progress
        // within that file then stays at 0.
        return totalBytes;
    }

    void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getError() {
        return error;
    }

    void setError(int error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "DownloadInfo{status=" + status + ", url=" + url + ", progress=" + progress + ", error=" + error + '}';
    }
}
