package com.bralerix.inputmethod.keyboard.internal;

import android.graphics.drawable.Drawable;

import com.bralerix.background.ThemeManager;

/**
 * The drawables a keyboard is drawn with, from the keyboard theme: key icons by name ("shift_key",
 * "delete_key", ...) and the backgrounds.
 */
public class KeyDrawParams {
    private static final String KEY_BACKGROUND = "keyBackground";
    private static final String MORE_KEY_BACKGROUND = "keyBackground_InMoreKeysKeyboardView";

    public Drawable getIcon(String iconName) {
        return ThemeManager.getInstance().getDrawable(iconName);
    }

    public Drawable getKeyBackground(boolean inMoreKeys) {
        Drawable d = ThemeManager.getInstance().getDrawable(inMoreKeys ? MORE_KEY_BACKGROUND
                : KEY_BACKGROUND);
        return d != null || !inMoreKeys ? d : ThemeManager.getInstance().getDrawable(KEY_BACKGROUND);
    }

    public Drawable getFunctionalKeyBackground() {
        Drawable d = ThemeManager.getInstance().getDrawable("flatDeleteKeyBackground");
        return d != null ? d : getKeyBackground(false);
    }
}
