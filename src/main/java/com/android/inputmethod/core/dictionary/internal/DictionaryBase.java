/*
 * Keeps one BinaryDictionary for a file chosen by the subclass and counts the adds and removals
 * not yet written. Writes go through addToDictionary, which opens the file lazily via
 * reloadDictionaryIfRequired, and through removeWord. Every tenth change triggers a plain flush,
 * and flush, finishPendingWork and close write whatever remains. Every method that touches the
 * dictionary or the counter holds the instance lock.
 */
package com.android.inputmethod.core.dictionary.internal;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.BinaryDictionary;
import com.android.inputmethod.latin.DictionaryFactory;
import com.nordara.inputmethod.ComposedData;
import com.nordara.inputmethod.NgramContext;
import com.nordara.inputmethod.SettingsValuesForSuggestion;
import com.nordara.inputmethod.SuggestedWords.SuggestedWordInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A dictionary the keyboard writes itself (history, personal words), kept in a file in the app's
 * files directory. The file is opened on the first load; when it is missing or unreadable a new
 * one is created with getHeaderAttributes() and filled by loadInitialContents().
 */
public abstract class DictionaryBase extends DictionaryType {
    /** Changes written to the file in one go. */
    private static final int FLUSH_EVERY = 10;

    protected final Context context;
    protected final Locale locale;
    private final String fileName;
    private BinaryDictionary binaryDictionary;
    /**
     * Changes since the last flush or load; both reset it to 0.
     */
    private int pendingChanges;

    public DictionaryBase(Context context, String fileName, Locale locale, String dictType) {
        super(dictType);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.fileName = fileName;
        this.locale = locale;
    }

    public static String makeDictionaryName(String prefix, Locale locale) {
        // Example: prefix "history" with Locale en_US gives "history.en_US"; a null locale gives
        // the bare prefix.
        return locale == null ? prefix : prefix + "." + locale.toString();
    }

    public File getDictionaryFile() {
        return new File(context.getFilesDir(), fileName);
    }

    /** Seeds a newly created file. Nothing by default. */
    protected void loadInitialContents() {
    }

    /** Called after each load. */
    protected void onLoadComplete() {
    }

    /** Header of a newly created file. Subclasses may add to the returned map. */
    protected Map<String, String> getHeaderAttributes() {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("dictionary", fileName);
        attributes.put("locale", locale == null ? "" : locale.toString());
        // The version is the creation time in seconds.
        attributes.put("version", String.valueOf(System.currentTimeMillis() / 1000));
        return attributes;
    }

    /** Opens the file when nothing usable is open yet. */
    public synchronized void reloadDictionaryIfRequired() {
        if (binaryDictionary == null || !binaryDictionary.isAvailable()) {
            loadDictionary();
        }
    }

    public synchronized void loadDictionary() {
        // The open dictionary is closed here without a flush, so changes not yet flushed are not
        // written by this method.
        if (binaryDictionary != null) {
            binaryDictionary.close();
            binaryDictionary = null;
        }
        File file = getDictionaryFile();
        if (file.isFile() && file.length() > 0) {
            binaryDictionary = DictionaryFactory.createAssetDictionary(file.getAbsolutePath(), 0,
                    file.length(), true, locale, mDictType, false);
            // A file that exists but does not open is deleted, so the branch below replaces it
            // with a new, empty dictionary.
            if (!binaryDictionary.isAvailable()) {
                binaryDictionary.close();
                binaryDictionary = null;
                file.delete();
            }
        }
        if (binaryDictionary == null) {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            binaryDictionary = DictionaryFactory.createDictionaryWithOptions(file.getAbsolutePath(),
                    true, locale, mDictType, 0, getHeaderAttributes());
            // Seeding happens only for a newly created file, never when an existing file opened.
            loadInitialContents();
        }
        // Whatever was pending belonged to the closed dictionary, so the count starts over.
        pendingChanges = 0;
        onLoadComplete();
    }

    public synchronized BinaryDictionary getBinaryDictionary() {
        return binaryDictionary;
    }

    /**
     * Adds the word with frequency freq, and the pair (previous word, word) when there is a
     * previous word.
     */
    protected synchronized void addToDictionary(NgramContext ngramContext, String word,
                                                boolean isValid, int freq, int timestamp) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        // Opens the file on first use, so a word can be added before any explicit load.
        reloadDictionaryIfRequired();
        binaryDictionary.addUnigramEntry(word, null, freq, !isValid, false, false, timestamp, -1);
        if (ngramContext != null && ngramContext.isValid() && ngramContext.hasContext()) {
            binaryDictionary.addNgramEntry(ngramContext, word, freq, timestamp);
        }
        changed();
    }

    public synchronized boolean removeWord(String word) {
        // Unlike adding, removal never opens the file; with nothing loaded it returns false.
        if (binaryDictionary == null || TextUtils.isEmpty(word)) {
            return false;
        }
        boolean removed = binaryDictionary.removeWord(word);
        if (removed) {
            changed();
        }
        return removed;
    }

    private void changed() {
        // Example: with FLUSH_EVERY at 10, the tenth add or removal since the last flush writes to
        // disk and resets the count to 0.
        if (++pendingChanges >= FLUSH_EVERY) {
            flush(false);
        }
    }

    @Override
    public synchronized boolean isValidWord(String word) {
        return binaryDictionary != null && binaryDictionary.isValidWord(word);
    }

    /** True when the dictionary holds at least one word. */
    public synchronized boolean hasWords() {
        // False after close or before the first load, since the dictionary is null then.
        return binaryDictionary != null && binaryDictionary.getWordCount() > 0;
    }

    public synchronized ArrayList<SuggestedWordInfo> getSuggestions(ComposedData composedData,
                                                                   NgramContext ngramContext,
                                                                   ProximityInfo proximityInfo,
                                                                   SettingsValuesForSuggestion settings,
                                                                   int sessionId) {
        ArrayList<SuggestedWordInfo> result = null;
        if (binaryDictionary != null && binaryDictionary.isAvailable()) {
            result = binaryDictionary.getSuggestedWordsFor(composedData, ngramContext,
                    proximityInfo, settings, sessionId, 1.0f, new float[]{-1f});
        }
        // A closed or unopened dictionary gives an empty list, never null.
        return result == null ? new ArrayList<SuggestedWordInfo>() : result;
    }

    /** Writes unsaved changes to the file; withGc also compacts it. */
    public synchronized void flush(boolean withGc) {
        // Nothing is written when no change is pending, so repeated calls do nothing.
        if (binaryDictionary == null || pendingChanges == 0) {
            return;
        }
        if (withGc) {
            binaryDictionary.flushWithGarbageCollection();
        } else {
            binaryDictionary.flushToDisk();
        }
        pendingChanges = 0;
    }

    /** Everything added so far reaches the file. */
    public void finishPendingWork() {
        flush(false);
    }

    public synchronized void close() {
        // Pending changes are written before the dictionary is closed and dropped.
        flush(false);
        if (binaryDictionary != null) {
            binaryDictionary.close();
            binaryDictionary = null;
        }
    }
}
