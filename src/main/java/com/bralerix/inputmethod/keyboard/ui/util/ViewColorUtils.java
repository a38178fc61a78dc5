/*
 * Builds text colour state lists so a disabled view is drawn with a faded version of its colour.
 */
package com.bralerix.inputmethod.keyboard.ui.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Colour helpers for views.
 */
public class ViewColorUtils {

    /**
     * Gives the view the color while enabled and the same color with its alpha scaled by
     * disabledAlpha while disabled.
     */
    public static void setTextColor(TextView view, int color, float disabledAlpha) {
        // The alpha is truncated to an int. For example, alpha 255 with disabledAlpha 0.5f gives
        // 127.
        int disabled = Color.argb((int) (Color.alpha(color) * disabledAlpha),
                Color.red(color), Color.green(color), Color.blue(color));
        // States are matched in order. The not-enabled entry must come first, because the empty
        // set that follows matches any state.
        view.setTextColor(new ColorStateList(
                new int[][] {new int[] {-android.R.attr.state_enabled}, new int[0]},
                new int[] {disabled, color}));
    }
}
