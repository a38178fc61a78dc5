package com.bralerix.inputmethod.keyboard.internal;

import android.os.SystemClock;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.suggestion.EmptyDictionaryCallback;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.bralerix.inputmethod.keyboard.dispatch.InputEvent;
import com.bralerix.inputmethod.keyboard.dispatch.InputListener;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.session.EditorInfoHolder;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.subtype.SubtypeContainer;
import com.nordara.inputmethod.SuggestedWords;

/**
 * The shift and layout state machine: which keyboard shows (alphabet in its shift states, symbols,
 * shifted symbols, more symbols, emoji), driven by the keys typed and the editor's caps mode. It
 * tells its Listener which keyboard to set.
 * <p>
 * Codes: -1 shift, -2 caps lock, -3 alphabet/symbols switch, -11 emoji, -14 back to the alphabet,
 * -15 symbols, -16 shifted symbols, -17 more symbols.
 */
public class KeyboardController implements InputListener {

    public interface Listener {
        void setAlphabetKeyboard();

        void setAlphabetManualShiftedKeyboard();

        void setAlphabetAutomaticShiftedKeyboard();

        void setAlphabetShiftLockedKeyboard();

        void setAlphabetShiftLockShiftedKeyboard();

        void setEmojiKeyboard();

        void setSymbolsKeyboard();

        void setSymbolsShiftedKeyboard();

        void setMoreSymbolsKeyboard();

        void requestUpdatingShiftState();
    }

    private static final int ALPHABET = 0;
    private static final int MANUAL_SHIFTED = 1;
    private static final int AUTO_SHIFTED = 2;
    private static final int SHIFT_LOCKED = 3;
    private static final int SHIFT_LOCK_SHIFTED = 4;
    private static final int SYMBOLS = 16;
    private static final int SYMBOLS_SHIFTED = 17;
    private static final int MORE_SYMBOLS = 49;
    private static final int EMOJI = 100;
    /** Two shift taps within this time lock the shift. */
    private static final long DOUBLE_TAP_TIMEOUT = 300;

    private final Listener listener;
    private int state = ALPHABET;
    private long lastShiftTime;

    public KeyboardController(Listener listener) {
        this.listener = listener;
        // Cursor moves report the editor's caps mode here (held weakly: the board keeps this).
        InputManager.getInstance().addListener(this);
    }

    /** A new editor: its keyboard (the number grid for numbers and phones) in its caps mode. */
    public void reload() {
        EditorInfo info = EditorInfoHolder.getInstance().getCurrentEditorInfo();
        int inputClass = info == null ? 0 : info.inputType & InputType.TYPE_MASK_CLASS;
        if (inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE) {
            setState(MORE_SYMBOLS);
        } else if (inputClass == InputType.TYPE_CLASS_DATETIME) {
            setState(SYMBOLS);
        } else {
            setState(ALPHABET);
            updateShiftState(InputManager.getInstance().getKeyboardState());
        }
    }

    /** Back to the alphabet, e.g. when the emoji board closes. */
    public void resetKeyboard() {
        setState(ALPHABET);
        updateShiftState(InputManager.getInstance().getKeyboardState());
    }

    /**
     * A key's code went to the editor. key is the key typed (null when the code comes from
     * elsewhere); autoCapsFlags is the editor's caps mode after it.
     */
    public void dispatchEvent(InputEvent event, BaseKeyItem key, int autoCapsFlags) {
        int code = event.keyCode != 0 ? event.keyCode : event.codePoint;
        switch (code) {
            case -1:
                onShift();
                break;
            case -2:
                setState(isAlphabet() && state == SHIFT_LOCKED ? ALPHABET : SHIFT_LOCKED);
                break;
            case -3:
                if (isAlphabet()) {
                    setState(SYMBOLS);
                } else {
                    setState(ALPHABET);
                    updateShiftState(autoCapsFlags);
                }
                break;
            case -11:
                setState(EMOJI);
                break;
            case -14:
                resetKeyboard();
                break;
            case -15:
                setState(SYMBOLS);
                break;
            case -16:
                setState(SYMBOLS_SHIFTED);
                break;
            case -17:
                setState(MORE_SYMBOLS);
                break;
            default:
                if (code > 0 || code == InputEvent.CODE_OUTPUT_TEXT) {
                    onCharacter(autoCapsFlags);
                }
                break;
        }
    }

    private void onShift() {
        long now = SystemClock.uptimeMillis();
        boolean doubleTap = now - lastShiftTime < DOUBLE_TAP_TIMEOUT;
        lastShiftTime = now;
        switch (state) {
            case ALPHABET:
            case AUTO_SHIFTED:
                setState(MANUAL_SHIFTED);
                break;
            case MANUAL_SHIFTED:
                setState(doubleTap ? SHIFT_LOCKED : ALPHABET);
                break;
            case SHIFT_LOCKED:
            case SHIFT_LOCK_SHIFTED:
                setState(ALPHABET);
                break;
            case SYMBOLS:
                setState(SYMBOLS_SHIFTED);
                break;
            case SYMBOLS_SHIFTED:
                setState(SYMBOLS);
                break;
            default:
                break;
        }
    }

    /** A one-shot shift ends with the character it shifted; then the caps mode decides. */
    private void onCharacter(int autoCapsFlags) {
        if (state == MANUAL_SHIFTED || state == AUTO_SHIFTED) {
            setState(ALPHABET);
        }
        updateShiftState(autoCapsFlags);
    }

    /** Shifts the plain alphabet when the editor wants capitals here, and unshifts it again. */
    public void updateShiftState(int autoCapsFlags) {
        if (state == ALPHABET && autoCapsFlags != 0) {
            setState(AUTO_SHIFTED);
        } else if (state == AUTO_SHIFTED && autoCapsFlags == 0) {
            setState(ALPHABET);
        }
    }

    /** The number grid. */
    public void showPhraseList() {
        setState(MORE_SYMBOLS);
    }

    /** The symbols. */
    public void showTemplateList() {
        setState(SYMBOLS);
    }

    public boolean isAlphabet() {
        return state < SYMBOLS;
    }

    private void setState(int newState) {
        state = newState;
        switch (newState) {
            case ALPHABET:
                listener.setAlphabetKeyboard();
                break;
            case MANUAL_SHIFTED:
                listener.setAlphabetManualShiftedKeyboard();
                break;
            case AUTO_SHIFTED:
                listener.setAlphabetAutomaticShiftedKeyboard();
                break;
            case SHIFT_LOCKED:
                listener.setAlphabetShiftLockedKeyboard();
                break;
            case SHIFT_LOCK_SHIFTED:
                listener.setAlphabetShiftLockShiftedKeyboard();
                break;
            case SYMBOLS:
                listener.setSymbolsKeyboard();
                break;
            case SYMBOLS_SHIFTED:
                listener.setSymbolsShiftedKeyboard();
                break;
            case MORE_SYMBOLS:
                listener.setMoreSymbolsKeyboard();
                break;
            case EMOJI:
                listener.setEmojiKeyboard();
                break;
            default:
                break;
        }
        listener.requestUpdatingShiftState();
    }

    @Override
    public void onCursorChanged(int autoCapsMode, int recapitalizeMode) {
        updateShiftState(autoCapsMode);
    }

    @Override
    public void onSuggestionsUpdated(SuggestedWords suggestedWords, boolean fromPointers) {
    }

    /**
     * The language key's step: the next (+1) or previous (-1) enabled language becomes current,
     * with its keys and its dictionaries. Only the input board's own controller switches.
     */
    @Override
    public void onLanguageSwitched(int step) {
        if (KeyboardViewHelper.getKeyboardController() != this) {
            return;
        }
        SubtypeContainer subtypes = SubtypeContainer.getInstance();
        SubtypeSwitcher.getInstance().onSubtypeChanged(step > 0 ? subtypes.getNextSubtype() : subtypes.getPreviousSubtype());
        InputManager.getInstance().getDictionary().loadDictionaries(
                SubtypeSwitcher.getInstance().getLocale(), new EmptyDictionaryCallback());
        KeyboardViewHelper.getInputBoard().setupKeyboard(EditorInfoHolder.getInstance().getCurrentEditorInfo());
    }

    @Override
    public void onEditorInfoChanged(EditorInfo editorInfo, boolean restarting) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onWordCommitted(String word) {
    }
}
