/*
 * Plays a guide for one function emoji, given as a FunctionEmojiModel in the entering intent under
 * the "model" extra. onEnter must run before createView and onActivate, which read the model's
 * name and middleX. Once active, the board alternates two states, swapped by resetRunnable and the
 * scale animation's end listener: a static emoji image with the top text, and the emoji's GIF
 * sticker with the bottom text. Meanwhile a circle pulses, and a finger and an indicator are
 * placed at the emoji's tab using middleX. onPause stops the loop and both animations.
 */
package com.bralerix.inputmethod.keyboard.ui.board;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.board.base.BoardState;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.extra.PlayerEmojiHelper;
import com.bralerix.inputmethod.keyboard.ui.model.FunctionEmojiModel;

public class EmojiGuideBoard extends BoardState {

    private ImageView imageView;
    private ImageView topImageView;
    private ImageView gifView;
    private View indicatorView;
    private View fingerView;
    private View circleView;
    private TextView textTop;
    private TextView textBottom;
    private FunctionEmojiModel model;
    private ScaleAnimation scaleAnimation;
    private AlphaAnimation alphaAnimation;
    /**
     * Switches to the GIF state and starts the 3 s scale-up. Its end triggers animationListener,
     * which switches back and posts this runnable again after 1.5 s, so one full cycle lasts 4.5
     * s.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            imageView.setVisibility(View.INVISIBLE);
            textTop.setVisibility(View.INVISIBLE);
            gifView.setVisibility(View.VISIBLE);
            textBottom.setVisibility(View.VISIBLE);
            gifView.startAnimation(scaleAnimation);
        }
    };

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            imageView.setVisibility(View.VISIBLE);
            textTop.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.INVISIBLE);
            textBottom.setVisibility(View.INVISIBLE);
            rootView.postDelayed(resetRunnable, 1500);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardViewHelper.closeBoard(PanelType.BOARD_GUIDE_FUNCTION_EMOJI);
        }
    };

    @Override
    public View createView(ViewGroup parent) {
        // Inflated without a parent, so the full-size LayoutParams are set by hand.
        rootView = View.inflate(parent.getContext(), R.layout.layout_module_guide_emoji, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        rootView.findViewById(R.id.menu_close).setOnClickListener(closeClickListener);

        imageView = (ImageView) rootView.findViewById(R.id.image_view);
        // The drawable is looked up at runtime by the model's name, so a drawable with exactly
        // that name must exist in this package for an image to show.
        imageView.setImageResource(rootView.getResources().getIdentifier(
                model.name, "drawable", rootView.getContext().getPackageName()));
        indicatorView = rootView.findViewById(R.id.indicator);
        topImageView = (ImageView) rootView.findViewById(R.id.iv_top);
        fingerView = rootView.findViewById(R.id.iv_finger);
        circleView = rootView.findViewById(R.id.iv_circle);
        gifView = (ImageView) rootView.findViewById(R.id.image_gif);
        textTop = (TextView) rootView.findViewById(R.id.text_1);
        textBottom = (TextView) rootView.findViewById(R.id.text_2);

        // Scales from 40% to full size around the view's centre.
        scaleAnimation = new ScaleAnimation(0.4F, 1.0F, 0.4F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(3000);
        scaleAnimation.setAnimationListener(animationListener);

        String stickerName = PlayerEmojiHelper.getStickerFileName(model.name);
        Glide.with(rootView.getContext()).load("file:///android_asset/" + stickerName).asGif().into(gifView);
        return rootView;
    }

    @Override
    public void onEnter(Intent intent) {
        super.onEnter(intent);
        // A null intent leaves model as it was.
        if (intent != null) {
            model = intent.getParcelableExtra("model");
        }
    }

    @Override
    public boolean isViewShown() {
        return rootView.isShown();
    }

    @Override
    public void onActivate() {
        super.onActivate();
        updateLayout();
        // The first GIF cycle starts 1.5 s after activation.
        rootView.postDelayed(resetRunnable, 1500);
        // A new AlphaAnimation is made on each activation; it fades between 0.2 and 0.9 over 1 s,
        // reversing without end until onPause cancels it.
        alphaAnimation = new AlphaAnimation(0.2F, 0.9F);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        circleView.startAnimation(alphaAnimation);
    }

    private void updateLayout() {
        topImageView.setImageResource(rootView.getResources().getIdentifier(model.name, "drawable", rootView.getContext().getPackageName()));
        int tabHeight = rootView.getResources().getDimensionPixelSize(R.dimen.function_menu_switch_height);
        int middleX = model.middleX;
        RelativeLayout.LayoutParams indicatorParam = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        // Offsets the indicator by half the tab-bar height: with middleX 300 and tabHeight 96,
        // leftMargin is 300 − 48 = 252.
        indicatorParam.leftMargin = middleX - (int) (tabHeight / 2.0f);
        RelativeLayout.LayoutParams fingerParams = (RelativeLayout.LayoutParams) fingerView.getLayoutParams();
        int fingerWidth = rootView.getResources().getDimensionPixelSize(R.dimen.function_emoji_guide_finger_width);
        // The finger sits 0.8 of the tab height down and a quarter of its width left of middleX;
        // with tabHeight 96 and fingerWidth 80 that gives topMargin 76 (76.8 truncated) and
        // leftMargin 280.
        fingerParams.topMargin = (int) (tabHeight * 0.8f);
        fingerParams.leftMargin = middleX - (int) (fingerWidth / 4.0f);
        // Setting the params back requests a new layout pass, so the changed margins take effect.
        fingerView.setLayoutParams(fingerParams);
        indicatorView.setLayoutParams(indicatorParam);
    }

    @Override
    public void onPause() {
        super.onPause();
        scaleAnimation.cancel();
        // Removing the pending callback is what breaks the GIF/image loop. It follows the cancel,
        // whose end listener posts the callback again.
        rootView.removeCallbacks(resetRunnable);
        // clearAnimation detaches the cancelled animations from their views.
        gifView.clearAnimation();
        alphaAnimation.cancel();
        circleView.clearAnimation();
    }
}
