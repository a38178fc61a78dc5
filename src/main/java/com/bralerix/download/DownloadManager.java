/*
 * A single manager that registers tasks by name, runs each on a worker and turns the run into
 * listener events. register resets the task to waiting and gives it a fresh runId. A Job carries
 * that id to the executor, and run checks the id and flags before downloading. fetch writes each
 * url to a .tmp file and renames it onto the target. Task state is read and changed under the
 * tasks map's monitor, while events are posted as snapshots through a main-thread Handler.
 */
package com.bralerix.download;

import android.os.Handler;
import android.os.Looper;

import com.bralerix.download.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads files over HTTP (or any URL the platform opens) on worker threads and reports to the
 * tasks' listeners on the main thread. start runs a task at once; enqueue queues it behind the
 * others by priority. Tasks are registered under their names from createTask on; finished ones stay,
 * failed and canceled ones are dropped, so they can be made again.
 */
public class DownloadManager {

    /**
     * Timeouts in milliseconds: 15 s to connect, and 30 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static final DownloadManager INSTANCE = new DownloadManager();

    /**
     * Keyed by task name; the LinkedHashMap keeps insertion order, and its monitor is also the
     * lock for every task state change here.
     */
    private final Map<String, DownloadTask> tasks = Collections.synchronizedMap(new LinkedHashMap<String, DownloadTask>());
    /**
     * start uses an unbounded cached pool, so any number of started tasks run in parallel.
     */
    private final ExecutorService immediateExecutor = Executors.newCachedThreadPool();
    /**
     * One worker over a priority queue, so enqueued tasks run one at a time in Job order; the
     * queue needs Comparable entries, which Job is.
     */
    private final ThreadPoolExecutor queueExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());
    /**
     * Source of run ids; increasing values also give first-come order in the queue.
     */
    private final AtomicLong sequence = new AtomicLong();
    /**
     * Every listener call is posted here, so listeners run on the main thread whichever worker
     * reports.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager() {
        // Lets the single core thread time out after 30 idle seconds, so no thread lingers while
        // the queue is empty.
        queueExecutor.allowCoreThreadTimeOut(true);
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * A task saving url to filePath, named after the url. A task of that name that is not started
     * yet or still running is handed out again, so several callers can add listeners to it.
     */
    public DownloadTask createTask(String url, String filePath) {
        synchronized (tasks) {
            DownloadTask task = tasks.get(url);
            // Reuse rule: an active or never-run task of this name is returned as is, even if
            // filePath differs; otherwise, including after completion, a fresh task replaces it.
            if (task != null && (task.isActive() || task.getStatus() == DownloadInfo.STATUS_NONE)) {
                return task;
            }
            List<String> urls = new ArrayList<>();
            List<File> files = new ArrayList<>();
            urls.add(url);
            files.add(new File(filePath));
            // The url doubles as the task name, so two paths for one url share a task.
            task = new DownloadTask(url, filePath, urls, files);
            tasks.put(url, task);
            return task;
        }
    }

    /** A task saving every url into dirPath under DownloadTask.getFileName(url). */
    public DownloadTask createTask(String name, String dirPath, List<String> urls) {
        synchronized (tasks) {
            DownloadTask task = tasks.get(name);
            if (task != null && (task.isActive() || task.getStatus() == DownloadInfo.STATUS_NONE)) {
                return task;
            }
            List<File> files = new ArrayList<>();
            for (String url : urls) {
                // The file list runs parallel to urls, so index i of one matches index i of the
                // other during the run.
                files.add(new File(dirPath, DownloadTask.getFileName(url)));
            }
            task = new DownloadTask(name, dirPath, urls, files);
            tasks.put(name, task);
            return task;
        }
    }

    public DownloadTask getTask(String name) {
        // This returns completed tasks too, but not failed or canceled ones, which were removed.
        return name == null ? null : tasks.get(name);
    }

    /** Runs the task now on its own worker. Does nothing while it is already active. */
    public void start(DownloadTask task) {
        if (register(task)) {
            // The Job carries the run id taken in register, so a stale Job from an earlier start
            // does nothing.
            immediateExecutor.execute(new Job(task, task.runId));
        }
    }

    /** Queues the task behind running ones; higher priority first, then first come. */
    public void enqueue(DownloadTask task) {
        if (register(task)) {
            // runId doubles as the Job's tie-break order, so equal priorities run in the order
            // they were registered.
            queueExecutor.execute(new Job(task, task.runId));
        }
    }

    /**
     * Stops the task. A queued one reports onCanceled at once, a running one as soon as its worker
     * sees the flag; the partial file is deleted.
     */
    public void cancel(DownloadTask task) {
        if (task == null) {
            return;
        }
        boolean waiting;
        synchronized (tasks) {
            // Cancelling a finished or never-started task does nothing.
            if (!task.isActive()) {
                return;
            }
            // Set under the lock, so run's start check and this flag cannot interleave; a running
            // worker polls the flag between reads.
            task.canceled = true;
            waiting = task.getStatus() == DownloadInfo.STATUS_WAITING;
        }
        if (waiting) {
            // A waiting task has no worker reporting for it yet, so the cancel is reported here;
            // its queued Job later sees canceled and returns.
            finishCanceled(task);
        }
    }

    private boolean register(DownloadTask task) {
        if (task == null) {
            return false;
        }
        synchronized (tasks) {
            // An active task keeps its current run, so a second start or enqueue is ignored rather
            // than running it twice.
            if (task.isActive()) {
                return false;
            }
            task.canceled = false;
            // A new id invalidates any Job still queued from an earlier run of this task.
            task.runId = sequence.incrementAndGet();
            task.getInfo().setError(DownloadInfo.ERROR_NONE);
            task.getInfo().setProgress(0);
            task.getInfo().setStatus(DownloadInfo.STATUS_WAITING);
            // Re-adding restores a task that was removed after failing or being canceled, under
            // its name.
            tasks.put(task.getName(), task);
        }
        // The dispatch happens outside the lock, and the event carries a snapshot taken now.
        dispatch(task, Event.WAITING);
        return true;
    }

    private void finishCanceled(DownloadTask task) {
        synchronized (tasks) {
            // Guards against reporting the same cancel twice.
            if (task.getStatus() == DownloadInfo.STATUS_CANCELED) {
                return;
            }
            task.getInfo().setStatus(DownloadInfo.STATUS_CANCELED);
            // Removing the entry lets createTask build a fresh task under the same name.
            tasks.remove(task.getName());
        }
        dispatch(task, Event.CANCELED);
    }

    private void finishFailed(DownloadTask task, int error) {
        synchronized (tasks) {
            task.getInfo().setError(error);
            task.getInfo().setStatus(DownloadInfo.STATUS_FAILED);
            // Failed tasks are dropped the same way, so a retry through createTask gets a new
            // task.
            tasks.remove(task.getName());
        }
        dispatch(task, Event.ERROR);
    }

    private void run(DownloadTask task, long runId) {
        DownloadInfo info = task.getInfo();
        synchronized (tasks) {
            // A later start of the same task, or a cancel while it waited, ends this run.
            if (runId != task.runId || task.canceled || task.getStatus() != DownloadInfo.STATUS_WAITING) {
                return;
            }
            // Switching to downloading under the lock makes a later cancel wait for this worker
            // instead of reporting at once.
            info.setStatus(DownloadInfo.STATUS_DOWNLOADING);
        }
        dispatch(task, Event.STARTED);
        List<String> urls = task.getUrls();
        List<File> files = task.getFiles();
        int count = urls.size();
        for (int i = 0; i < count; i++) {
            // Listeners see which url of a multi-file task is current.
            info.setUrl(urls.get(i));
            int result = fetch(task, urls.get(i), files.get(i), i, count);
            // The first failure or cancel ends the whole task; files already fetched stay on disk.
            if (result == -1) {
                finishCanceled(task);
                return;
            } else if (result != DownloadInfo.ERROR_NONE) {
                finishFailed(task, result);
                return;
            }
        }
        // 100 is set only here, after every file, since fetch keeps its updates below 100.
        info.setProgress(100);
        // The task stays registered after completing, unlike failed or canceled ones.
        info.setStatus(DownloadInfo.STATUS_COMPLETED);
        // A final progress event at 100 always comes before onCompleted.
        dispatch(task, Event.PROGRESS);
        dispatch(task, Event.COMPLETED);
    }

    /** Returns ERROR_NONE, an error code, or -1 when canceled. */
    private int fetch(DownloadTask task, String url, File target, int index, int count) {
        DownloadInfo info = task.getInfo();
        // Data goes to target.tmp first, so the target is replaced only once a file has fully
        // arrived.
        File temp = new File(target.getPath() + ".tmp");
        File parent = target.getAbsoluteFile().getParentFile();
        // Missing parent folders are created; failing to create them is a file error raised before
        // any network access.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return DownloadInfo.ERROR_FILE;
        }
        URLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (connection instanceof HttpURLConnection) {
                // getResponseCode connects and reads the status; any code outside 200-299 counts
                // as ERROR_HTTP.
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code < 200 || code >= 300) {
                    AppLog.log("download " + url + ": HTTP " + code);
                    return DownloadInfo.ERROR_HTTP;
                }
            }
            // getContentLength gives -1 when the length is unknown, and that -1 is stored as the
            // total as is.
            long total = connection.getContentLength();
            info.setTotalBytes(total);
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[16 * 1024];
            long done = 0;
            // Starting from the current progress avoids re-sending the value the previous file
            // ended at.
            int lastProgress = info.getProgress();
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Cancellation is checked once per chunk, so a blocked read can delay it up to the
                // 30 s read timeout.
                if (task.canceled) {
                    return -1;
                }
                out.write(buffer, 0, read);
                done += read;
                info.setDownloadedBytes(done);
                // Each file gets an equal share of 100: with 4 files, index 1 at half done gives
                // (1 + 0.5) * 100 / 4 = 37.
                float part = total > 0 ? Math.min(1f, (float) done / total) : 0f;
                int progress = (int) ((index + part) * 100 / count);
                // Events go out only on a change and never at 100, which is left for the
                // completion step.
                if (progress != lastProgress && progress < 100) {
                    lastProgress = progress;
                    info.setProgress(progress);
                    dispatch(task, Event.PROGRESS);
                }
            }
            // Closed before the rename so all bytes are written and the handle released; nulling
            // it stops the finally block from closing it again.
            out.close();
            out = null;
            if (task.canceled) {
                return -1;
            }
            // An existing target is removed first, because renameTo is not guaranteed to overwrite
            // it.
            if (target.exists() && !target.delete()) {
                return DownloadInfo.ERROR_FILE;
            }
            if (!temp.renameTo(target)) {
                return DownloadInfo.ERROR_FILE;
            }
            return DownloadInfo.ERROR_NONE;
        } catch (IOException e) {
            AppLog.logException(e);
            // Any I/O failure, including a write to the temp file, is reported as a network error.
            return DownloadInfo.ERROR_NETWORK;
        } finally {
            close(in);
            close(out);
            // The temp file is deleted on every exit path; after a successful rename it no longer
            // exists.
            if (temp.exists()) {
                temp.delete();
            }
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /**
     * Close errors are ignored, since the result is already decided by then.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private enum Event { WAITING, STARTED, PROGRESS, ERROR, CANCELED, COMPLETED }

    /** Posts the event with a snapshot of the task's info to every listener on the main thread. */
    private void dispatch(final DownloadTask task, final Event event) {
        final DownloadInfo live = task.getInfo();
        // A copy is built so listeners get values frozen at this moment while the worker keeps
        // changing the live info.
        final DownloadInfo info = new DownloadInfo(live.getUrl(), live.getFilePath());
        info.setStatus(live.getStatus());
        info.setProgress(live.getProgress());
        info.setDownloadedBytes(live.getDownloadedBytes());
        info.setTotalBytes(live.getTotalBytes());
        info.setError(live.getError());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener list is read when the post runs on the main thread, so a listener
                // added after dispatch still gets this event.
                for (DownloadListener listener : task.getListeners()) {
                    switch (event) {
                        case WAITING:
                            listener.onWaiting(info);
                            break;
                        case STARTED:
                            listener.onStarted(task, info);
                            break;
                        case PROGRESS:
                            listener.onProgress(info);
                            break;
                        case ERROR:
                            listener.onError(task, info, info.getError());
                            break;
                        case CANCELED:
                            listener.onCanceled(task, info);
                            break;
                        case COMPLETED:
                            listener.onCompleted(task, info);
                            break;
                        default:
                    }
                }
            }
        });
    }

    /** Queue entry: higher task priority first, then submission order. */
    private final class Job implements Runnable, Comparable<Job> {
        private final DownloadTask task;
        private final long order;

        Job(DownloadTask task, long order) {
            this.task = task;
            this.order = order;
        }

        @Override
        public void run() {
            // Passes the order as the run id, which run compares against the task's current id.
            DownloadManager.this.run(task, order);
        }

        @Override
        public int compareTo(Job other) {
            if (task.getPriority() != other.task.getPriority()) {
                // Reversed so a larger priority sorts first in the queue's ascending order; for
                // example, priority 5 runs before priority 1.
                return task.getPriority() > other.task.getPriority() ? -1 : 1;
            }
            // Equal priorities fall back to the run id, oldest first.
            return order < other.order ? -1 : (order == other.order ? 0 : 1);
        }
    }
}
