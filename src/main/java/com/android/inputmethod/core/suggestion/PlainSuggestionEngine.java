/*
 * Sends lookups straight to the dictionary's suggest with the composer's composed data, and keeps
 * history entries keyed on a single previous word given as a string. For space-separated
 * languages, createNgramContext reads context from the input session; for other languages it uses
 * a fixed context chosen by whether the dictionary result is the EMPTY instance.
 */
package com.android.inputmethod.core.suggestion;

import android.content.Context;

import com.android.inputmethod.core.suggestion.SuggestionContext;
import com.android.inputmethod.core.suggestion.result.SuggestionSet;
import com.android.inputmethod.core.dictionary.Dictionary;
import com.android.inputmethod.core.dictionary.internal.history.UserHistoryDictionary;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.DictionaryResult;
import com.android.inputmethod.latin.WordComposer;
import com.nordara.inputmethod.NgramContext;
import com.nordara.inputmethod.SettingsValuesForSuggestion;
import com.bralerix.inputmethod.keyboard.dispatch.InputSession;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;

public class PlainSuggestionEngine extends BaseSuggestionEngine {
    public PlainSuggestionEngine(Context context, Dictionary dictionary) {
        super(context, dictionary);
    }

    @Override
    protected SuggestionSet querySuggestions(WordComposer wordComposerForLookup,
                                             InputSession inputSession, SuggestionContext suggestionContext,
                                             ProximityInfo proximityInfo, SettingsValuesForSuggestion settingsValuesForSuggestion,
                                             int sessionId) {
        // The sessionId received here is the 0 that BaseSuggestionEngine passes.
        return dictionary.suggest(
                wordComposerForLookup.getComposedData(), suggestionContext, proximityInfo,
                settingsValuesForSuggestion,
                sessionId);
    }

    @Override
    public SuggestionContext createNgramContext(WordComposer composer, DictionaryResult dictionaryResult, InputSession inputSession) {
        SuggestionContext sugContext;
        final KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // Space languages take the words around the cursor, asking for 2 while a word is being
        // composed and 1 otherwise. Other languages read nothing from the session, and since
        // DictionaryResult.EMPTY is compared by identity, only that exact instance selects
        // NgramContext.create(0).
        if (settings.isSpaceLanguage()) {
            sugContext = new SuggestionContext(inputSession.getWordAroundCursor(settings.getWordSeparators()
                    , composer.isComposing() ? 2 : 1));
        } else {
            if (DictionaryResult.EMPTY == dictionaryResult) {
                sugContext = new SuggestionContext(NgramContext.create(0));
            } else {
                sugContext = new SuggestionContext(NgramContext.DEFAULT);
            }
        }
        return sugContext;
    }

    @Override
    protected void removeHistoryEntry(UserHistoryDictionary userHistoryDictionary, String prevWordsInfo, SuggestionContext suggestionContext, String word) {
        // Removes the word by spelling alone; prevWordsInfo and the context are not consulted.
        userHistoryDictionary.removeWord(word);
    }

    @Override
    protected void addHistoryEntryWithFlag(UserHistoryDictionary userHistoryDictionary, String prevWordsInfo, SuggestionContext suggestionContext, String word, boolean validWord) {
        // Builds a one-word NgramContext from prevWordsInfo and ignores suggestionContext; the
        // last argument is -1, where TimestampSuggestionEngine passes a time in seconds.
        userHistoryDictionary.addToHistory(
                new NgramContext(new NgramContext.WordInfo[]{new NgramContext.WordInfo(prevWordsInfo)}), word, validWord, -1);
    }


}
