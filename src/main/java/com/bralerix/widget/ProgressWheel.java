/*
 * A ProgressBar in the platform's default spinner style that is always indeterminate, whether
 * built in code or inflated from XML.
 */
package com.bralerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate spinning progress indicator.
 */
public class ProgressWheel extends ProgressBar {

    public ProgressWheel(Context context) {
        // The one-argument path reaches the same style and indeterminate mode.
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
