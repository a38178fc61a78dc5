/*
 * Stores typed words as a per-locale history dictionary on top of DictionaryBase. The file name
 * and header attributes depend on whether the v7 dictionary format is on. Words enter through
 * addToHistory with a fixed count of 1 and a timestamp, and words over the length limit are
 * dropped. HistoryDictionaryCache creates instances and calls flushHistory. Closing finishes
 * pending work before the base class closes.
 */
package com.android.inputmethod.core.dictionary.internal.history;

import android.content.Context;

import com.android.inputmethod.core.engine.CoreUtils;
import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.nordara.inputmethod.NgramContext;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A dictionary that stores the words the user has typed. */
public class UserHistoryDictionary extends DictionaryBase {

    /**
     * Built from the prefix and the locale. It is written into the header only in non-v7 mode.
     */
    private final String dictionaryName;

    private static final String DICTIONARY_PREFIX = "UserHistoryDictionary";

    /** Longest word, in UTF-16 code units, that is added to the history. */
    private static final int MAX_WORD_LENGTH = 18;

    boolean dirty = false;
    private String localeString = null;

    UserHistoryDictionary(final Context context, final Locale locale) {
        super(
                context,
                dictionaryFileName(locale.toString()),
                locale,
                "history");
        this.dictionaryName = buildDictionaryName(DICTIONARY_PREFIX, locale);
        // Only a locale whose string form is longer than one character sets localeString and
        // triggers the reload. Otherwise localeString stays null and is put into the non-v7 header
        // as null.
        if (locale != null && locale.toString().length() > 1) {
            this.localeString = locale.toString();
            reloadDictionaryIfRequired();
        }
    }

    /**
     * Left empty, so no words are preloaded by this class.
     */
    @Override
    protected void loadInitialContents() {
    }

    static String buildDictionaryName(String prefix, final Locale locale) {
        return makeDictionaryName(prefix, locale);
    }

    /**
     * For example, locale "en_US" gives "UserHistoryDictionary.en_US.dict", or
     * "UserHistoryDictionary.en_US_v7.dict" in v7 mode. The two formats therefore use different
     * files.
     */
    private static String dictionaryFileName(String localeStr) {
        if (!CoreUtils.useV7Dictionary()) {
            return DICTIONARY_PREFIX + "." + localeStr + ".dict";
        }
        return DICTIONARY_PREFIX + "." + localeStr + "_v7.dict";
    }

    @Override
    protected Map<String, String> getHeaderAttributes() {
        if (CoreUtils.useV7Dictionary()) {
            return getHistoricalAttributes();
        }
        return getDynamicAttributes();
    }

    /**
     * Starts from the base class attributes and adds the forgetting-curve and historical-info
     * flags.
     */
    private Map<String, String> getHistoricalAttributes() {
        Map<String, String> attributeMap = super.getHeaderAttributes();
        attributeMap.put("USES_FORGETTING_CURVE", "1");
        attributeMap.put("HAS_HISTORICAL_INFO", "1");
        return attributeMap;
    }

    /**
     * Builds a fresh map instead of extending the base attributes. It carries the dictionary name,
     * the locale string and the dynamic-update flag.
     */
    private Map<String, String> getDynamicAttributes() {
        HashMap<String, String> attributeMap = new HashMap<>();
        attributeMap.put("USES_FORGETTING_CURVE", "1");
        attributeMap.put("dictionary", dictionaryName);
        attributeMap.put("locale", localeString);
        attributeMap.put("SUPPORTS_DYNAMIC_UPDATE", "1");
        return attributeMap;
    }

    public void addToHistory(
            final NgramContext ngramContext, final String word, final boolean wasAutoCapitalized,
            final int timestamp) {
        // An 18-unit word is added, while a 19-unit word is ignored without any signal to the
        // caller.
        if (word.length() > MAX_WORD_LENGTH) {
            return;
        }
        addToDictionary(ngramContext, word,
                wasAutoCapitalized, 1 /* freq */, timestamp);
    }

    @Override
    public boolean isValidWord(String word) {
        // Always false, so this dictionary never makes DictionaryUtils.containsWord return true.
        return false;
    }

    /**
     * Closes the dictionary.
     */
    @Override
    public void close() {
        closeDictionary();
    }

    private void closeDictionary() {
        // Pending work is finished before the base close runs.
        finishPendingWork();
        super.close();
    }

    void flushHistory() {
        // Reached from HistoryDictionaryCache.flushAll, which calls it only outside v7 mode.
        flush(false);
    }

}
