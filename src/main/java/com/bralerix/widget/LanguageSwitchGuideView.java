/*
 * A full-width hint banner built in code. A tap stores the pref and removes the banner from its
 * parent. The static isShowing flag follows window attachment, so code that adds the guide can
 * check it before adding another.
 */
package com.bralerix.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerix.utils.PrefUtils;
import com.nordara.keyboard.theme.realmadridcf.R;

/**
 * The one-time hint over the keyboard that the language key or a long press on space switches the
 * language. A tap closes it for good (pref language_switch_guide_showed).
 */
public class LanguageSwitchGuideView extends TextView {
    /**
     * Written only here, on tap.
     */
    private static final String PREF_SHOWED = "language_switch_guide_showed";

    /** A guide is on screen; a second one is not added. */
    public static boolean isShowing;

    public LanguageSwitchGuideView(Context context) {
        super(context);
        setText(R.string.language_switch_guide);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF0B1F3A);
        setBackgroundColor(context.getResources().getColor(R.color.kb_guide_background));
        // Turns 12 dp into pixels with the screen density, truncated.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // At the container's top, over the keyboard: no bottom rule, which would stretch the
        // wrap_content container to the window's height.
        setLayoutParams(params);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before removal, so the guide counts as seen even if it has no parent.
                PrefUtils.putBoolean(getContext(), PREF_SHOWED, true);
                // Removal from an attached parent triggers onDetachedFromWindow, which clears
                // isShowing.
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(LanguageSwitchGuideView.this);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Static, so one flag is shared by every instance.
        isShowing = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared however the view leaves the window: by tap, or by removal of it or a parent.
        isShowing = false;
        super.onDetachedFromWindow();
    }
}
