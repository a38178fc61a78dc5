/*
 * Wraps one read-only BinaryDictionary opened over a whole file, from offset 0 to the file's
 * length. Every call is guarded by isAvailable, so a file that failed to open answers like an
 * empty dictionary. DictionaryHolder creates one for each main and emoji file, discards it when
 * isAvailable is false, and closes it when the locale changes or the files are reloaded.
 */
package com.android.inputmethod.core.dictionary.internal;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.BinaryDictionary;
import com.android.inputmethod.latin.DictionaryFactory;
import com.nordara.inputmethod.ComposedData;
import com.nordara.inputmethod.NgramContext;
import com.nordara.inputmethod.SettingsValuesForSuggestion;
import com.nordara.inputmethod.SuggestedWords.SuggestedWordInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A read-only dictionary file (a main or emoji dictionary) opened through the engine.
 */
public class BinaryDictionaryHolder extends DictionaryType {
    private final BinaryDictionary binaryDictionary;

    public BinaryDictionaryHolder(String path, Locale locale, String dictType) {
        super(dictType);
        File file = new File(path);
        // The length is read once, at construction; a missing file gives length 0.
        binaryDictionary = DictionaryFactory.createAssetDictionary(path, 0, file.length(), false,
                locale, dictType, true);
    }

    public BinaryDictionary getBinaryDictionary() {
        return binaryDictionary;
    }

    public boolean isAvailable() {
        return binaryDictionary != null && binaryDictionary.isAvailable();
    }

    @Override
    public boolean isValidWord(String word) {
        return isAvailable() && binaryDictionary.isValidWord(word);
    }

    /** The engine's candidates for the input, or an empty list. */
    public ArrayList<SuggestedWordInfo> getSuggestions(ComposedData composedData,
                                                      NgramContext ngramContext,
                                                      ProximityInfo proximityInfo,
                                                      SettingsValuesForSuggestion settings,
                                                      int sessionId) {
        // A null result from the engine becomes an empty list, so DictionaryHolder can call addAll
        // without a check.
        ArrayList<SuggestedWordInfo> result = null;
        if (isAvailable()) {
            result = binaryDictionary.getSuggestedWordsFor(composedData, ngramContext,
                    proximityInfo, settings, sessionId, 1.0f, new float[]{-1f});
        }
        return result == null ? new ArrayList<SuggestedWordInfo>() : result;
    }

    public void close() {
        if (binaryDictionary != null) {
            binaryDictionary.close();
        }
    }
}
