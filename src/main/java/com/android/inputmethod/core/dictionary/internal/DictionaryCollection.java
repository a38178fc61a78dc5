/*
 * Groups several engine dictionaries under one type; a word is checked against each member in list
 * order until one accepts it, and an empty collection accepts nothing. The live list is returned
 * for callers to change, and copy-on-write lets lookups run meanwhile.
 */
package com.android.inputmethod.core.dictionary.internal;

import com.nordara.inputmethod.Dictionary;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Several dictionaries used as one: a word is valid when any of them has it.
 */
public class DictionaryCollection extends DictionaryType {
    private final CopyOnWriteArrayList<Dictionary> dictionaries = new CopyOnWriteArrayList<>();

    public DictionaryCollection(String dictType) {
        super(dictType);
    }

    public CopyOnWriteArrayList<Dictionary> getDictionaries() {
        return dictionaries;
    }

    @Override
    public boolean isValidWord(String word) {
        for (Dictionary dictionary : dictionaries) {
            if (dictionary.isValidWord(word)) {
                return true;
            }
        }
        return false;
    }
}
