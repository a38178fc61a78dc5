/*
 * Wraps a word in a SuggestionSpan flagged as an auto-correction, so an editor can show that the
 * word is about to be replaced.
 */
package com.bralerix.inputmethod.text;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.SuggestionSpan;

/**
 * Marks the composing word that a separator will replace with its auto-correction, the way the
 * editor shows pending auto-corrections.
 */
public final class SuggestionStyler {
    private SuggestionStyler() {
    }

    public static CharSequence style(Context context, String word) {
        if (word == null || word.isEmpty()) {
            // Null and empty words come back unchanged, because a span cannot cover zero
            // characters.
            return word;
        }
        SpannableString styled = new SpannableString(word);
        // The span has an empty list of suggestions and covers the whole word. SPAN_COMPOSING
        // marks it as part of the composing text.
        styled.setSpan(new SuggestionSpan(context, new String[0], SuggestionSpan.FLAG_AUTO_CORRECTION),
                0, word.length(), Spanned.SPAN_COMPOSING | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }
}
