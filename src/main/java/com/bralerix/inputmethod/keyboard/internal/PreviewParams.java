package com.bralerix.inputmethod.keyboard.internal;

/**
 * The size of the key preview last shown, so a long-press panel can take the same key size.
 */
public class PreviewParams {
    public int visibleWidth;
    public int visibleHeight;
    public int visibleOffset;
}
