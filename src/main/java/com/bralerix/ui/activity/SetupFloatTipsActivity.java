/*
 * Shows a short overlay of setup tips, then closes itself. onCreate picks a right-to-left or
 * left-to-right layout, fills the texts with the short IME name, slides the privacy tip in and
 * starts a frame animation. It makes the window ignore touches, so input goes to whatever lies
 * behind. A handler posts finishRunnable to finish the activity five seconds later.
 */
package com.bralerix.ui.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.LayoutDirectionUtils;
import com.nordara.keyboard.theme.realmadridcf.R;

/**
 * Floating tips for setup screen
 */
public class SetupFloatTipsActivity extends Activity {

    private Handler handler = new Handler();

    /**
     * Posted once from onCreate; running it ends the overlay.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen by the default locale's direction, not by the view's.
        if (LayoutDirectionUtils.isDefaultLocaleRtl()) {
            setContentView(R.layout.setup_settings_tips_rtl);
        } else {
            setContentView(R.layout.setup_settings_tips);
        }
        findViewById(R.id.enable_container).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.enable_text)).setText(getString(R.string.english_ime_name_short));
        ((TextView) findViewById(R.id.privacy_text)).setText(getString(R.string.setup_wizard_privacy_tips,
                getString(R.string.english_ime_name_short)));
        // X moves from -1.0 of the view's own width (fully off to the left) to 0; Y stays at 0.
        // The tip therefore slides in from the left over the 1000 ms set below.
        TranslateAnimation animation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(1000L);
        findViewById(R.id.privacy_tips).startAnimation(animation);
        ImageView animationView = (ImageView) findViewById(R.id.step1_tips_input_container);
        ((AnimationDrawable) animationView.getDrawable()).start();
        // With FLAG_NOT_TOUCHABLE the overlay receives no touches, so the user can keep using the
        // screen underneath while the tips show.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // 5000 ms: the tips stay up for five seconds whatever the user does.
        handler.postDelayed(finishRunnable, 5000L);
    }
}
