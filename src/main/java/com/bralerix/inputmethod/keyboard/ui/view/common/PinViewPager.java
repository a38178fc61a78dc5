/*
 * ViewPager whose swiping can be turned off: while scrollEnabled is false, both touch callbacks
 * return false without reaching ViewPager, so drags neither change the page nor get consumed,
 * while setCurrentItem calls still change pages.
 */
package com.bralerix.inputmethod.keyboard.ui.view.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PinViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public PinViewPager(Context context) {
        this(context, null);
    }

    public PinViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    public void setScrollEnable(boolean enabled) {
        scrollEnabled = enabled;
    }
}
