/*
 * Width check for single-line text using Paint.measureText; a null paint or empty text always
 * answers false.
 */
package com.bralerix.inputmethod.keyboard.ui.common;

import android.graphics.Paint;
import android.text.TextUtils;

/**
 * Text measuring helpers.
 */
public class TextMeasureUtils {

    /**
     * Whether text drawn with paint is no wider than maxWidth px. Empty text never fits.
     */
    public static boolean fitsInWidth(int maxWidth, String text, Paint paint) {
        if (TextUtils.isEmpty(text) || paint == null) {
            return false;
        }
        // measureText returns a float, so text measuring 120.5 px against a maxWidth of 120 does
        // not fit.
        return paint.measureText(text) <= maxWidth;
    }
}
