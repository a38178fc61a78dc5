/*
 * Builds a white-on-primary-colour TextView at run time and pins it to the top of the given
 * container. The view's id is also the marker that the tip is already present. The tip's own click
 * listener detaches it, so no other code needs to keep a reference to it.
 */
package com.bralerix.inputmethod.keyboard.tips;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordara.keyboard.theme.realmadridcf.R;

/**
 * A one-line tip at the top of the keyboard container promoting the emoji app; a tap dismisses
 * it. Shown at most once per container.
 */
public final class EmojiAppTip {

    private EmojiAppTip() {
    }

    public static void show(ViewGroup container) {
        // A null container is ignored, and a child that already has the tip id means the tip is
        // showing, so a second call adds nothing.
        if (container == null || container.findViewById(R.id.emoji_app_tip) != null) {
            return;
        }
        Context context = container.getContext();
        final TextView tip = new TextView(context);
        tip.setId(R.id.emoji_app_tip);
        tip.setText(R.string.emoji_app_tip);
        tip.setGravity(Gravity.CENTER);
        tip.setBackgroundResource(R.color.primary_color);
        tip.setTextColor(Color.WHITE);
        // This is 8 dp in pixels. At a density of 2.0 it gives 16 px, and fractional results are
        // truncated toward zero.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding, padding, padding);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is looked up at click time, so the tip is removed from whichever
                // container holds it.
                ViewGroup parent = (ViewGroup) tip.getParent();
                if (parent != null) {
                    parent.removeView(tip);
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(tip, params);
    }
}
