/*
 * Lets a flag swallow every touch of an expandable list: while touchable is false,
 * dispatchTouchEvent reports the event as unhandled and never passes it on.
 */
package com.bralerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose touches can be switched off, e.g. while a row animates.
 */
public class TouchableExpandListView extends ExpandableListView {

    private boolean touchable = true;

    public TouchableExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Under the usual Android dispatch rules, a gesture whose ACTION_DOWN was refused is not
        // delivered here afterwards. Setting touchable back to true therefore takes effect from
        // the next touch.
        return touchable && super.dispatchTouchEvent(ev);
    }
}
