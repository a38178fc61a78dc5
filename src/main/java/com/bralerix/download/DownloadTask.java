/*
 * Holds one download job: its name, fixed copies of its URLs and target files, a DownloadInfo
 * seeded with the first URL and the target path, a priority, and the listeners to tell about
 * progress. getStatus and isActive read the DownloadInfo, so they follow whatever updates it. The
 * listener list is copy-on-write, so listeners can be added or removed on any thread while another
 * thread walks getListeners.
 */
package com.bralerix.download;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One download job under a name: a single URL saved to a file (the name is the URL), or several
 * URLs saved into a folder under their last path segments (the name is given). Made by
 * DownloadManager.createTask and run by DownloadManager.start or enqueue.
 */
public class DownloadTask {

    private final String name;
    private final List<String> urls;
    private final List<File> files;
    private final DownloadInfo info;
    private final CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because setPriority and getPriority take no lock; a change is seen by the next read
     * on any thread.
     */
    private volatile int priority;
    /**
     * Package-visible and volatile, like runId below, so code in this package can write them on
     * one thread and read them on another without a lock.
     */
    volatile boolean canceled;
    volatile long runId;

    DownloadTask(String name, String filePath, List<String> urls, List<File> files) {
        this.name = name;
        // Copies wrapped unmodifiable: later changes to the caller's lists don't reach the task,
        // and callers of getUrls or getFiles can't change it; a null list throws
        // NullPointerException here.
        this.urls = Collections.unmodifiableList(new ArrayList<>(urls));
        this.files = Collections.unmodifiableList(new ArrayList<>(files));
        // An empty URL list gives DownloadInfo a null URL rather than failing on get(0).
        this.info = new DownloadInfo(urls.isEmpty() ? null : urls.get(0), filePath);
    }

    /**
     * The name a downloaded URL is saved under: its last path segment without the query, e.g.
     * "http://host/a/bg_1.jpg?x=1" gives "bg_1.jpg". Returns null for an empty URL.
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String segment = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(segment)) {
            segment = Integer.toHexString(url.hashCode());
        }
        return segment;
    }

    public String getName() {
        return name;
    }

    public List<String> getUrls() {
        return urls;
    }

    public List<File> getFiles() {
        return files;
    }

    /** Higher runs first among queued tasks. */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /** Adding a listener twice keeps one entry. Null is ignored. */
    public void addListener(DownloadListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /** A snapshot-safe list: it may be iterated while listeners are removed. */
    public List<DownloadListener> getListeners() {
        return listeners;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public int getStatus() {
        return info.getStatus();
    }

    /** Waiting or downloading. */
    public boolean isActive() {
        int status = info.getStatus();
        return status == DownloadInfo.STATUS_WAITING || status == DownloadInfo.STATUS_DOWNLOADING;
    }

    @Override
    public String toString() {
        return "DownloadTask{name=" + name + ", files=" + files.size() + ", " + info + '}';
    }
}
