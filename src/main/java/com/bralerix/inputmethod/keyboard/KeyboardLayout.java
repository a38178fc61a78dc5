/*
 * Holds one built keyboard: an Id, the key array and gaps fixed at construction, and an occupied
 * size that starts at the base size but stays writable. The most common key width and height are
 * found once from the keys; that width, with the occupied width at first request, builds the
 * ProximityInfo, which is then kept. Lookups by code or by point scan the whole key array.
 */
package com.bralerix.inputmethod.keyboard;

import android.graphics.Point;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;

import java.util.List;
import java.util.Locale;

/**
 * A built keyboard: its keys with their positions, the gaps between them and the size they take.
 * KeyboardRefresher builds one per layout (alphabet, shifted, symbols ...), MoreKeysLayoutBuilder one
 * per long-press panel.
 */
public class KeyboardLayout {

    /** Which keyboard this is. elementId: 0 alphabet, 1 manual shifted, 2 auto shifted, 3 shift
     * locked, 4 shift-lock shifted, 6/7 a key's own layout (unshifted/shifted), 16 symbols, 17
     * shifted symbols, 49 more symbols (number grid), -1 a more-keys panel. */
    public static class Id {
        public final Locale locale;
        public final int elementId;

        public Id(Locale locale, int elementId) {
            this.locale = locale;
            this.elementId = elementId;
        }

        public boolean isAlphabet() {
            // Every id below 16 passes, -1 included.
            return elementId < 16;
        }

        public boolean isShifted() {
            // && binds tighter than ||, so this is ids 1 to 4, or 7.
            return elementId >= 1 && elementId <= 4 || elementId == 7;
        }
    }

    public final Id id;
    public final KeyDrawParams iconsSet;
    /** Horizontal (x) and vertical (y) gap between keys. */
    public final Point keyGap;
    public int occupiedWidth;
    public int occupiedHeight;
    /** The size the keys were laid out in; a panel may be stretched to occupiedWidth/Height. */
    public final int baseWidth;
    public final int baseHeight;
    public final int mostCommonKeyWidth;
    public final int mostCommonKeyHeight;

    private final BaseKeyItem[] keys;
    private ProximityInfo proximityInfo;

    public KeyboardLayout(Id id, KeyDrawParams iconsSet, Point keyGap, int width, int height,
                          List<BaseKeyItem> keys) {
        this.id = id;
        this.iconsSet = iconsSet;
        this.keyGap = keyGap;
        this.occupiedWidth = width;
        this.occupiedHeight = height;
        this.baseWidth = width;
        this.baseHeight = height;
        this.keys = keys.toArray(new BaseKeyItem[keys.size()]);
        this.mostCommonKeyWidth = mostCommon(true);
        this.mostCommonKeyHeight = mostCommon(false);
    }

    /**
     * For each key, counts how many keys share its width (or height) and keeps the value with the
     * highest count; ties go to the value met first because the count must be strictly higher.
     * Widths 100, 150, 100, 150 give 100; no keys give 0. The double loop is quadratic in the
     * number of keys.
     */
    private int mostCommon(boolean widths) {
        int best = 0;
        int bestCount = 0;
        for (BaseKeyItem key : keys) {
            int value = widths ? key.getWidth() : key.getHeight();
            int count = 0;
            for (BaseKeyItem other : keys) {
                if ((widths ? other.getWidth() : other.getHeight()) == value) {
                    count++;
                }
            }
            if (count > bestCount) {
                best = value;
                bestCount = count;
            }
        }
        return best;
    }

    public BaseKeyItem[] getKeys() {
        // The internal array itself, not a copy.
        return keys;
    }

    /** The first key with this code, or null. */
    public BaseKeyItem getKey(int code) {
        for (BaseKeyItem key : keys) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }

    /** The candidates for a point: all keys (few enough); KeyboardMetrics keeps those under it. */
    public BaseKeyItem[] getNearestKeys(int x, int y) {
        return keys;
    }

    public void setTypingState(boolean typing) {
    }

    /** The key geometry the suggestion engine uses to weigh nearby keys, built on first use. */
    public ProximityInfo getProximityInfo() {
        if (proximityInfo == null) {
            // Uses occupiedWidth as it is now; later changes to it don't rebuild the kept info.
            proximityInfo = new ProximityInfo(occupiedWidth, mostCommonKeyWidth, keys);
        }
        return proximityInfo;
    }
}
