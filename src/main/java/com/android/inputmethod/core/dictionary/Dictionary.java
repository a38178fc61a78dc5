/*
 * Declares what the suggestion code relies on for one locale's dictionaries: load or setLocale
 * opens them, suggest and the word queries read them, getLearnCount and removeWord drive learning,
 * and reset closes them so the next load reopens them. Sub-dictionaries are looked up by type
 * string and returned as the engine's own Dictionary class, which is a different type from this
 * one despite sharing the simple name.
 */
package com.android.inputmethod.core.dictionary;

import com.android.inputmethod.core.suggestion.EmptyDictionaryCallback;
import com.android.inputmethod.core.suggestion.SuggestionContext;
import com.android.inputmethod.core.suggestion.result.SuggestionSet;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.nordara.inputmethod.ComposedData;
import com.nordara.inputmethod.SettingsValuesForSuggestion;

import java.util.Locale;

/**
 * All dictionaries of the current locale as the suggestion engines see them: one lookup over all,
 * plus access to the sub-dictionaries by type ("main", "user", "history").
 */
public abstract class Dictionary {

    public abstract SuggestionSet suggest(ComposedData composedData, SuggestionContext suggestionContext,
                                          ProximityInfo proximityInfo,
                                          SettingsValuesForSuggestion settings, int sessionId);

    /** Whether the word is in the main or personal dictionary (also in lower case if it was auto-capitalized). */
    public abstract boolean isKnownWord(String word, boolean autoCapitalized);

    /** True when a main dictionary is open. */
    public abstract boolean isEnabled();

    public abstract Locale getLocale();

    /**
     * String form of the locale; DictionaryHolder returns an empty string instead of null when no
     * locale is set.
     */
    public abstract String getCurrentLocale();

    /** Whether any dictionary knows the word, in any case. */
    public abstract boolean hasWord(String word);

    /** Whether any dictionary knows the word as written. */
    public abstract boolean containsWord(String word);

    /** The sub-dictionary of a type, or null. */
    public abstract com.nordara.inputmethod.Dictionary getSubDictionary(String type);

    public abstract boolean hasDictionary(String type);

    public abstract void addDictionary(String type);

    /**
     * Takes a named option and its value; DictionaryHolder accepts every option and ignores it.
     */
    public abstract void setDictionaryOption(String option, String value);

    public abstract void setLocale(Locale locale);

    public abstract void load(Locale locale, EmptyDictionaryCallback callback);

    /** The frequency to learn the word with; 0 means it is not learnt. */
    public abstract int getLearnCount(String word);

    public abstract void removeWord(String word);

    /** Saves and closes every dictionary; a later load opens them again. */
    public abstract void reset();
}
