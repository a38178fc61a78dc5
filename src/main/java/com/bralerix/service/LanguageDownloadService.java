/*
 * Downloads a language package for a locale, unpacks it, installs its keyboard layouts and
 * dictionary, and reports each stage through local broadcasts. Start commands carry either a
 * download action with url and locale extras or a cancel action with a url. Tasks and listeners
 * live in LanguageManager maps keyed by url, so a repeated request for a url already in progress
 * reuses that task. On completion, a LanguageDownloadListener starts a LanguageUnzipTask, which
 * checks the archive's MD5 and installs its contents. Errors, cancellations and a failed unpack
 * all end in failDownload, which unregisters the listener, deletes the language files, broadcasts
 * the status and drops the task.
 */
package com.bralerix.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.android.inputmethod.core.dictionary.DictFileUtils;
import com.android.inputmethod.core.dictionary.DictionaryFacilitator;
import com.bralerix.IMEApplication;
import com.bralerix.download.DownloadInfo;
import com.bralerix.download.DownloadListener;
import com.bralerix.download.DownloadManager;
import com.bralerix.download.DownloadTask;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutStorage;
import com.bralerix.inputmethod.keyboard.KeyboardRefresher;
import com.bralerix.utils.ErrorLogger;
import com.bralerix.utils.FileNameHasher;
import com.bralerix.utils.IoUtils;
import com.bralerix.language.DictDownloadNotifier;
import com.bralerix.language.LanguageManager;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.subtype.KeyboardSubtype;
import com.bralerix.subtype.SubtypeContainer;

import im.amomo.andun7z.AndUn7z;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class LanguageDownloadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without an action, is ignored.
        if (null != intent) {
            String action = intent.getAction();
            String url, locale;
            if (null != action) {
                switch (action) {
                    case "com.nordara.action.DOWNLOAD_LANGUAGE":
                        url = intent.getStringExtra("url");
                        locale = intent.getStringExtra("locale");
                        // When either extra is empty, a failed status is broadcast with whatever
                        // values arrived, and no task is created.
                        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(locale)) {
                            broadcastStatus(DownloadInfo.STATUS_FAILED, locale, url);
                        } else {
                            getOrCreateDownload(url, locale);
                        }
                        break;
                    // Cancelling needs only the url, and an empty url does nothing.
                    case "com.nordara.action.DOWNLOAD_CANCEL_LANGUAGE":
                        url = intent.getStringExtra("url");
                        if (!TextUtils.isEmpty(url)) {
                            cancelDownload(url);
                        }
                        break;
                    default:
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the task already stored for this url when there is one, so duplicate requests never
     * start a second download. Otherwise it creates a task that writes to the locale's cache file,
     * attaches the url's stored listener (or a new one), starts the task and only then records it
     * in the task map.
     */
    private DownloadTask getOrCreateDownload(String url, String locale) {
        LanguageManager languageManager = LanguageManager.getInstance();
        DownloadTask task = languageManager.getDownloadTasks().get(url);
        if (task == null) {
            task = DownloadManager.getInstance().createTask(url, IoUtils.getLanguageCacheFile(IMEApplication.getInstance(), locale).getAbsolutePath());
            task.setPriority(1);
            // Strips any LanguageDownloadListener the new task already carries, so the one added
            // below is the only one of that type.
            removeLanguageListeners(task);
            DownloadListener listener = languageManager.getDownloadCallbacks().get(url);
            if (null == listener) {
                listener = new LanguageDownloadListener(url, locale);
                languageManager.getDownloadCallbacks().put(url, listener);
            }
            task.addListener(listener);
            // The notifier is added only when subtypes are loaded and one matches the locale;
            // otherwise the download runs without it.
            if (SubtypeContainer.isInitialized()) {
                KeyboardSubtype subtype = SubtypeContainer.getInstance().findFirstByLocale(locale);
                if (subtype != null) {
                    task.addListener(new DictDownloadNotifier(subtype.getDisplayName()));
                }
            }
            DownloadManager.getInstance().start(task);
            languageManager.getDownloadTasks().put(url, task);
        }
        return task;
    }

    private static void removeLanguageListeners(DownloadTask task) {
        if (task != null) {
            final List<DownloadListener> taskListeners = task.getListeners();
            if (taskListeners != null) {
                for (DownloadListener taskListener : taskListeners) {
                    if (taskListener instanceof LanguageDownloadListener) {
                        task.removeListener(taskListener);
                    }
                }
            }
        }
    }

    /**
     * Does nothing for a url with no stored task. Otherwise it stops the download, then cancels
     * the unzip task held by the first LanguageDownloadListener found, and removes the task from
     * LanguageManager.
     */
    private void cancelDownload(String url) {
        LanguageManager languageManager = LanguageManager.getInstance();
        DownloadTask task = languageManager.getDownloadTasks().get(url);
        if (task != null) {
            DownloadManager.getInstance().cancel(task);
            final List<DownloadListener> taskListeners = task.getListeners();
            if (taskListeners != null) {
                for (DownloadListener callback : taskListeners) {
                    if (callback instanceof LanguageDownloadListener) {
                        ((LanguageDownloadListener) callback).cancelTask();
                        break;
                    }
                }
            }
            languageManager.removeDownloadTask(url);
        }
    }

    /**
     * Always reports STATUS_DOWNLOADING together with a progress value; LocalBroadcastManager
     * delivers it only inside this app's process.
     */
    private static void broadcastProgress(String url, String locale, int progress) {
        Intent result = new Intent();
        result.setAction("com.nordara.action.DOWNLOAD_PROGRESS_CHANGED_LANGUAGE");
        result.putExtra("status", DownloadInfo.STATUS_DOWNLOADING);
        result.putExtra("progress", progress);
        result.putExtra("url", url);
        result.putExtra("locale", locale);
        LocalBroadcastManager.getInstance(IMEApplication.getInstance()).sendBroadcast(result);
    }

    /**
     * Note the argument order is status, locale, url, unlike broadcastProgress, which takes url
     * before locale.
     */
    private static void broadcastStatus(int status, String locale, String url) {
        Intent result = new Intent();
        result.setAction("com.nordara.action.DOWNLOAD_STATUS_CHANGED_LANGUAGE");
        result.putExtra("status", status);
        result.putExtra("url", url);
        result.putExtra("locale", locale);
        LocalBroadcastManager.getInstance(IMEApplication.getInstance()).sendBroadcast(result);
    }

    /**
     * Detaches the url's stored listener from its task and forgets that listener. The task itself
     * stays in the task map, so callers remove it separately with removeDownloadTask.
     */
    private static void removeDownload(String url) {
        LanguageManager languageManager = LanguageManager.getInstance();
        DownloadTask task = languageManager.getDownloadTasks().get(url);
        DownloadListener listener = languageManager.getDownloadCallbacks().get(url);
        if (null != task) {
            task.removeListener(listener);
        }
        languageManager.getDownloadCallbacks().remove(url);
    }

    /**
     * Unregisters the listener, deletes the cached archive and extracted folder, broadcasts the
     * given status, then drops the task from LanguageManager.
     */
    private static void failDownload(int status, String locale, String url) {
        removeDownload(url);
        deleteLanguageFiles(locale);
        broadcastStatus(status, locale, url);
        LanguageManager languageManager = LanguageManager.getInstance();
        languageManager.removeDownloadTask(url);
    }

    /**
     * An empty locale cannot be mapped to files, so nothing is deleted in that case.
     */
    private static void deleteLanguageFiles(String locale) {
        if (!TextUtils.isEmpty(locale)) {
            File cacheFile = IoUtils.getLanguageCacheFile(IMEApplication.getInstance(), locale);
            File saveFolder = IoUtils.getLanguageSaveFolder(IMEApplication.getInstance(), locale);
            IoUtils.deleteFile(cacheFile);
            IoUtils.deleteDirectory(saveFolder);
        }
    }

    /**
     * One instance is stored per url in LanguageManager's callback map. It relays download events
     * as broadcasts and keeps the unzip task it starts so that cancelTask can stop it.
     */
    private class LanguageDownloadListener implements DownloadListener {
        private final String locale;
        private final String url;
        /**
         * Null until onCompleted runs, so cancelTask is a no-op before the download finishes.
         */
        private LanguageUnzipTask task;

        public LanguageDownloadListener(String url, final String locale) {
            this.locale = locale;
            this.url = url;
        }

        public void cancelTask() {
            if (null != task) {
                task.cancel(true);
            }
        }

        @Override
        public void onWaiting(DownloadInfo info) {
            broadcastStatus(info.getStatus(), locale, info.getUrl());
        }

        @Override
        public void onStarted(DownloadTask task, DownloadInfo info) {
            broadcastStatus(info.getStatus(), locale, info.getUrl());
        }

        @Override
        public void onError(DownloadTask task, DownloadInfo info, int error) {
            failDownload(info.getStatus(), locale, info.getUrl());
        }

        @Override
        public void onPaused(DownloadInfo info) {
            broadcastStatus(info.getStatus(), locale, info.getUrl());
        }

        @Override
        public void onCanceled(DownloadTask task, DownloadInfo info) {
            // Asks a running unzip task to stop before failDownload deletes the files it is
            // reading.
            cancelTask();
            failDownload(info.getStatus(), locale, info.getUrl());
        }

        @Override
        public void onProgress(DownloadInfo info) {
            // Download progress is scaled to 0–90, leaving 95 and 100 for the unpack stage. For
            // example, 50 becomes 45, and the int cast truncates 99 × 0.9 = 89.1 to 89.
            int progress = (int) (0.9 * info.getProgress());
            broadcastProgress(url, locale, progress);
        }

        @Override
        public void onCompleted(DownloadTask task, DownloadInfo info) {
            // The task runs on THREAD_POOL_EXECUTOR, not AsyncTask's default serial executor, so
            // it does not queue behind other AsyncTasks.
            this.task = new LanguageUnzipTask(locale, url);
            this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A static nested class that holds no service reference; it reaches state only through locale,
     * url and the singletons. It yields true only when every install step succeeded.
     */
    static class LanguageUnzipTask extends AsyncTask<Void, Void, Boolean> {
        private String locale;
        private String url;

        LanguageUnzipTask(String locale, String url) {
            this.locale = locale;
            this.url = url;
        }

        /**
         * Runs the install steps in order and returns false at the first failure without cleaning
         * up; onPostExecute turns that false into failDownload.
         */
        protected Boolean doInBackground(Void... params) {
            // Cancellation is checked only here and after AndUn7z.extract7z; a cancel in between
            // still lets that call finish.
            if (isCancelled()) {
                return false;
            }
            if (TextUtils.isEmpty(locale)) {
                if (ErrorLogger.isLoggable("LanguageDownloadService")) {
                    Log.e("LanguageDownloadService", "success: mLocale null");
                }
                return false;
            }
            final File cacheFile = IoUtils.getLanguageCacheFile(IMEApplication.getInstance(), locale);
            final File saveFolder = IoUtils.getLanguageSaveFolder(IMEApplication.getInstance(), locale);
            ErrorLogger.debug("LanguageDownloadService", new ErrorLogger.MessageProvider() {
                @Override
                public String getMessage() {
                    return String.format("cacheFile:%1$s, saveFolder:%2$s", cacheFile, saveFolder);
                }
            });
            // The archive is extracted only if its MD5 equals the check value LanguageManager
            // holds for the locale.
            String fileMd5 = FileNameHasher.getFileMd5(cacheFile);
            String md5 = LanguageManager.getInstance().getCheckValue(locale);
            if (!TextUtils.equals(fileMd5, md5)) {
                if (ErrorLogger.isLoggable("LanguageDownloadService")) {
                    Log.e("LanguageDownloadService", String.format("check md5 value language 7z file failed, real value:%1$s, wrong value:%2$s", md5, fileMd5));
                }
                return false;
            }
            // A nonzero result from AndUn7z.extract7z ends the task as a failure.
            int error = AndUn7z.extract7z(cacheFile.getAbsolutePath(), saveFolder.getAbsolutePath());
            if (error != 0) {
                if (ErrorLogger.isLoggable("LanguageDownloadService")) {
                    Log.e("LanguageDownloadService", "un7z language file failed, error=" + error);
                }
                return false;
            }
            if (isCancelled()) {
                return false;
            }
            // 95 marks extraction as done, between the download's cap of 90 and the final 100.
            broadcastProgress(url, locale, 95);
            /*
             * find layout folder and dict folder in un7z language files
             */
            File layoutFolder = null;
            File dictFolder = null;
            File[] folders = saveFolder.listFiles();
            if (null == folders || folders.length == 0) {
                return false;
            } else {
                for (File folder : folders) {
                    // Only non-empty top-level directories named exactly "layout" or "dict" are
                    // used; every other entry is skipped.
                    if (null == folder || !folder.isDirectory() || folder.listFiles().length <= 0) {
                        continue;
                    }
                    String name = folder.getName();
                    if (TextUtils.equals("layout", name)) {
                        layoutFolder = folder;
                    } else if (TextUtils.equals("dict", name)) {
                        dictFolder = folder;
                    }
                }
            }
            // Both folders are required; a package missing either one fails.
            if (null == layoutFolder) {
                return false;
            }
            if (null == dictFolder) {
                return false;
            }
            /*
             * copy layout files to app inner local layout cache folder
             */
            File[] layoutFiles = layoutFolder.listFiles();
            if (null == layoutFiles || layoutFiles.length == 0) {
                return false;
            } else {
                File localLayout = KeyboardLayoutStorage.getLocalLayoutFolder(IMEApplication.getInstance());
                // Each layout file is copied under its own name into the local layout folder. A
                // failed copy aborts the install, and files already copied stay in place, because
                // failDownload deletes only the cache file and the extracted folder.
                for (File file : layoutFiles) {
                    File newLayout = new File(localLayout, file.getName());
                    if (!IoUtils.copyFile(file, newLayout, true)) {
                        return false;
                    }
                }
            }
            /*
             * copy dict file to its target path and register it
             */
            File[] dictFiles = dictFolder.listFiles();
            if (null == dictFiles || dictFiles.length == 0) {
                return false;
            }
            File dictZipFile = null;
            File dictJsonFile = null;
            // dict_info.json is the metadata, and any other file is taken as the dictionary. With
            // several other files, the last one listed wins: [a.zip, dict_info.json] gives a.zip.
            for (File file : dictFiles) {
                if (TextUtils.equals("dict_info.json", file.getName())) {
                    dictJsonFile = file;
                } else {
                    dictZipFile = file;
                }
            }
            if (dictJsonFile == null || dictZipFile == null) {
                return false;
            }
            DictDownloadData dictData;
            FileInputStream in = null;
            try {
                in = new FileInputStream(dictJsonFile);
                // Any parse exception fails the step, and the finally block closes the stream
                // whether parsing succeeds or not.
                dictData = LoganSquare.parse(in, DictDownloadData.class);
            } catch (Exception e) {
                return false;
            } finally {
                IoUtils.closeQuietly(in);
            }
            if (null == dictData) {
                return false;
            }
            // The target path comes from the parsed metadata; the dictionary is registered with
            // DictionaryFacilitator only after the copy succeeds.
            String targetPath = DictFileUtils.getDictFilePath(IMEApplication.getInstance(), dictData);
            File targetFile = new File(targetPath);
            if (!IoUtils.copyFile(dictZipFile, targetFile, true)) {
                return false;
            }
            DictionaryFacilitator.getInstance(IMEApplication.getInstance()).updateDictionary(dictData);
            /*
             * delete un7z language files
             */
            broadcastProgress(url, locale, 100);
            // Completion is broadcast before cleanup, from this background thread.
            // LocalBroadcastManager accepts that and delivers to receivers on the main thread.
            broadcastStatus(DownloadInfo.STATUS_COMPLETED, locale, url);
            IoUtils.deleteDirectory(saveFolder);
            IoUtils.deleteFile(cacheFile);
            // Detaches the listener and forgets it, then drops the task, so a later request for
            // this url creates a new download.
            removeDownload(url);
            final LanguageManager languageManager = LanguageManager.getInstance();
            languageManager.removeDownloadTask(url);
            /*
             * finally, remove need update language
             */
            languageManager.removeNeedUpdateLanguage(IMEApplication.getInstance(), locale);
            return true;
        }

        /**
         * Runs on the main thread after doInBackground. AsyncTask skips onPostExecute for a
         * cancelled task, so cleanup after a cancel comes from the listener's onCanceled rather
         * than from here.
         */
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                KeyboardRefresher.refresh();
            } else {
                // Any false result deletes the partial files and broadcasts STATUS_FAILED.
                failDownload(DownloadInfo.STATUS_FAILED, locale, url);
            }
        }
    }
}
