/*
 * Derives, from an EditorInfo's inputType, flags that tell whether the suggestion strip,
 * auto-correction and application completions apply to a field. Any class other than text,
 * including a missing EditorInfo, leaves all four flags false.
 */
package com.android.inputmethod.latin;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.utils.CodePointUtils;
import com.android.inputmethod.latin.utils.InputTypeUtils;

/**
 * This class holds attributes of the input field and the referred application.
 */
public final class InputAttributes {
    private final String tag = "InputAttributes";

    /**
     * The original inputType field in the EditorInfo.
     */
    private final int inputType;

    public final boolean mInputTypeNoAutoCorrect;
    public final boolean mIsSettingsSuggestionStripOn;
    public final boolean mApplicationSpecifiedCompletionOn;
    public final boolean isSuggestionDisabled;

    /**
     * A null EditorInfo is treated as TYPE_NULL, which takes the early return with every flag
     * false.
     */
    public InputAttributes(final EditorInfo editorInfo, final boolean isFullscreenMode) {
        final int inputType = (editorInfo != null) ? editorInfo.inputType : InputType.TYPE_NULL;
        final int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        this.inputType = inputType;
        if (InputType.TYPE_CLASS_TEXT != inputClass) {
            mIsSettingsSuggestionStripOn = false;
            mInputTypeNoAutoCorrect = false;
            mApplicationSpecifiedCompletionOn = false;
            isSuggestionDisabled = false;
            return;
        }
        final int inputVariation = inputType & InputType.TYPE_MASK_VARIATION;
        final boolean flagNoSuggestions =
                (inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0;
        final boolean flagAutoCorrect = (inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) != 0;
        final boolean flagAutoComplete = (inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0;
        final boolean flagMultiLine = (inputType
                & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
        // The strip is turned off for email, URI, password and filter fields, and whenever the
        // no-suggestions or auto-complete flag is set.
        if (InputTypeUtils.isEmailInputType(inputType)
                || InputTypeUtils.isUriInputType(inputType)
                || InputTypeUtils.isPasswordVariation(inputVariation)
                || InputType.TYPE_TEXT_VARIATION_URI == inputVariation
                || InputType.TYPE_TEXT_VARIATION_FILTER == inputVariation
                || flagNoSuggestions || flagAutoComplete) {
            mIsSettingsSuggestionStripOn = false;
        } else {
            mIsSettingsSuggestionStripOn = true;
        }
        isSuggestionDisabled = InputTypeUtils.isMultiLine(inputType);
        // Auto-correction is blocked for web edit text without the auto-correct flag, by the
        // no-suggestions flag, or when neither auto-correct nor multi-line is set. A plain text
        // field with only the multi-line flag therefore keeps it.
        if ((InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT == inputVariation && !flagAutoCorrect)
                || flagNoSuggestions || (!flagAutoCorrect && !flagMultiLine)) {
            mInputTypeNoAutoCorrect = true;
        } else {
            mInputTypeNoAutoCorrect = false;
        }
        // Application completions need both the auto-complete flag and fullscreen mode.
        mApplicationSpecifiedCompletionOn = flagAutoComplete && isFullscreenMode;
    }

    /**
     * When a package name is given, the option is prefixed with it and a dot, e.g. "pkg" and
     * "noMic" become "pkg.noMic". A null EditorInfo gives false.
     */
    public static boolean hasPrivateImeOption(final String packageName, String string, EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        if (packageName != null) {
            string = packageName + "." + string;
        }
        return CodePointUtils.containsOption(string, editorInfo.privateImeOptions);
    }

    public boolean isTypeNone() {
        return inputType == InputType.TYPE_NULL;
    }

    /**
     * Unlike the constructor, this does not accept a null EditorInfo.
     */
    public boolean hasSameInputType(final EditorInfo editorInfo) {
        return editorInfo.inputType == inputType;
    }

    @Override
    public String toString() {
        final String LINE_SEPARATOR = "\n";
        StringBuilder sb = new StringBuilder();
        sb.append(LINE_SEPARATOR);
        sb.append(" mInputTypeNoAutoCorrect = " + mInputTypeNoAutoCorrect);
        sb.append(LINE_SEPARATOR);
        sb.append(" mIsSettingsSuggestionStripOn = " + mIsSettingsSuggestionStripOn);
        sb.append(LINE_SEPARATOR);
        sb.append(" mApplicationSpecifiedCompletionOn = " + mApplicationSpecifiedCompletionOn);
        return sb.toString();
    }
}
