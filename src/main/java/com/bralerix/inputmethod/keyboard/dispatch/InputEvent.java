/*
 * An immutable value describing one input to the editor, built through the two factories and
 * stamped with the uptime clock when it is created. Handlers read codePoint and keyCode to tell
 * characters, function keys and text apart, and getTextToCommit to get what should be inserted.
 */
package com.bralerix.inputmethod.keyboard.dispatch;

import android.os.SystemClock;

/**
 * One key press (or one piece of text) handed to InputManager.onInputEvent.
 * <p>
 * A character key carries its code point and a key code of 0 (or the same positive code). A
 * function key (delete -5, shift -1, enter actions, arrows ...) carries its negative code as key
 * code. Text, e.g. an emoji or smiley key, comes with code point CODE_OUTPUT_TEXT and the text.
 * x and y are keyboard coordinates; x == -2 marks a key sent from the suggestion strip.
 */
public final class InputEvent {
    /**
     * Used as both the code point and the key code of text events; isFunctional leaves it out even
     * though it is negative.
     */
    public static final int CODE_OUTPUT_TEXT = -4;
    /**
     * The coordinate of events that no touch produced, such as text events and the deletes sent by
     * onDelete.
     */
    public static final int NOT_A_COORDINATE = -1;

    public final int codePoint;
    public final int keyCode;
    public final CharSequence text;
    public final int x;
    public final int y;
    public final long eventTime;
    private final boolean isKeyRepeat;

    private InputEvent(int codePoint, int keyCode, CharSequence text, int x, int y,
                       boolean isKeyRepeat) {
        this.codePoint = codePoint;
        this.keyCode = keyCode;
        this.text = text;
        this.x = x;
        this.y = y;
        this.isKeyRepeat = isKeyRepeat;
        // SystemClock.uptimeMillis stops during deep sleep, so compare this only with other uptime
        // values.
        this.eventTime = SystemClock.uptimeMillis();
    }

    public static InputEvent create(int codePoint, int keyCode, CharSequence text, int x, int y,
                                    boolean isKeyRepeat) {
        return new InputEvent(codePoint, keyCode, text, x, y, isKeyRepeat);
    }

    /** A whole piece of text under the given code, usually CODE_OUTPUT_TEXT. */
    public static InputEvent createTextEvent(String text, int code) {
        // Both code fields get code, so any negative code other than -4 makes the event
        // functional.
        return new InputEvent(code, code, text, NOT_A_COORDINATE, NOT_A_COORDINATE, false);
    }

    /** Function keys have a negative key code; text events are not function keys. */
    public boolean isFunctional() {
        // Delete, with keyCode -5, is functional; a character with keyCode 0, or text with -4, is
        // not.
        return keyCode < 0 && keyCode != CODE_OUTPUT_TEXT;
    }

    public boolean isKeyRepeat() {
        return isKeyRepeat;
    }

    /** The text when there is one, else the character of the code point, else "". */
    public CharSequence getTextToCommit() {
        if (text != null) {
            return text;
        }
        if (codePoint > 0) {
            // Character.toChars gives two chars for code points above U+FFFF, so an emoji becomes
            // a surrogate pair.
            return new String(Character.toChars(codePoint));
        }
        // Function keys without text commit nothing.
        return "";
    }

    @Override
    public String toString() {
        return "InputEvent{codePoint=" + codePoint + ", keyCode=" + keyCode + ", text=" + text + "}";
    }
}
