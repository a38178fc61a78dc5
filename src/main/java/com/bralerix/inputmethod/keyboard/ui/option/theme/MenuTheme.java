package com.bralerix.inputmethod.keyboard.ui.option.theme;

/**
 * Colours an option menu may be drawn with.
 */
public class MenuTheme {
    public int textColor;
    public int backgroundColor;

    public MenuTheme(int textColor, int backgroundColor) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }
}
