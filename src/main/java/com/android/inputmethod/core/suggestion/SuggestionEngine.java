/*
 * Declares what a suggestion engine offers the keyboard: loading and closing per-locale
 * dictionaries, lookups for the word being composed, and learning, unlearning and removing words.
 * createNgramContext builds the SuggestionContext that getSuggestions, learnWord and
 * unlearnFromUserHistory take, and CoreUtils.createSuggestionEngine picks the implementation.
 */
package com.android.inputmethod.core.suggestion;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.DictionaryResult;
import com.android.inputmethod.latin.WordComposer;
import com.nordara.inputmethod.SuggestedWords;
import com.bralerix.inputmethod.keyboard.dispatch.InputSession;

import java.util.Locale;

/**
 * Turns what is being typed into suggestions and learns from what the user commits.
 */
public interface SuggestionEngine {
    boolean hasWord(String word);

    SuggestedWords getSuggestions(WordComposer wordComposer, InputSession inputSession,
                                  SuggestionContext suggestionContext, ProximityInfo proximityInfo,
                                  int[] suggestedIndices, int suggestionFlags, int sessionId);

    /**
     * addUserWord and removeWord act on single words with no context, unlike learnWord and
     * unlearnFromUserHistory, which also take the preceding words.
     */
    void addUserWord(String word);

    void setDictionaryOption(String option, String value);

    void setLocale(Locale locale);

    /**
     * Takes the same callback type as load.
     */
    void onLocaleLoaded(Locale locale, EmptyDictionaryCallback emptyDictionaryCallback);

    boolean hasUserDictionary();

    /** Returns whether the word was learned. */
    boolean learnWord(String prevWordsInfo, SuggestionContext suggestionContext, String word);

    void closeDictionary();

    void removeWord(String word);

    void unlearnFromUserHistory(String prevWordsInfo, SuggestionContext suggestionContext, String word);

    /**
     * Returns the locale as a String, while setLocale takes a Locale.
     */
    String getCurrentLocale();

    boolean containsWord(String word);

    void reset();

    SuggestionContext createNgramContext(WordComposer composer, DictionaryResult dictionaryResult,
                                         InputSession inputSession);

    /** Opens the dictionaries of the locale. */
    void load(Locale locale, EmptyDictionaryCallback callback);

    /** Same as load. */
    void loadDictionaries(Locale locale, EmptyDictionaryCallback callback);

    void close();

    /** Whether a dictionary of this type ("main", "user", "history" ...) is open and usable. */
    boolean hasDictionary(String type);

    /** Opens a dictionary of this type for the current locale. */
    void addDictionary(String type);
}
