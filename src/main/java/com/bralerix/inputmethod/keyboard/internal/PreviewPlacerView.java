package com.bralerix.inputmethod.keyboard.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay over the window's content that holds the key previews and long-press panels as
 * children and draws the gesture trail and the sliding key preview. Children are placed (by their
 * margins) in window coordinates, wherever the overlay itself lies in the window.
 */
public class PreviewPlacerView extends RelativeLayout {
    private final List<PlacerPreview> previews = new ArrayList<>();
    private final int[] keyboardOrigin = new int[2];
    private final int[] ownOrigin = new int[2];

    public PreviewPlacerView(Context context, AttributeSet attrs) {
        super(context);
        setWillNotDraw(false);
        setClipChildren(false);
    }

    public void addPreview(PlacerPreview preview) {
        if (!previews.contains(preview)) {
            previews.add(preview);
        }
    }

    /** Where the keyboard view is in the window, and its size. */
    public void setKeyboardViewGeometry(int[] originInWindow, int width, int height) {
        keyboardOrigin[0] = originInWindow[0];
        keyboardOrigin[1] = originInWindow[1];
        updateOrigins();
    }

    private void updateOrigins() {
        getLocationInWindow(ownOrigin);
        for (PlacerPreview preview : previews) {
            preview.setOrigin(keyboardOrigin[0] - ownOrigin[0], keyboardOrigin[1] - ownOrigin[1]);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateOrigins();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(-ownOrigin[0]);
            getChildAt(i).offsetTopAndBottom(-ownOrigin[1]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (PlacerPreview preview : previews) {
            preview.drawPreview(canvas);
        }
    }
}
