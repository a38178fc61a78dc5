package com.bralerix.inputmethod.keyboard;

import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns view-relative touch points into keyboard coordinates by adding the origin set in
 * setKeyboard, then finds the nearest key.
 */
public class KeyboardMetrics {
    private KeyboardLayout keyboard;
    private int originX;
    private int originY;
    private final int squaredHorizontalSlop;
    private final int squaredVerticalSlop;
    private Map<String, Integer> indexCache = new HashMap<>();

    public KeyboardMetrics(float touchSlop) {
        this(touchSlop,touchSlop);
    }

    public KeyboardMetrics(float horizontalSlop, float verticalSlop) {
        // Slops are stored squared, and the cast truncates: a slop of 2.5 gives 6.25, stored as 6.
        this.squaredHorizontalSlop = (int)(horizontalSlop * horizontalSlop);
        this.squaredVerticalSlop = (int)(verticalSlop * verticalSlop);
    }

    public int toAbsoluteX(int x) {
        return this.originX + x;
    }

    public int getSquaredSlop(boolean isVertical) {
        return isVertical?squaredVerticalSlop:squaredHorizontalSlop;
    }

    public KeyboardLayout getKeyboard() {
        if(this.keyboard == null) {
            throw new IllegalStateException("keyboard isn\'t set");
        } else {
            return this.keyboard;
        }
    }

    /**
     * Reads the keyboard field directly, so calling before setKeyboard throws NullPointerException
     * rather than the getKeyboard error. Returns null when no nearby key contains the point,
     * otherwise a new BaseKeyItem built from the match.
     */
    public BaseKeyItem findNearestKey(int x, int y, boolean analyseEdge, boolean onKeysOnly) {
        x = this.toAbsoluteX(x);
        y = this.toAbsoluteY(y);
        BaseKeyItem nearestKey = null;
        int nearestDist = Integer.MAX_VALUE;
        int dist;
        BaseKeyItem[] nearbyKeys = this.keyboard.getNearestKeys(x, y);
        int keyCount = nearbyKeys.length;

        for(int index = 0; index < keyCount; ++index) {
            BaseKeyItem key = nearbyKeys[index];
            if(key.isOnKey(x, y)) {
                dist = key.distanceTo(x, y);
                // on equal distance the key with the larger code wins
                if(dist <= nearestDist && (nearestKey == null || dist < nearestDist || key.getCode() > nearestKey.getCode())) {
                    nearestKey = key;
                    nearestDist = dist;
                }
            }
        }

        return nearestKey != null ? new BaseKeyItem(nearestKey) : null;
    }

    public void setKeyboard(KeyboardLayout keyboard, float keyLeft, float keyTop) {
        if(keyboard == null) {
            throw new NullPointerException();
        } else {
            // The cast truncates toward zero, so 10.7 becomes 10.
            this.originX = (int)keyLeft;
            this.originY = (int)keyTop;
            this.keyboard = keyboard;
        }
    }

    public int toAbsoluteY(int y) {
        return this.originY + y;
    }

    /**
     * Always false here.
     */
    public boolean isProximityEnabled() {
        return false;
    }


}
