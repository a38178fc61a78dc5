/*
 * Sizes a text view built in code so its height is width / ratio. setRatio re-requests layout, and
 * onMeasure forces that height whenever the width is bounded and the ratio is positive.
 */
package com.bralerix.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

/**
 * AppCompatTextView whose height follows its width: height = width / ratio; ratio 0 keeps the
 * normal size.
 */
public class RatioTextView extends AppCompatTextView {
    private float ratio;

    public RatioTextView(Context context) {
        super(context);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 480 with ratio 4 gives an exact height of 120, however many lines the
            // text would need.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
