package com.bralerix.inputmethod.keyboard.internal;

import android.graphics.Canvas;

import com.bralerix.inputmethod.keyboard.PointerTracker;

/**
 * Something PreviewPlacerView draws over the keyboard from a pointer tracker's position.
 */
public abstract class PlacerPreview {
    protected final PreviewPlacerView placer;
    /** The keyboard view's origin in the placer's coordinates. */
    protected int originX;
    protected int originY;

    protected PlacerPreview(PreviewPlacerView placer) {
        this.placer = placer;
    }

    void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public abstract void setPreviewPosition(PointerTracker tracker);

    public abstract void drawPreview(Canvas canvas);

    public void dismissPreview() {
        placer.invalidate();
    }
}
