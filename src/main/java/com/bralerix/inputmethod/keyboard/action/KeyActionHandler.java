/*
 * Turns key events from the keyboard view into editing. A press gives sound and haptic feedback
 * once. Each code is wrapped in an InputEvent and routed either to the Hangul composer or to
 * InputManager, then handed to the KeyboardController with the key last pressed. pressedKey is
 * shared between onPressKey, the two input methods and onReleaseKey, so the controller sees a key
 * only between press and release. Deletes may arrive on any thread and are moved to the main
 * looper before they reach onCodeInput.
 */
package com.bralerix.inputmethod.keyboard.action;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.inputmethod.hangul.HangulComposer;
import com.android.inputmethod.latin.AudioHapticManager;
import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.dispatch.InputEvent;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.input.stats.EfficiencyStats;
import com.bralerix.inputmethod.keyboard.internal.KeyboardController;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;

import java.util.Locale;

/**
 * The keyboard's key actions: sound and vibration on press, each typed code as an InputEvent to
 * InputManager (which edits the text; for Korean HangulComposer types the characters), then to the
 * KeyboardController (which switches shift and layouts).
 */
public class KeyActionHandler implements KeyboardActionListener {
    /**
     * The same code as the delete function key in InputEvent; onDelete and performAction feed it
     * through onCodeInput.
     */
    private static final int CODE_DELETE = -5;

    private final View view;
    /**
     * Bound to the main looper at construction, so a post from any thread runs the deletion on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on press and cleared on release; while it is null, the controller is given null as the
     * key.
     */
    private BaseKeyItem pressedKey;

    /** view is the keyboard view, used for the haptic feedback. */
    public KeyActionHandler(View view) {
        this.view = view;
    }

    @Override
    public void onPressKey(int code, BaseKeyItem key, int repeatCount, boolean isSinglePointer) {
        pressedKey = key;
        // Only the first event of a press gives feedback; auto-repeats (repeatCount 1, 2, ...) are
        // silent.
        if (repeatCount == 0) {
            AudioHapticManager.getInstance().performHaptic(view);
            AudioHapticManager.getInstance().playKeySound(code, key);
        }
    }

    @Override
    public void onCodeInput(int code, int x, int y, boolean isKeyRepeat) {
        // A positive code is a character, and key code 0 keeps it from being functional. A
        // negative code such as -5 goes into both fields, so isFunctional is true for it.
        InputEvent event = code > 0
                ? InputEvent.create(code, 0, null, x, y, isKeyRepeat)
                : InputEvent.create(code, code, null, x, y, isKeyRepeat);
        if (code > 0) {
            // A typed character: one keystroke of typed input for the session's efficiency.
            EfficiencyStats.getInstance().setStartTime(System.currentTimeMillis());
            EfficiencyStats.getInstance().setTypedInput(true);
            EfficiencyStats.getInstance().recordType();
        }
        InputManager manager = InputManager.getInstance();
        // Characters and delete go to the Hangul composer instead of InputManager when
        // isLanguagePrefix holds for the Korean language code; other function keys (shift, enter
        // ...) still go to InputManager.
        if ((code > 0 || code == CODE_DELETE) && KeyboardViewHelper.isLanguagePrefix(Locale.KOREAN.getLanguage())) {
            // Korean: the jamo are composed into syllables; delete takes back one jamo.
            HangulComposer.getInstance().onCodeInput(code);
        } else {
            manager.onInputEvent(event);
        }
        // The controller runs after the text edit for every code, Korean ones included; when it is
        // null, only the text changes.
        KeyboardController controller = KeyboardViewHelper.getKeyboardController();
        if (controller != null) {
            controller.dispatchEvent(event, pressedKey, manager.getKeyboardState());
        }
    }

    @Override
    public void onReleaseKey(int code, boolean withSliding) {
        pressedKey = null;
    }

    @Override
    public void onTextInput(String text) {
        InputManager manager = InputManager.getInstance();
        // Text keys skip the Hangul path: the whole string is committed as is, then the controller
        // gets a text event with code CODE_OUTPUT_TEXT (-4), which isFunctional treats as not
        // functional.
        manager.commitText(text);
        KeyboardController controller = KeyboardViewHelper.getKeyboardController();
        if (controller != null) {
            controller.dispatchEvent(InputEvent.createTextEvent(text, InputEvent.CODE_OUTPUT_TEXT),
                    pressedKey, manager.getKeyboardState());
        }
    }

    /** Any thread (the delete buttons repeat on a worker); the deletion runs on the main one. */
    @Override
    public void onDelete(final int count) {
        Runnable delete = new Runnable() {
            @Override
            public void run() {
                // Each deletion is a separate delete keystroke, and all but the first are marked
                // as key repeats; count 3 sends the repeat flags false, true, true.
                for (int i = 0; i < count; i++) {
                    onCodeInput(CODE_DELETE, -1, -1, i > 0);
                }
            }
        };
        // Already on the main thread: the deletion runs at once, so the text has changed when this
        // returns. From another thread the post defers it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delete.run();
        } else {
            mainHandler.post(delete);
        }
    }

    @Override
    public void performAction(int count) {
        // One feedback for the whole action, as for a single delete key, however large count is.
        AudioHapticManager.getInstance().performKeyFeedback(CODE_DELETE, view);
        onDelete(count);
    }
}
