/*
 * Callbacks to the keyboard UI for changes in the suggestions, the language, the editor, the
 * cursor or the committed words, and for when input resets or finishes.
 */
package com.bralerix.inputmethod.keyboard.dispatch;

import android.view.inputmethod.EditorInfo;

import com.nordara.inputmethod.SuggestedWords;

/**
 * Receives the results of typing, on the UI thread. Registered with InputManager.addListener and
 * held weakly.
 */
public interface InputListener {
    void onSuggestionsUpdated(SuggestedWords suggestedWords, boolean fromPointers);

    /** step is the language switch step: -1 or +1. */
    void onLanguageSwitched(int step);

    void onEditorInfoChanged(EditorInfo editorInfo, boolean restarting);

    void onCursorChanged(int autoCapsMode, int recapitalizeMode);

    void onReset();

    void onFinish();

    void onWordCommitted(String word);
}
