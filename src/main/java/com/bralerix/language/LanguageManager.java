/*
 * Holds process-wide language state behind a lazily created singleton. It keeps server language
 * entries by locale, a persisted map of languages that need an update, and the current download
 * tasks and listeners keyed by file path. The first getInstance call builds the instance and
 * synchronously reads need_update_language.json from the IoUtils directory. Removals from the
 * update map run on background threads, which rewrite or delete that file.
 */
package com.bralerix.language;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.latin.utils.CollectionUtils;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.IMEApplication;
import com.bralerix.download.DownloadListener;
import com.bralerix.download.DownloadTask;
import com.bralerix.utils.IoUtils;
import com.bralerix.model.keyboard.LanguageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LanguageManager {

    private final static String TAG = "LanguageManager";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile LanguageManager instance;

    /**
     * Writes take this map's own monitor in addLanguageInfos.
     */
    private final HashMap<String, LanguageInfo> languageInfos;


    /**
     * Replaced as a whole by loadNeedUpdateInfos, and edited under the instance lock by
     * removeNeedUpdateLanguage.
     */
    private HashMap<String, LanguageInfo> needUpdateInfos = CollectionUtils.newHashMap();


    /**
     * Keyed by file path, as removeDownloadTask shows; callers get the map itself through
     * getDownloadTasks.
     */
    private Map<String, DownloadTask> downloadTasks = new HashMap<>();

    /**
     * Uses the same keys as downloadTasks, so a task and its listener are dropped together.
     */
    private Map<String, DownloadListener> downloadCallbacks = new HashMap<>();

    private LanguageManager() {
        languageInfos = CollectionUtils.newHashMap();
        // Runs inside getInstance's class lock, so the file read blocks other first callers until
        // it finishes.
        initialize();
    }

    public static LanguageManager getInstance() {
        // The outer null check skips the lock once the instance exists; the inner one stops two
        // threads that both saw null from each building an instance.
        if (null == instance) {
            synchronized (LanguageManager.class) {
                if (null == instance) {
                    instance = new LanguageManager();
                }
            }
        }
        return instance;
    }

    private void initialize() {
        loadNeedUpdateInfos(IMEApplication.getInstance());
    }

    public LanguageInfo getLanguageInfo(String locale) {
        return languageInfos.get(locale);
    }

    /**
     * Keeps the entries of the language server's list by locale (a later entry of a locale
     * replaces an earlier one); getCheckValue reads them.
     */
    public void addLanguageInfos(LanguageInfo[] infos) {
        if (infos == null) {
            return;
        }
        synchronized (languageInfos) {
            for (LanguageInfo info : infos) {
                // Null entries and entries with an empty locale are skipped because they have no
                // usable key.
                if (info != null && !TextUtils.isEmpty(info.locale)) {
                    languageInfos.put(info.locale, info);
                }
            }
        }
    }

    private File getNeedUpdateFile(Context context) {
        final File directory = IoUtils.getDirectory(context);
        // loadNeedUpdateInfos reads this path, and saveNeedUpdateInfos writes or deletes it.
        return new File(directory, "need_update_language.json");
    }

    /**
     * A missing file leaves the current map untouched, and a parse failure is logged and also
     * keeps the previous map. A null parse result is replaced by CollectionUtils.newHashMap().
     */
    public void loadNeedUpdateInfos(Context context) {
        File needUpdateFile = getNeedUpdateFile(context);
        FileInputStream is = null;
        try {
            if (IoUtils.fileExists(needUpdateFile)) {
                is = new FileInputStream(needUpdateFile);
                // The cast is unchecked. If parseMap returns a map that is not a HashMap, the
                // ClassCastException is caught below like a parse error, and the previous map
                // stays.
                needUpdateInfos = (HashMap<String, LanguageInfo>)
                        LoganSquare.parseMap(is, LanguageInfo.class);
            }
        } catch (Exception e) {
            Log.e(TAG, "initNeedUpdateInfos: parse error");
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
        }

        if (needUpdateInfos == null) {
            needUpdateInfos = CollectionUtils.newHashMap();
        }
    }

    /**
     * Runs on a new thread on every call; the threads take turns on the map and the file. The
     * file is rewritten only when the key was actually present.
     */
    public void removeNeedUpdateLanguage(final Context context, final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (LanguageManager.this) {
                    if (needUpdateInfos == null) {
                        loadNeedUpdateInfos(context);
                    }
                    if (needUpdateInfos != null && needUpdateInfos.containsKey(key)) {
                        needUpdateInfos.remove(key);
                        // Saved while the lock is still held, so the write reflects the map this
                        // thread just changed.
                        saveNeedUpdateInfos(context);
                    }
                }
            }
        }).start();
    }

    private void saveNeedUpdateInfos(final Context context) {
        File file = getNeedUpdateFile(context);
        // An empty map deletes the file instead of writing an empty object, so the next load finds
        // no file and keeps whatever map is in memory.
        if (needUpdateInfos != null && needUpdateInfos.size() == 0) {
            IoUtils.deleteFile(file);
        } else {
            String jsonStr = null;
            try {
                jsonStr = LoganSquare.serialize(needUpdateInfos, LanguageInfo.class);
            } catch (IOException e) {
                Log.e(TAG, "saveNeedUpdateInfoToLocal: serialize error");
                e.printStackTrace();
            }

            // A serialization failure leaves jsonStr null, so nothing is written and the file
            // keeps its old content.
            if (!TextUtils.isEmpty(jsonStr)) {
                IoUtils.writeString(file, jsonStr, false);
            } else {
                if (needUpdateInfos != null && needUpdateInfos.size() > 0) {
                    Log.e(TAG, "saveNeedUpdateInfoToLocal: error: jsonStr empty");
                }
            }
        }
    }


    public Map<String, DownloadTask> getDownloadTasks() {
        // Returns the live map, not a copy, so what callers add here is what removeDownloadTask
        // later removes.
        if (downloadTasks == null) {
            downloadTasks = new HashMap<>();
        }
        return downloadTasks;
    }

    public void removeDownloadTask(String filePath) {
        if (downloadTasks != null) {
            downloadTasks.remove(filePath);
        }
        if (downloadCallbacks != null) {
            downloadCallbacks.remove(filePath);
        }
    }

    public Map<String, DownloadListener> getDownloadCallbacks() {
        if (downloadCallbacks == null) {
            downloadCallbacks = new HashMap<>();
        }
        return downloadCallbacks;
    }

    public String getCheckValue(String filePath) {
        // Uses the argument as a key into the map that addLanguageInfos fills. The result is null
        // when no entry has that key, or when the entry's checkValue is null.
        LanguageInfo languageInfo = getLanguageInfo(filePath);
        return languageInfo != null ? languageInfo.checkValue : null;
    }
}
