package com.bralerix.inputmethod.keyboard.ui.option.theme;

/**
 * Colours an option menu may be drawn with.
 */
public class MenuTheme {
}
