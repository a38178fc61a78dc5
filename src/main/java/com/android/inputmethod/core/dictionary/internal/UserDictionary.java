/*
 * Mirrors the system personal dictionary for one locale into a dictionary file. The constructor
 * registers a content observer on the words table and loads once. Every later load, from a change
 * notice or a direct call, deletes the file and rebuilds it from the selected rows. New words go
 * into the system table, not the file, and come back through the observer.
 */
package com.android.inputmethod.core.dictionary.internal;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.UserDictionary.Words;

import java.util.Locale;

/**
 * The user's personal dictionary (the system's UserDictionary.Words) for one locale: the words
 * of the locale, of its language and of all languages. The file only mirrors them: it is read
 * again from the personal dictionary on every load and whenever that changes.
 */
public class UserDictionary extends DictionaryBase {
    private static final String NAME = "UserDictionary";
    /** Personal words rank like frequent dictionary words. */
    private static final int USER_WORD_FREQUENCY = 250;
    /**
     * Matches rows with no locale (all languages), the full locale or the language alone: for
     * en_US the arguments are "en_US" and "en".
     */
    private static final String SELECTION = Words.LOCALE + " IS NULL OR " + Words.LOCALE + "=? OR "
            + Words.LOCALE + "=?";

    /**
     * With a null handler, onChange runs on whatever thread the content resolver uses;
     * loadDictionary being synchronized keeps such a reload from overlapping another.
     */
    private final ContentObserver observer = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            loadDictionary();
        }
    };

    public UserDictionary(Context context, Locale locale) {
        super(context, makeDictionaryName(NAME, locale) + ".dict", locale, "user");
        this.context.getContentResolver().registerContentObserver(Words.CONTENT_URI, true, observer);
        reloadDictionaryIfRequired();
    }

    @Override
    public synchronized void loadDictionary() {
        // The old mirror is removed first, so no word from an earlier load survives a word deleted
        // from the personal dictionary.
        getDictionaryFile().delete();
        super.loadDictionary();
    }

    @Override
    protected void loadInitialContents() {
        Cursor cursor = context.getContentResolver().query(Words.CONTENT_URI, new String[]{Words.WORD},
                SELECTION, new String[]{locale.toString(), locale.getLanguage()}, null);
        // A null cursor means no words are added.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // Column 0 is Words.WORD, the only column projected; every row gets the same
                // frequency.
                addToDictionary(null, cursor.getString(0), true, USER_WORD_FREQUENCY, 0);
            }
        } finally {
            cursor.close();
        }
    }

    /** The word goes into the personal dictionary; its change notice brings it here. */
    public void addWord(String word) {
        Words.addWord(context, word, USER_WORD_FREQUENCY, null, locale);
    }

    public boolean hasEntries() {
        return hasWords();
    }

    @Override
    public synchronized void close() {
        // Unregistered first, so no change notice reloads the dictionary once it is closed.
        context.getContentResolver().unregisterContentObserver(observer);
        super.close();
    }
}
