/*
 * Turns a WordComposer into SuggestedWords and passes dictionary management on to a single
 * Dictionary. getSuggestions sends input with pointers set to a batch path and all other input to
 * a typing path. Both paths ask the subclass's querySuggestions for candidates, adjust their case,
 * drop duplicate words and wrap the list. The typing path also strips trailing apostrophes before
 * lookup, puts the typed word at the head and decides whether auto-correction applies, using
 * settings fetched from ServiceManager on every call. Learning and unlearning go through the
 * "history" sub-dictionary via two abstract hooks, while onLocaleLoaded and reset are empty hooks
 * for subclasses; load calls onLocaleLoaded right after the dictionary loads.
 */
package com.android.inputmethod.core.suggestion;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.inputmethod.core.suggestion.EmptyDictionaryCallback;
import com.android.inputmethod.core.suggestion.SuggestionContext;
import com.android.inputmethod.core.suggestion.SuggestionEngine;
import com.android.inputmethod.core.suggestion.SuggestionTransformer;
import com.android.inputmethod.core.suggestion.result.SuggestionSet;
import com.android.inputmethod.core.dictionary.Dictionary;
import com.android.inputmethod.core.dictionary.internal.DictionaryType;
import com.android.inputmethod.core.dictionary.internal.UserDictionary;
import com.android.inputmethod.core.dictionary.internal.history.UserHistoryDictionary;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.performance.PerformanceInfo;
import com.android.inputmethod.latin.utils.ArrayPool;
import com.android.inputmethod.latin.utils.CorrectionUtils;
import com.nordara.inputmethod.SettingsValuesForSuggestion;
import com.nordara.inputmethod.SuggestedWords;
import com.nordara.inputmethod.SuggestedWords.SuggestedWordInfo;
import com.bralerix.inputmethod.keyboard.dispatch.InputSession;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;

import java.util.ArrayList;
import java.util.Locale;

public abstract class BaseSuggestionEngine implements SuggestionEngine {
    /**
     * Set from getApplicationContext in the constructor, so it does not refer to the possibly
     * shorter-lived context the caller passed in.
     */
    protected Context context;
    /**
     * Backing dictionary to which the lookup, learning, locale, loading and option calls below
     * delegate.
     */
    protected Dictionary dictionary;


    public BaseSuggestionEngine(Context context, Dictionary dictionary) {
        this.context = context.getApplicationContext();
        this.dictionary = dictionary;
    }

    /**
     * Subclass hook returning raw candidates. The typing path passes the apostrophe-stripped
     * composer, and both paths pass 0 as the session id; the caller's sessionId only reaches the
     * final SuggestedWords.
     */
    protected abstract SuggestionSet querySuggestions(WordComposer wordComposerForLookup,
                                                      InputSession inputSession, SuggestionContext suggestionContext,
                                                      ProximityInfo proximityInfo, SettingsValuesForSuggestion settingsValuesForSuggestion,
                                                      int sessionId);

    /**
     * Builds suggestions for tapped input: the case-adjusted typed word first, then the candidates
     * in the order querySuggestions returned them, with duplicates removed by score, and under
     * auto-correction the first two entries may swap.
     */
    private SuggestedWords buildSuggestions(WordComposer wordComposer, InputSession inputSession,
                                            SuggestionContext suggestionContext,
                                            ProximityInfo proximityInfo, int[] suggestedIndices,
                                            int sessionId) {
        final WordComposer wordComposerForLookup;
        // The count is treated as a number of characters to strip from the end: for typed word
        // "rock'" with count 1, consideredWord is "rock". The length check leaves a word made only
        // of quotes, such as "''" with count 2, unchanged instead of making it empty.
        final int trailingSingleQuotesCount = wordComposer.getApostropheCount();
        final String typedWord = wordComposer.getTypedWord();
        final String consideredWord = trailingSingleQuotesCount > 0
                && typedWord.length() > trailingSingleQuotesCount
                ? typedWord.substring(0, typedWord.length() - trailingSingleQuotesCount)
                : typedWord;
        // The quotes are deleted from a new WordComposer built from the caller's one, one
        // deleteLast per quote, so deleteLast is never called on the caller's composer, which
        // later steps still read.
        if (trailingSingleQuotesCount > 0) {
            wordComposerForLookup = new WordComposer(wordComposer);
            for (int i = trailingSingleQuotesCount - 1; i >= 0; i--) {
                wordComposerForLookup.deleteLast();
            }
        } else {
            wordComposerForLookup = wordComposer;
        }

        // Settings are fetched on each call, so a changed auto-correction or offensive-word
        // setting applies to the next build.
        final KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        final SuggestionSet suggestionSet =
                querySuggestions(wordComposerForLookup, inputSession, suggestionContext, proximityInfo,
                        new SettingsValuesForSuggestion(
                                settings.isBlockOffensive(), suggestedIndices),
                        0);
        // Only the first candidate decides these flags; an empty set gives a null word and leaves
        // both flags false.
        SuggestedWordInfo firstSuggestionInfo = suggestionSet.isEmpty()
                ? null : suggestionSet.first();
        final String firstSuggestionWord = firstSuggestionInfo == null ? null : firstSuggestionInfo.word;
        final boolean hasAutoCorrection = firstSuggestionInfo != null
                && firstSuggestionInfo.hasAutoCorrection;
        final boolean isTypedWordValid = firstSuggestionInfo != null
                && firstSuggestionInfo.isKindOf(SuggestedWordInfo.KIND_EXACT_MATCH);
        String autoCorrectionSuggestion = null;
        if (!suggestionSet.isEmpty()) {
            SuggestedWordInfo autoCorrectionSuggestionInfo = suggestionSet.first();
            if (autoCorrectionSuggestionInfo.isKindOf(3)) {
                autoCorrectionSuggestion = autoCorrectionSuggestionInfo.word;
            } else {
                autoCorrectionSuggestion = null;
            }
        }
        // Auto-correction is allowed when a kind-3 top candidate differs from consideredWord, or
        // when consideredWord is longer than one character and the top candidate carries
        // hasAutoCorrection or the dictionary does not know the word. Example: for "teh" with a
        // kind-3 top candidate "the", the first clause is already true; a single letter such as
        // "a" can only qualify through that first clause.
        final boolean allowsToBeAutoCorrected = (autoCorrectionSuggestion != null
                && !autoCorrectionSuggestion.equals(consideredWord)) || (consideredWord.length() > 1
                && (hasAutoCorrection || !dictionary.isKnownWord(consideredWord, wordComposer.isAutoCapitalized())));

        final boolean shouldAutoCorrect;
        {
            // The correction threshold is consulted only when all of these hold: the setting is
            // on, a word is being composed, there is a candidate, the word has no digits and not
            // several upper-case letters, the input is not batch input, the dictionary is enabled
            // and the top candidate is not an exact match.
            if (settings.isAutoCorrection()
                    && allowsToBeAutoCorrected
                    && wordComposer.isComposing() && !suggestionSet.isEmpty()
                    && !wordComposer.hasDigits() && !wordComposer.hasMultipleUpperCase()
                    && !wordComposer.isBatchInput()
                    && dictionary.isEnabled()
                    && !isTypedWordValid) {
                final SuggestedWordInfo firstSuggestion = suggestionSet.first();
                shouldAutoCorrect = CorrectionUtils.isCorrectable(
                        firstSuggestion, consideredWord, settings.getCorrectionThreshold());
            } else {
                shouldAutoCorrect = false;

            }
        }

        // Converted to an ArrayList so the typed word can be inserted at index 0 and entries
        // removed or swapped below.
        ArrayList<SuggestedWordInfo> suggestionsList = ArrayPool.copyToArrayList(suggestionSet);

        // The count is taken before the typed word is inserted, so the case loop below only
        // touches dictionary candidates.
        final int suggestionsCount = suggestionsList.size();
        final boolean isFirstCharCapitalized = wordComposer.isAutoCapitalized()
                || wordComposer.getInputStyle() == 5 || wordComposer.getInputStyle() == 1;
        final boolean isAllUpperCase = wordComposer.isAllUpperCase()
                || wordComposer.getInputStyle() == 7 || wordComposer.getInputStyle() == 3;
        // Case is adjusted even when only apostrophes were stripped, because adjustCase receives
        // the quote count along with the case flags.
        if (isFirstCharCapitalized || isAllUpperCase
                || 0 != trailingSingleQuotesCount
                ) {
            for (int i = 0; i < suggestionsCount; ++i) {
                suggestionsList.set(i, SuggestionTransformer.adjustCase(suggestionsList.get(i),
                        dictionary.getLocale(), isAllUpperCase, isFirstCharCapitalized,
                        trailingSingleQuotesCount
                ));

            }
        }
        if (!TextUtils.isEmpty(typedWord)) {
            // First-letter capitalisation wins over all upper case when both apply. Only the first
            // character is upper-cased, e.g. "hello" becomes "Hello", in the dictionary's locale
            // as the suggestions are.
            final Locale locale = dictionary.getLocale() == null ? Locale.getDefault() : dictionary.getLocale();
            String composerString = isFirstCharCapitalized
                    ? typedWord.substring(0, 1).toUpperCase(locale) + typedWord.substring(1)
                    : (isAllUpperCase ? typedWord.toUpperCase(locale) : typedWord);
            // The typed word goes in at index 0 with score Integer.MAX_VALUE, so removeDuplicates
            // keeps it over any lower-scored candidate with the same spelling.
            suggestionsList.add(0, new SuggestedWordInfo(composerString, "",
                    Integer.MAX_VALUE, 0,
                    DictionaryType.DICTIONARY_USER_TYPED,
                    -1,
                    -1));
        }
        removeDuplicates(suggestionsList);
        // When auto-correcting and the top candidate matches the typed word ignoring case, the
        // first two entries swap. Example: typed "hello" with top candidate "Hello" gives [hello,
        // Hello, ...] after deduplication, and the swap makes it [Hello, hello, ...].
        if (hasAutoCorrection && shouldAutoCorrect) {
            if (typedWord.equalsIgnoreCase(firstSuggestionWord) && suggestionsList.size() > 1) {
                SuggestedWordInfo temp = suggestionsList.get(0);
                suggestionsList.set(0, suggestionsList.get(1));
                suggestionsList.set(1, temp);
            }
        }

        // The second flag is the negation of allowsToBeAutoCorrected, the third is
        // shouldAutoCorrect and the sixth is true when the composer is not composing; the caller's
        // sessionId is attached here.
        return new SuggestedWords(suggestionsList,
                allowsToBeAutoCorrected == false,
                shouldAutoCorrect,
                false,
                false,
                !wordComposer.isComposing(),
                sessionId);
    }

    /**
     * Removes each entry whose word equals an earlier entry's, keeping the higher score; on equal
     * scores the earlier entry is removed. After a removal, i is stepped back so that index next
     * holds the following unchecked entry. Example: for [hello 100, help 50, hello 20], index 2
     * matches index 0 and 20 < 100 removes index 2, leaving [hello 100, help 50]. Lists with fewer
     * than two entries return at once.
     */
    public static void removeDuplicates(ArrayList<SuggestedWordInfo> suggestions) {
        if (suggestions.size() < 2) return;
        int i = 1;
        while (i < suggestions.size()) {
            final SuggestedWordInfo cur = suggestions.get(i);
            int j = 0;
            while (j < i) {
                final SuggestedWordInfo previous = suggestions.get(j);
                if (cur.word.equals(previous.word)) {
                    suggestions.remove(cur.score < previous.score ? i : j);
                    i--;
                    break;
                }
                j++;
            }
            i++;
        }
    }

    /**
     * Builds suggestions for input with pointers set: no apostrophe handling, no typed-word entry
     * and no auto-correction decision, so the result always carries true as its second flag and
     * false for auto-correction.
     */
    private SuggestedWords buildBatchSuggestions(WordComposer wordComposer,
                                                 InputSession inputSession, SuggestionContext suggestionContext,
                                                 ProximityInfo proximityInfo, int[] suggestedIndices,
                                                 int sessionId) {
        final KeyboardSettings settings = (KeyboardSettings) ServiceManager
                .getService(ServiceType.SERVICE_SETTING);
        final ArrayList<SuggestedWordInfo> suggestions = ArrayPool.copyToArrayList(querySuggestions(
                wordComposer, inputSession, suggestionContext, proximityInfo,
                new SettingsValuesForSuggestion(settings.isBlockOffensive(), suggestedIndices),
                0
        ));
        final int suggestionsCount = suggestions.size();
        final boolean isAllUpperCase = wordComposer.isAllUpperCase()
                || wordComposer.getInputStyle() == 7 || wordComposer.getInputStyle() == 3;
        // Unlike the typing path, first-letter capitalisation here follows hasShiftStyle rather
        // than isAutoCapitalized.
        final boolean isFirstCharCapitalized = wordComposer.hasShiftStyle()
                || wordComposer.getInputStyle() == 5 || wordComposer.getInputStyle() == 1;
        if (isFirstCharCapitalized || isAllUpperCase) {
            for (int i = 0; i < suggestionsCount; ++i) {
                suggestions.set(i, SuggestionTransformer.adjustCase(suggestions.get(i),
                        dictionary.getLocale(), isAllUpperCase, isFirstCharCapitalized, 0));
            }
        }

        // When the top suggestion equals the composer's auto-correction word, it moves to second place.
        if (suggestions.size() > 1 && TextUtils.equals(suggestions.get(0).word,
                wordComposer.getAutoCorrectionWord())) {
            suggestions.add(1, suggestions.remove(0));
        }
        removeDuplicates(suggestions);
        // Candidates scoring below -2,000,000,000 are dropped; walking from the end keeps each
        // removal from shifting entries not yet visited.
        for (int i = suggestions.size() - 1; i >= 0; --i) {
            if (suggestions.get(i).score < -2000000000) {
                suggestions.remove(i);
            }
        }

        return new SuggestedWords(suggestions, true, false,
                false, false, false, sessionId);
    }

    @Override
    public boolean hasWord(String word) {
        return dictionary.hasWord(word);
    }

    /**
     * Input with pointers set takes the batch path. Each path is timed separately in
     * elapsedRealtime milliseconds and recorded in PerformanceInfo as slide or regular suggestion
     * time.
     */
    @Override
    public SuggestedWords getSuggestions(
            WordComposer wordComposer, InputSession inputSession,
            SuggestionContext suggestionContext,
            ProximityInfo proximityInfo,
            int[] suggestedIndices,
            int suggestionFlags,
            int sessionId) {
        long now = SystemClock.elapsedRealtime();
        SuggestedWords suggestions;
        if (wordComposer.hasPointersSet()) {
            suggestions = buildBatchSuggestions(wordComposer, inputSession, suggestionContext, proximityInfo,
                    suggestedIndices,
                    sessionId);

            PerformanceInfo.getInstance()
                    .addSlideSuggestionsTime(SystemClock.elapsedRealtime() - now);
        } else {
            suggestions = buildSuggestions(wordComposer, inputSession, suggestionContext, proximityInfo,
                    suggestedIndices,
                    sessionId);

            PerformanceInfo.getInstance()
                    .addSuggestionsTime(SystemClock.elapsedRealtime() - now);
        }
        return suggestions;
    }

    @Override
    public void addUserWord(String word) {
        // When there is no "user" sub-dictionary, the word is simply not added.
        UserDictionary userDictionary = (UserDictionary) dictionary.getSubDictionary("user");
        if (userDictionary != null) userDictionary.addWord(word);
    }

    @Override
    public void setDictionaryOption(final String option, final String value) {
        dictionary.setDictionaryOption(option, value);
    }

    @Override
    public void setLocale(Locale locale) {
        dictionary.setLocale(locale);
    }

    @Override
    public void onLocaleLoaded(Locale locale, final EmptyDictionaryCallback emptyDictionaryCallback) {

    }

    @Override
    public boolean hasUserDictionary() {
        // False both when there is no user sub-dictionary and when it has no entries.
        UserDictionary userDictionary = (UserDictionary) dictionary.getSubDictionary("user");
        return userDictionary != null && userDictionary.hasEntries();
    }

    /**
     * Adds the word to history only when the dictionary reports a positive learn count for it, and
     * returns whether it did; the validWord flag passed on is therefore always true.
     */
    @Override
    public boolean learnWord(String prevWordsInfo, SuggestionContext suggestionContext, String word) {


        UserHistoryDictionary userHistoryDictionary =
                (UserHistoryDictionary) dictionary.getSubDictionary("history");
        int freq = dictionary.getLearnCount(word);
        if (freq > 0) {
            addHistoryEntryWithFlag(userHistoryDictionary,
                    prevWordsInfo, suggestionContext, word, freq > 0);
            return true;
        } else {
            return false;
        }


    }

    @Override
    public void closeDictionary() {
        dictionary.reset();
    }

    @Override
    public void removeWord(String word) {
        dictionary.removeWord(word);
    }

    @Override
    public void unlearnFromUserHistory(String prevWordsInfo, SuggestionContext suggestionContext, String word) {
        // Null or empty words are ignored; the subclass hook decides how the previous words and
        // context take part in removal.
        if (!TextUtils.isEmpty(word)) {
            final UserHistoryDictionary userHistoryDictionary = (UserHistoryDictionary)
                    dictionary.getSubDictionary("history");
            removeHistoryEntry(userHistoryDictionary, prevWordsInfo, suggestionContext, word);
        }
    }

    @Override
    public String getCurrentLocale() {
        return dictionary.getCurrentLocale();
    }

    @Override
    public boolean containsWord(String word) {
        return dictionary.containsWord(word);
    }

    /**
     * Empty hook; unlike closeDictionary, it leaves the dictionary untouched.
     */
    @Override
    public void reset() {

    }

    /**
     * The dictionary loads first, then the onLocaleLoaded hook runs with the same callback; that
     * hook does nothing here, but subclasses start locale work in it.
     */
    @Override
    public void load(Locale locale, EmptyDictionaryCallback callback) {
        dictionary.load(locale, callback);
        onLocaleLoaded(locale, callback);
    }

    @Override
    public void loadDictionaries(Locale locale, EmptyDictionaryCallback callback) {
        load(locale, callback);
    }

    /**
     * close and closeDictionary both end in dictionary.reset; the engine's own reset hook is not
     * called.
     */
    @Override
    public void close() {
        closeDictionary();
    }

    @Override
    public boolean hasDictionary(String type) {
        return dictionary.hasDictionary(type);
    }

    @Override
    public void addDictionary(String type) {
        dictionary.addDictionary(type);
    }

    /**
     * Subclass hooks that write to or remove from the "history" sub-dictionary; learnWord and
     * unlearnFromUserHistory pass on the context they received.
     */
    protected abstract void removeHistoryEntry(UserHistoryDictionary userHistoryDictionary,
                                               String prevWordsInfo, SuggestionContext suggestionContext, String word);

    protected abstract void addHistoryEntryWithFlag(UserHistoryDictionary userHistoryDictionary,
                                                    String prevWordsInfo, SuggestionContext suggestionContext, String word, boolean validWord);
}
