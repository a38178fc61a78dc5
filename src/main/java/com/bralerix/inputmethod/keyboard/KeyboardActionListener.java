/*
 * Receives everything the keyboard's keys produce: presses with their repeat count, typed codes
 * with their keyboard position, releases, whole-text keys and deletions. EMPTY is one shared
 * implementation, so a view can hold it instead of null and call any method without checking
 * first.
 */
package com.bralerix.inputmethod.keyboard;

import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;

/**
 * Where the keyboard's key presses go. The keyboard view's listener is action.KeyActionHandler.
 */
public interface KeyboardActionListener {

    /** A key went down (repeatCount 0) or repeats (1, 2, ...). */
    void onPressKey(int code, BaseKeyItem key, int repeatCount, boolean isSinglePointer);

    /** A key's code is typed at x, y (keyboard coordinates, -1 when unknown). */
    void onCodeInput(int code, int x, int y, boolean isKeyRepeat);

    /** A key came up; withSliding when the finger slid off it onto another key. */
    void onReleaseKey(int code, boolean withSliding);

    /** A key that types a whole text (code -4). */
    void onTextInput(String text);

    /** Deletes count characters before the cursor, as the delete key does. */
    void onDelete(int count);

    /** The delete action of the boards' delete buttons: deletes count characters. */
    void performAction(int count);

    /** A listener that ignores everything, for views not yet bound to a keyboard. */
    KeyboardActionListener EMPTY = new KeyboardActionListener() {
        // Every method of EMPTY returns at once and keeps no state, so one instance can serve
        // every view that holds it.
        @Override
        public void onPressKey(int code, BaseKeyItem key, int repeatCount, boolean isSinglePointer) {
        }

        @Override
        public void onCodeInput(int code, int x, int y, boolean isKeyRepeat) {
        }

        @Override
        public void onReleaseKey(int code, boolean withSliding) {
        }

        @Override
        public void onTextInput(String text) {
        }

        @Override
        public void onDelete(int count) {
        }

        @Override
        public void performAction(int count) {
        }
    };
}
