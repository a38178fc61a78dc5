/*
 * Queries the dictionary's suggest with the composer's composed data and records history entries
 * stamped with the current time, using the previous words held in the SuggestionContext rather
 * than the prevWordsInfo string. Its context building matches PlainSuggestionEngine: words around
 * the cursor for space languages, otherwise a fixed NgramContext picked by whether the dictionary
 * result is DictionaryResult.EMPTY. RnnSuggestionEngine extends it and reuses its lookup and
 * history hooks.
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

public class TimestampSuggestionEngine extends BaseSuggestionEngine {
    public TimestampSuggestionEngine(Context context, Dictionary dictionary) {
        super(context, dictionary);
    }

    @Override
    protected SuggestionSet querySuggestions(WordComposer wordComposerForLookup,
                                             InputSession inputSession, SuggestionContext suggestionContext,
                                             ProximityInfo proximityInfo, SettingsValuesForSuggestion settingsValuesForSuggestion,
                                             int sessionId) {
        // The sessionId received here is the 0 that BaseSuggestionEngine passes, not the caller's
        // id.
        return dictionary.suggest(wordComposerForLookup.getComposedData(),
                suggestionContext, proximityInfo,
                settingsValuesForSuggestion,
                sessionId);
    }

    @Override
    public SuggestionContext createNgramContext(WordComposer composer, DictionaryResult dictionaryResult, InputSession inputSession) {
        SuggestionContext sugContext;
        final KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // Asks the session for 2 surrounding words while composing and 1 otherwise; other
        // languages read nothing from the session, and only the exact DictionaryResult.EMPTY
        // instance selects NgramContext.create(0).
        if (settings.isSpaceLanguage()) {
            sugContext = new SuggestionContext(
                    inputSession.getWordAroundCursor(settings.getWordSeparators(), composer.isComposing() ? 2 : 1));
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
    protected void removeHistoryEntry(UserHistoryDictionary userHistoryDictionary, String prevWordsInfo,
                                      SuggestionContext suggestionContext, String word) {
        // Removal ignores both prevWordsInfo and the context, so the word is removed whatever came
        // before it.
        userHistoryDictionary.removeWord(word);
    }

    @Override
    protected void addHistoryEntryWithFlag(UserHistoryDictionary userHistoryDictionary,
                                           String prevWordsInfo, SuggestionContext suggestionContext, String word, boolean validWord) {
        // Nothing is recorded when getPrevWord(1) of the context is the empty string. Otherwise
        // the entry gets the context's previous words and the current time in whole seconds since
        // the epoch, narrowed to int.
        if (!"".equals(suggestionContext.getNgramContext().getPrevWord(1))) {
            userHistoryDictionary.addToHistory(
                    suggestionContext.getNgramContext(), word, validWord, Long.valueOf(System.currentTimeMillis() / 1000).intValue());
        }
    }
}
