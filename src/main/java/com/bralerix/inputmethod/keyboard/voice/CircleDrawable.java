/*
 * Draws a filled disc centred in its bounds, with a second disc of another colour behind it whose
 * radius grows and shrinks, so a ring pulses around the button. Callers pass level values to
 * startAnimation. On every third call it starts an ObjectAnimator that drives progress up to a
 * peak and back to zero through setProgress. Each change invalidates the drawable, so draw
 * repaints with the new ring width.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.nordara.keyboard.theme.realmadridcf.R;

public class CircleDrawable extends Drawable {

    protected static final int DURATION = 300;

    protected static final int RATIO = 1;

    protected static final int MAX_COUNT = 3;

    /**
     * Extra radius of the back circle in pixels, which is the visible ring width; setProgress
     * keeps it within maxProgress.
     */
    protected float progress = 0;

    protected Paint paint;

    protected Paint paintAnim;

    protected Rect rect;

    protected ObjectAnimator strokeAnimator;

    protected Interpolator interpolator = new AccelerateInterpolator();

    /**
     * Counts startAnimation calls since the last animation, so only every MAX_COUNT-th level
     * update starts one.
     */
    protected int count = 0;

    protected int radius;

    protected final int maxProgress;

    protected final int base;

    public CircleDrawable(Context context, int radius) {
        this.radius = radius;
        paint = new Paint();
        paint.setAntiAlias(true);
        maxProgress = context.getResources().getDimensionPixelOffset(R.dimen.max_progress_width);
        base = context.getResources().getDimensionPixelOffset(R.dimen.progress_base);

        paintAnim = new Paint();
        paintAnim.setColor(
                context.getResources().getColor(R.color.suggested_word_center_color_graphite));
        paintAnim.setAntiAlias(true);
    }

    protected void animation(float max) {
        // The "progress" property resolves to getProgress/setProgress by reflection, and the 0,
        // max, 0 keyframes make the ring swell and then shrink back to nothing within DURATION
        // milliseconds.
        strokeAnimator = ObjectAnimator.ofFloat(this, "progress", 0, max, 0);
        strokeAnimator.setInterpolator(interpolator);
        strokeAnimator.setDuration(DURATION);
        strokeAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        rect = canvas.getClipBounds();
        int centerX = (rect.left + rect.right) / 2;
        int centerY = (rect.top + rect.bottom) / 2;
        // Drawn first so that the smaller front circle covers its centre, leaving only a ring as
        // wide as progress.
        canvas.drawCircle(
                centerX,
                centerY,
                (radius - base - maxProgress + progress),
                paintAnim
        );
        canvas.drawCircle(
                centerX,
                centerY,
                (radius - base - maxProgress),
                paint
        );
    }

    public void finishAnimation() {
        animation(0);
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    public void setProgress(float progress) {
        // Any magnitude above maxProgress becomes positive maxProgress: with maxProgress 20, both
        // 25 and -25 become 20.
        if (Math.abs(progress) > maxProgress) {
            this.progress = maxProgress;
        } else {
            this.progress = progress;
        }
        invalidateSelf();
    }

    public void startAnimation(float max) {
        if (max < 0) {
            return;
        }
        count++;
        if (count >= MAX_COUNT) {
            count = 0;
            // The peak grows linearly with the level: base 4, maxProgress 20 and level 5 give 4 +
            // 20 * 5 / 10 = 14; setProgress clamps any peak above maxProgress.
            animation(base + maxProgress * max / 10);
        }
    }
}
