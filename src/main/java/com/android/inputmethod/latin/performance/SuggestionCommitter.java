package com.android.inputmethod.latin.performance;

import android.text.TextUtils;

import com.android.inputmethod.latin.WordComposer;
import com.bralerix.inputmethod.keyboard.input.stats.CommitStats;
import com.nordara.inputmethod.SuggestedWords;

/**
 * Counts every word committed from the composing state into CommitStats' total, whether it was
 * committed as typed (by space, separator or cursor move) or picked from the strip.
 */
public class SuggestionCommitter {

    private static final SuggestionCommitter instance = new SuggestionCommitter();

    public static SuggestionCommitter getInstance() {
        return instance;
    }

    /**
     * The composing word is committed. commitType tells how: 4 space, 5 cursor move, 6 another
     * separator or text.
     */
    public synchronized void onSuggestionCommitted(boolean fromGesture, WordComposer composer,
                                                   SuggestedWords suggestedWords, int commitType) {
        if (composer != null && !TextUtils.isEmpty(composer.getTypedWord())) {
            CommitStats.totalCount++;
        }
    }

    /** The suggestion at index is committed in place of the composing word. */
    public synchronized void onSuggestionPicked(int index, boolean fromGesture, WordComposer composer,
                                                SuggestedWords suggestedWords, int commitType) {
        onSuggestionCommitted(fromGesture, composer, suggestedWords, commitType);
    }
}
