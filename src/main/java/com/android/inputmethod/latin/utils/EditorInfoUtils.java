package com.android.inputmethod.latin.utils;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * Input type and editor action helpers.
 */
public final class EditorInfoUtils {
    /** The editor has an action label, so its own actionId is to be sent. */
    public static final int ACTION_CUSTOM = 256;

    private EditorInfoUtils() {
    }

    /**
     * The action the enter key performs in this editor: EditorInfo.IME_ACTION_NONE (1) when enter
     * should type a new line, ACTION_CUSTOM when the editor's own actionId is to be sent,
     * otherwise the IME_ACTION_* value.
     */
    public static int getEnterAction(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if (editorInfo.actionLabel != null) {
            return ACTION_CUSTOM;
        }
        int action = editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (action == EditorInfo.IME_ACTION_UNSPECIFIED) {
            // A multi-line text field takes new lines; a single-line one is done with enter.
            if ((editorInfo.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                    && (editorInfo.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
                return EditorInfo.IME_ACTION_NONE;
            }
            return (editorInfo.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_NULL
                    ? EditorInfo.IME_ACTION_NONE : EditorInfo.IME_ACTION_DONE;
        }
        return action;
    }

    /** True for the password input types (text, web text and number passwords). */
    public static boolean isPasswordInputType(int inputType) {
        int klass = inputType & InputType.TYPE_MASK_CLASS;
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        if (klass == InputType.TYPE_CLASS_NUMBER) {
            return variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        }
        return klass == InputType.TYPE_CLASS_TEXT && InputTypeUtils.isPasswordVariation(variation);
    }
}
