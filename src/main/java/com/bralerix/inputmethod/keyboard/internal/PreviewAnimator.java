package com.bralerix.inputmethod.keyboard.internal;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bralerix.inputmethod.keyboard.PointerTracker;

/**
 * The sliding key input preview: while a finger slides from shift or the symbols key onto other
 * keys, a line from where it went down to where it is.
 */
public class PreviewAnimator extends PlacerPreview {
    /** MainKeyboardView indexes. */
    private static final int SLIDING_PREVIEW_COLOR = 57;
    private static final int SLIDING_PREVIEW_WIDTH = 58;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showing;
    private int startX;
    private int startY;
    private int endX;
    private int endY;

    public PreviewAnimator(PreviewPlacerView placer, TypedArray mainKeyboardViewAttr) {
        super(placer);
        paint.setColor(mainKeyboardViewAttr.getColor(SLIDING_PREVIEW_COLOR, 0x8000529F));
        paint.setStrokeWidth(mainKeyboardViewAttr.getDimension(SLIDING_PREVIEW_WIDTH, 12f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setPreviewPosition(PointerTracker tracker) {
        if (!tracker.isInSlidingKeyInput()) {
            return;
        }
        int[] last = new int[2];
        tracker.getLastCoordinates(last);
        startX = tracker.getDownX();
        startY = tracker.getDownY();
        endX = last[0];
        endY = last[1];
        showing = true;
        placer.invalidate();
    }

    @Override
    public void dismissPreview() {
        showing = false;
        super.dismissPreview();
    }

    @Override
    public void drawPreview(Canvas canvas) {
        if (showing) {
            canvas.drawLine(originX + startX, originY + startY, originX + endX, originY + endY,
                    paint);
        }
    }
}
