/*
 * Callbacks from the suggestion strip: a picked suggestion with its position, or a picked piece of
 * text.
 */
package com.bralerix.inputmethod.keyboard.dispatch;

import com.nordara.inputmethod.SuggestedWords;

/**
 * What the suggestion strip calls when the user picks something.
 */
public interface InputCallback {
    /** reason: the position of the picked entry on the strip. */
    void onSuggestionPicked(int reason, SuggestedWords.SuggestedWordInfo suggestionInfo);

    void onTextPicked(String text);
}
