/*
 * Looks up its four layer containers by id once inflation finishes and hands them out through
 * getters, so other code adds panels to a layer without searching the view tree. The getters
 * return null before onFinishInflate has run or when the layout has no view with that id. relayout
 * requests a new measure and layout pass and a redraw of the whole root.
 */
package com.bralerix.inputmethod.keyboard.ui.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nordara.keyboard.theme.realmadridcf.R;

/**
 * Root of the input view (layout kika_root_view). It holds the four panel layers: the extend
 * container above the keyboard, the keyboard container, and the float and pop containers laid
 * over the keyboard container.
 */
public class InputRootView extends RelativeLayout {

    private RelativeLayout keyboardContainer;
    private ViewGroup extendContainer;
    private RelativeLayout floatContainer;
    private ViewGroup popContainer;

    public InputRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The casts require the keyboard and float containers to be RelativeLayout in the layout;
        // any other type throws ClassCastException during inflation.
        keyboardContainer = (RelativeLayout) findViewById(R.id.keyboard_container);
        extendContainer = (ViewGroup) findViewById(R.id.extend_container);
        floatContainer = (RelativeLayout) findViewById(R.id.float_container);
        popContainer = (ViewGroup) findViewById(R.id.pop_container);
    }

    public RelativeLayout getKeyboardContainer() {
        return keyboardContainer;
    }

    public ViewGroup getExtendContainer() {
        return extendContainer;
    }

    public RelativeLayout getFloatContainer() {
        return floatContainer;
    }

    public ViewGroup getPopContainer() {
        return popContainer;
    }

    /** Lays the layers out again after a board changed its height. */
    public void relayout() {
        requestLayout();
        invalidate();
    }
}
