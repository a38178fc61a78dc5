/*
 * Converts a layout's keys into the geometry the suggestion engine searches, keeping only the keys
 * that type characters.
 */
package com.android.inputmethod.keyboard;

import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.nordara.inputmethod.keyboard.KeyboardGeometry;

/**
 * The key geometry of a keyboard layout for the suggestion engine: every key that types a
 * character, with its rectangle in keyboard pixels.
 */
public class ProximityInfo extends KeyboardGeometry {

    /** Registers the keys of a layout; keys with a code below 32 (function keys) are left out. */
    public ProximityInfo(int keyboardWidth, int mostCommonKeyWidth, BaseKeyItem[] keys) {
        super(keyboardWidth);
        // A null key array or null entries add nothing; the geometry still gets the keyboard width
        // and the key size.
        if (keys != null) {
            for (BaseKeyItem key : keys) {
                if (key != null && key.getCode() >= 32) {
                    addKey(key.getCode(), key.getX(), key.getY(), key.getWidth(), key.getHeight());
                }
            }
        }
        // Called even when no keys were added.
        setMostCommonKeySize(mostCommonKeyWidth);
    }
}
