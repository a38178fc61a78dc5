/*
 * Re-cases a suggestion to match how the typed word was capitalised and restores its trailing
 * apostrophes, returning a new SuggestedWordInfo instead of changing the given one.
 */
package com.android.inputmethod.core.suggestion;

import com.nordara.inputmethod.SuggestedWords.SuggestedWordInfo;

import java.util.Locale;

/**
 * Brings a suggestion into the case of what was typed.
 */
public final class SuggestionTransformer {
    private SuggestionTransformer() {
    }

    /**
     * A copy of info with the word in upper case, or with its first letter upper case, in the
     * given locale, and trailingApostrophes apostrophes added back at the end.
     */
    public static SuggestedWordInfo adjustCase(SuggestedWordInfo info, Locale locale,
                                               boolean isAllUpperCase, boolean isFirstCharCapitalized,
                                               int trailingApostrophes) {
        // Casing depends on the locale (a Turkish locale upper-cases i to a dotted capital I), so
        // a null locale falls back to the device default.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        StringBuilder sb = new StringBuilder(info.word.length() + trailingApostrophes);
        // All upper case wins when both flags are set.
        if (isAllUpperCase) {
            sb.append(info.word.toUpperCase(locale));
        } else if (isFirstCharCapitalized && info.word.length() > 0) {
            // Measured in code points, so a first letter outside the Basic Multilingual Plane is
            // upper-cased whole; an empty word skips this branch.
            int firstEnd = info.word.offsetByCodePoints(0, 1);
            sb.append(info.word.substring(0, firstEnd).toUpperCase(locale))
                    .append(info.word.substring(firstEnd));
        } else {
            sb.append(info.word);
        }
        // For example, hello with the first letter capitalised and two apostrophes becomes
        // Hello''.
        for (int i = 0; i < trailingApostrophes; i++) {
            sb.append('\'');
        }
        SuggestedWordInfo result = new SuggestedWordInfo(sb.toString(), info.prevWordsContext,
                info.score, info.kindAndFlags, info.sourceDictionary, info.touchPointIndex,
                info.autoCommitFirstWordConfidence);
        // Not a constructor argument, so it is copied separately.
        result.hasAutoCorrection = info.hasAutoCorrection;
        return result;
    }
}
