/*
 * Callback interface through which LatinIME passes input method events to its listeners. The hook
 * names follow the Android InputMethodService lifecycle: creation, input start, selection updates,
 * window show and hide, finish and destroy. Every method is a default no-op, so an implementer
 * overrides only the hooks it uses. New hooks can be added without breaking existing listeners.
 */
package com.bralerix.inputmethod.keyboard.ui.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.EditorInfo;

/**
 * Receives the input method's lifecycle from LatinIME. The session listeners and the UI controller
 * each override their own set of hooks, so every hook has an empty default body.
 */
public interface KeyboardListener {

    /** The service was created; the input manager is attached by then. */
    default void onCreate() {
    }

    /** Builds the input view with the given context, before onInputViewCreated. */
    default void init(Context context) {
    }

    default void onInputViewCreated(Context context) {
    }

    default void onSetInputView(View view) {
    }

    default void onViewChanged(View view) {
    }

    default void onStartInput(EditorInfo info, boolean restarting) {
    }

    default void onStartInputView(EditorInfo info, boolean restarting) {
    }

    default void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                   int candidatesStart, int candidatesEnd) {
    }

    default void onWindowShown() {
    }

    default void onShow() {
    }

    default void onWindowHidden() {
    }

    default void onHide() {
    }

    /**
     * visible reports the new state; onShow/onHide and onResume/onPause are separate hooks, so a
     * listener that needs them must override them as well.
     */
    default void onVisibilityChanged(boolean visible) {
    }

    /** The IME window came back (shown again). */
    default void onResume() {
    }

    /** The IME window went away (hidden). */
    default void onPause() {
    }

    default void onFinishInputView(boolean finishingInput) {
    }

    default void onFinish() {
    }

    default void onFinishInput() {
    }

    /** The keyboard is being rebuilt after a settings change. */
    default void onReset() {
    }

    /** The selected input method may have changed to another one. */
    default void onCheckInputMethod() {
    }

    default void onConfigurationChanged(Configuration newConfig) {
    }

    default void onDestroy() {
    }
}
