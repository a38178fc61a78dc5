/*
 * Shows the microphone image over a CircleDrawable background and switches both between a
 * listening look and an idle look. Level updates reach the drawable's pulse only while listening,
 * so activate must come before updateLevel has any effect.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.nordara.keyboard.theme.realmadridcf.R;

public class VoiceButton extends AppCompatImageView {
    protected boolean listening = false;

    /**
     * Created in setup and installed as the background, so tinting the background tints this
     * drawable.
     */
    protected CircleDrawable circleDrawable;

    public VoiceButton(Context context) {
        super(context);
        setup(context);
    }

    public VoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        circleDrawable = new CircleDrawable(
                context,
                context.getResources().getDimensionPixelOffset(R.dimen.voice_button_radius)
        );
        setBackground(circleDrawable);
    }

    public VoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public void activate() {
        listening = true;
        // The background filter reaches CircleDrawable.setColorFilter, which tints only its front
        // circle, so the pulsing ring keeps its own colour.
        getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        getBackground().setColorFilter(getContext().getResources().getColor(
                R.color.suggested_word_center_color_dolomite), PorterDuff.Mode.SRC_IN);
    }

    public void updateLevel(float level) {
        if (listening) {
            circleDrawable.startAnimation(level);
        }
    }

    public void deactivate() {
        listening = false;
        getDrawable().setColorFilter(getContext().getResources().getColor(R.color.text_color_disabled),
                PorterDuff.Mode.SRC_IN);
        getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }
}
