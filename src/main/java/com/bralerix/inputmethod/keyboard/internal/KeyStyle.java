package com.bralerix.inputmethod.keyboard.internal;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;

import com.bralerix.background.ThemeManager;

/**
 * How key texts are drawn: typefaces, sizes (pixels, from the key height) and colours from the
 * keyboard theme.
 */
public class KeyStyle {
    public final Typeface letterTypeface;
    public final Typeface labelTypeface;
    public final float letterSize;
    public final float labelSize;
    public final float functionalLabelSize;
    public final float hintSize;
    public final ColorStateList textColor;
    public final int hintColor;
    public final int shadowColor;
    public final int spacebarTextColor;

    public KeyStyle(int keyHeight, boolean moreKeys) {
        ThemeManager theme = ThemeManager.getInstance();
        int style = theme.getIntOrZero("keyTypeface");
        letterTypeface = Typeface.defaultFromStyle(style);
        labelTypeface = Typeface.defaultFromStyle(style | Typeface.BOLD);
        letterSize = keyHeight * 0.5f;
        labelSize = keyHeight * 0.4f;
        functionalLabelSize = keyHeight * 0.3f;
        hintSize = keyHeight * 0.22f;
        ColorStateList color = theme.getColorStateList(moreKeys ? "moreKeysKeyboardKeyTextColor"
                : "keyTextColor");
        textColor = color != null ? color : ColorStateList.valueOf(Color.BLACK);
        hintColor = theme.getIntOrDefault("keyHintLetterColor", Color.GRAY);
        shadowColor = theme.getIntOrZero("keyTextShadowColor");
        spacebarTextColor = theme.getIntOrDefault("spacebarTextColor", Color.GRAY);
    }
}
