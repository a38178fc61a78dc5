package com.android.inputmethod.latin.utils;

import com.nordara.inputmethod.SuggestedWords.SuggestedWordInfo;

/**
 * Decides whether a suggestion is good enough to replace the typed word.
 */
public final class CorrectionUtils {
    /** Engine scores are scaled so that a perfect match of the most frequent word is this. */
    public static final float MAX_SCORE = 1000000f;

    private CorrectionUtils() {
    }

    /**
     * The suggestion's score relative to the best possible one, weighted by how much of the typed
     * word it keeps: 1 - editDistance / typed length. 0 when nothing of the typed word is kept.
     */
    public static float normalizedScore(SuggestedWordInfo suggestion, String typedWord) {
        if (suggestion == null || typedWord == null || typedWord.length() == 0) {
            return 0f;
        }
        int distance = editDistance(suggestion.word.toLowerCase(), typedWord.toLowerCase());
        int typedLength = typedWord.codePointCount(0, typedWord.length());
        if (distance >= typedLength) {
            return 0f;
        }
        float weight = 1f - (float) distance / typedLength;
        return Math.min(suggestion.score, MAX_SCORE) / MAX_SCORE * weight;
    }

    /** True when the normalized score is above the threshold (a threshold of +inf never passes). */
    public static boolean isCorrectable(SuggestedWordInfo suggestion, String typedWord, float threshold) {
        if (suggestion == null || suggestion.word.equals(typedWord)) {
            return false;
        }
        return normalizedScore(suggestion, typedWord) > threshold;
    }

    /**
     * Edit distance where inserting, deleting or replacing a code point and swapping two adjacent
     * ones each cost 1.
     */
    public static int editDistance(String a, String b) {
        int[] x = CodePointUtils.toCodePoints(a);
        int[] y = CodePointUtils.toCodePoints(b);
        int[][] d = new int[x.length + 1][y.length + 1];
        for (int i = 0; i <= x.length; i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= y.length; j++) {
            d[0][j] = j;
        }
        for (int i = 1; i <= x.length; i++) {
            for (int j = 1; j <= y.length; j++) {
                int cost = x[i - 1] == y[j - 1] ? 0 : 1;
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
                if (i > 1 && j > 1 && x[i - 1] == y[j - 2] && x[i - 2] == y[j - 1]) {
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
                }
            }
        }
        return d[x.length][y.length];
    }
}
