/*
 * Makes margin layout params that match a parent's type, and positions a view by writing its size
 * and its left and top margins. placeViewAt acts only on margin params, which is what
 * newLayoutParams produces.
 */
package com.android.inputmethod.latin.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Placing views at absolute positions inside a FrameLayout or RelativeLayout.
 */
public final class ViewLayoutUtils {
    private ViewLayoutUtils() {
    }

    /** Layout params of the parent's kind with the given size. */
    public static ViewGroup.MarginLayoutParams newLayoutParams(ViewGroup placer, int width, int height) {
        // FrameLayout is tested first, so a subclass of both kinds would get FrameLayout params.
        if (placer instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(width, height);
        } else if (placer instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(width, height);
        } else if (placer == null) {
            throw new NullPointerException("placer is null");
        } else {
            throw new IllegalArgumentException("placer is neither FrameLayout nor RelativeLayout: "
                    + placer.getClass().getName());
        }
    }

    /** Moves view to (x, y) with the given size through its margin layout params. */
    public static void placeViewAt(View view, int x, int y, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view with no params yet, or with plain LayoutParams, is left unchanged.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
            marginLayoutParams.width = width;
            marginLayoutParams.height = height;
            // Right and bottom margins are reset to 0, so only x and y offset the view.
            marginLayoutParams.setMargins(x, y, 0, 0);
            // Setting the params again makes the view request a new layout; changing the fields
            // alone would not.
            view.setLayoutParams(marginLayoutParams);
        }
    }
}
