/*
 * Attaches a type string to the engine's Dictionary so suggestions can record where they came
 * from; isValidWord always answers false unless a subclass overrides it. The three shared
 * constants carry nothing but their type string.
 */
package com.android.inputmethod.core.dictionary.internal;

import com.nordara.inputmethod.Dictionary;

/**
 * A dictionary tagged with its type ("main", "history", "user" ...). The static instances stand
 * for suggestions that come from no word list: the typed word itself, hard-coded entries (e.g.
 * punctuation) and suggestions resumed from the editor's spans.
 */
public class DictionaryType extends Dictionary {
    public static final DictionaryType DICTIONARY_USER_TYPED = new DictionaryType("user_typed");
    public static final DictionaryType DICTIONARY_HARDCODED = new DictionaryType("hardcoded");
    public static final DictionaryType DICTIONARY_RESUMED = new DictionaryType("resumed");

    public final String mDictType;

    public DictionaryType(String dictType) {
        this.mDictType = dictType;
    }

    /** The phony dictionaries hold no words. */
    @Override
    public boolean isValidWord(String word) {
        return false;
    }

    @Override
    public String toString() {
        // Example: new DictionaryCollection("main").toString() gives "DictionaryCollection(main)".
        return getClass().getSimpleName() + "(" + mDictType + ")";
    }
}
