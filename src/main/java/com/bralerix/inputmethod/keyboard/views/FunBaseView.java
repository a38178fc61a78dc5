/*
 * Gives subclasses one hook, initViews, which runs after inflation when children can be found by
 * id, plus empty onShow and onHide hooks for the host to call. The context passed to the
 * constructor is kept as host.
 */
package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the online fun views (inflated from a layout whose root is the view): finds its
 * children once inflated and is shown and hidden by its host.
 */
public abstract class FunBaseView extends FrameLayout {

    /** The context hosting the view: the keyboard or MessageShareActivity. */
    protected Context host;
    protected int currentPosition = 0;
    protected int viewWidth;

    public FunBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        host = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    protected void initViews() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public abstract void setTabLabelColor(int color);
}
