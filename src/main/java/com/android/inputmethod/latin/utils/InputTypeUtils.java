/*
 * Tests a packed EditorInfo.inputType int by masking out its class, variation and flag bits. Every
 * test except isPasswordVariation first requires the text class.
 */
package com.android.inputmethod.latin.utils;

import android.text.InputType;

/**
 * Tests on EditorInfo.inputType values.
 */
public final class InputTypeUtils {
    private InputTypeUtils() {
    }

    /**
     * Variation and flag bits mean different things in each class. A numeric password field
     * carries the same variation bits as TYPE_TEXT_VARIATION_URI, so without this check it would
     * pass isUriInputType.
     */
    private static boolean isTextClass(int inputType) {
        return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT;
    }

    public static boolean isEmailInputType(int inputType) {
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return isTextClass(inputType)
                && (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
    }

    public static boolean isUriInputType(int inputType) {
        return isTextClass(inputType)
                && (inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_URI;
    }

    /** Takes the variation part of an input type. */
    public static boolean isPasswordVariation(int variation) {
        // Needs a variation that has already been masked out. A whole inputType such as
        // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD still holds its class bit, so it matches
        // none of these.
        return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    }

    public static boolean isMultiLine(int inputType) {
        return isTextClass(inputType) && (inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
    }
}
