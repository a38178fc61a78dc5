package com.bralerix.inputmethod.keyboard.internal;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import com.bralerix.inputmethod.keyboard.PointerTracker;
import com.nordara.inputmethod.InputPointers;

/**
 * The gesture trail: the path of a swipe, narrowing from its head to its tail, faded out after the
 * finger lifts. Drawn only while the trail setting is on.
 */
public class PanelAnimator extends PlacerPreview {
    /** MainKeyboardView indexes. */
    private static final int TRAIL_COLOR = 42;
    private static final int FADEOUT_START_DELAY = 43;
    private static final int FADEOUT_DURATION = 44;
    private static final int UPDATE_INTERVAL = 45;
    private static final int START_WIDTH = 46;
    private static final int END_WIDTH = 47;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final int fadeoutStartDelay;
    private final int fadeoutDuration;
    private final int updateInterval;
    private final float startWidth;
    private final float endWidth;
    private int[] xs = new int[0];
    private int[] ys = new int[0];
    private int size;
    /** When the finger lifted, or 0 while the swipe goes on. */
    private long finishedAt;

    public PanelAnimator(PreviewPlacerView placer, TypedArray mainKeyboardViewAttr) {
        super(placer);
        color = mainKeyboardViewAttr.getColor(TRAIL_COLOR, 0xFFFEBE10);
        fadeoutStartDelay = mainKeyboardViewAttr.getInt(FADEOUT_START_DELAY, 100);
        fadeoutDuration = Math.max(1, mainKeyboardViewAttr.getInt(FADEOUT_DURATION, 400));
        updateInterval = Math.max(1, mainKeyboardViewAttr.getInt(UPDATE_INTERVAL, 20));
        startWidth = mainKeyboardViewAttr.getDimension(START_WIDTH, 24f);
        endWidth = mainKeyboardViewAttr.getDimension(END_WIDTH, 6f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void setPreviewPosition(PointerTracker tracker) {
        if (!PointerTracker.isGestureTrailEnabled()) {
            return;
        }
        InputPointers points = tracker.getGesturePoints();
        size = points.getSize();
        xs = points.getXCoordinates().clone();
        ys = points.getYCoordinates().clone();
        finishedAt = tracker.isInGesture() ? 0 : SystemClock.uptimeMillis();
        placer.invalidate();
    }

    @Override
    public void dismissPreview() {
        size = 0;
        super.dismissPreview();
    }

    @Override
    public void drawPreview(Canvas canvas) {
        if (size < 2) {
            return;
        }
        int alpha = 255;
        if (finishedAt != 0) {
            long fading = SystemClock.uptimeMillis() - finishedAt - fadeoutStartDelay;
            if (fading >= fadeoutDuration) {
                size = 0;
                return;
            }
            if (fading > 0) {
                alpha = (int) (255 * (fadeoutDuration - fading) / fadeoutDuration);
            }
            placer.postInvalidateDelayed(updateInterval);
        }
        paint.setColor(color);
        paint.setAlpha(alpha * android.graphics.Color.alpha(color) / 255);
        for (int i = 1; i < size; i++) {
            // Wide at the head (the newest point), narrow at the tail.
            paint.setStrokeWidth(endWidth + (startWidth - endWidth) * i / (size - 1));
            canvas.drawLine(originX + xs[i - 1], originY + ys[i - 1], originX + xs[i],
                    originY + ys[i], paint);
        }
    }
}
