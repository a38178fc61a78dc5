package com.android.inputmethod.core.dictionary.internal;

import android.content.Context;

import java.util.Locale;

/**
 * The words the user added to the keyboard's personal word list for one locale.
 */
public class UserDictionary extends DictionaryBase {
    private static final String NAME = "UserDictionary";
    /** Personal words rank like frequent dictionary words. */
    private static final int USER_WORD_FREQUENCY = 250;

    public UserDictionary(Context context, Locale locale) {
        super(context, makeDictionaryName(NAME, locale) + ".dict", locale, "user");
        reloadDictionaryIfRequired();
    }

    public void addWord(String word) {
        addToDictionary(null, word, true, USER_WORD_FREQUENCY, (int) (System.currentTimeMillis() / 1000));
        // A word the user adds on purpose is saved at once.
        flush(false);
    }

    public boolean hasEntries() {
        return hasWords();
    }
}
