/*
 * FrameLayout that passes dismiss and selection requests on to one PopListener; with no listener
 * set, both calls do nothing.
 */
package com.bralerix.inputmethod.keyboard.ui.option.pop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PopViewGroup extends FrameLayout {
    private PopListener listener;

    public PopViewGroup(Context context) {
        this(context, null);
    }

    public PopViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void dismiss(){
        if(listener != null){
            listener.onDismiss();
        }
    }

    public void notifySelect(String type) {
        if (listener != null) {
            listener.onSelect(type);
        }
    }

    /**
     * A later call replaces the earlier listener, and passing null turns forwarding off.
     */
    public void setPopListener(PopListener popListener) {
        listener = popListener;
    }

    public interface PopListener {
        void onDismiss();
        void onSelect(String type);
    }
}
