/*
 * Shows one animated sticker GIF at the bottom of the keyboard, centred on an x position carried
 * by the model in the intent, and plays a 3 s grow-and-shake animation on it. onPrepare must run
 * before onCreateView, because onCreateView loads the asset named after model.name through Glide.
 * Each resume lays the view out again and restarts the animation from the beginning, and pause
 * cancels it. The animator is built once and reused.
 */
package com.bralerix.inputmethod.keyboard.ui.popup;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.extra.PlayerEmojiHelper;
import com.bralerix.inputmethod.keyboard.ui.model.FunctionEmojiModel;
import com.bralerix.inputmethod.keyboard.ui.panel.base.BoardState;

public class StickerPopup extends BoardState {
    private Intent intent;
    private FunctionEmojiModel model;
    private ImageView imageView;
    private ObjectAnimator animator;

    @Override
    public View onCreateView(ViewGroup parent) {
        View contentView = View.inflate(parent.getContext(), R.layout.layout_module_function_emoji, null);
        // Fills BoardState's view field, which isShowing and layoutSticker read.
        view = contentView;
        imageView = (ImageView) contentView.findViewById(R.id.image_view);
        Glide.with(contentView.getContext())
                .load("file:///android_asset/" + PlayerEmojiHelper.getStickerFileName(model.name))
                .asGif()
                .into(imageView);
        return contentView;
    }

    @Override
    public void onPrepare(Intent intent) {
        super.onPrepare(intent);
        this.intent = intent;
        if (this.intent != null) {
            // A null intent leaves model unchanged, so it keeps the one from an earlier intent, or
            // null if none came before.
            model = this.intent.getParcelableExtra("model");
        }
    }

    @Override
    public boolean isShowing() {
        return view.isShown();
    }

    @Override
    public void onResume() {
        super.onResume();
        layoutSticker();
        startAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (animator != null) {
            animator.cancel();
        }
    }

    private void layoutSticker() {
        // The cast requires the parent to supply RelativeLayout params, which ALIGN_PARENT_BOTTOM
        // needs.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        Resources res = view.getContext().getResources();
        int size = res.getDimensionPixelSize(R.dimen.function_menu_sticker_size);
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // layout ImageView
        // 1. set pivot to {center, bottom}
        imageView.setPivotX(size / 2f);
        imageView.setPivotY(size);
        // 2. center horizontally on the model's middle x.
        layoutParams.leftMargin = (int)(model.middleX - size / 2f);
        view.setLayoutParams(layoutParams);
    }

    private void startAnimation() {
        if (animator == null) {
            // Scale rises from 0.2 to 2 times the view size: +0.2 per tenth of the run up to 1.8
            // at 0.8, then +0.1 per tenth, so growth slows over the last fifth.
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                    Keyframe.ofFloat(0f, 0.2f),
                    Keyframe.ofFloat(0.1f, 0.4f),
                    Keyframe.ofFloat(0.2f, 0.6f),
                    Keyframe.ofFloat(0.3f, 0.8f),
                    Keyframe.ofFloat(0.4f, 1f),
                    Keyframe.ofFloat(0.5f, 1.2f),
                    Keyframe.ofFloat(0.6f, 1.4f),
                    Keyframe.ofFloat(0.7f, 1.6f),
                    Keyframe.ofFloat(0.8f, 1.8f),
                    Keyframe.ofFloat(0.9f, 1.9f),
                    Keyframe.ofFloat(1f, 2f));
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                    Keyframe.ofFloat(0f, 0.2f),
                    Keyframe.ofFloat(0.1f, 0.4f),
                    Keyframe.ofFloat(0.2f, 0.6f),
                    Keyframe.ofFloat(0.3f, 0.8f),
                    Keyframe.ofFloat(0.4f, 1f),
                    Keyframe.ofFloat(0.5f, 1.2f),
                    Keyframe.ofFloat(0.6f, 1.4f),
                    Keyframe.ofFloat(0.7f, 1.6f),
                    Keyframe.ofFloat(0.8f, 1.8f),
                    Keyframe.ofFloat(0.9f, 1.9f),
                    Keyframe.ofFloat(1f, 2f));
            // Rotation step in degrees. The shake swings ±3° up to 0.4 and ±6° up to 0.8, then ±9°
            // from 0.85, with keyframes every 0.0125 (37.5 ms of the 3 s run) from 0.9, and ends
            // at 0°.
            float step = 3f;
            PropertyValuesHolder rotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                    Keyframe.ofFloat(0f, 0),
                    Keyframe.ofFloat(0.1f, (float)  1 * step),
                    Keyframe.ofFloat(0.2f, (float) -1 * step),
                    Keyframe.ofFloat(0.3f, (float)  1 * step),
                    Keyframe.ofFloat(0.4f, (float) -1 * step),
                    Keyframe.ofFloat(0.5f, (float)  2 * step),
                    Keyframe.ofFloat(0.6f, (float) -2 * step),
                    Keyframe.ofFloat(0.7f, (float)  2 * step),
                    Keyframe.ofFloat(0.75f, (float)-2 * step),
                    Keyframe.ofFloat(0.8f, (float)  2 * step),
                    Keyframe.ofFloat(0.85f, (float)-3 * step),
                    Keyframe.ofFloat(0.9f, (float)  3 * step),
                    Keyframe.ofFloat(0.9125f, (float)-3 * step),
                    Keyframe.ofFloat(0.925f, (float) 3 * step),
                    Keyframe.ofFloat(0.9375f, (float)-3 * step),
                    Keyframe.ofFloat(0.95f, (float)  3 * step),
                    Keyframe.ofFloat(0.9625f, (float)-3 * step),
                    Keyframe.ofFloat(0.975f, (float) 3 * step),
                    Keyframe.ofFloat(0.9875f,(float)-3 * step),
                    Keyframe.ofFloat(1f, 0));
            // Scale X, scale Y and rotation run together on the image over 3000 ms; the animator
            // is kept so onPause can cancel it and later resumes can restart it.
            animator = ObjectAnimator
                    .ofPropertyValuesHolder(imageView, scaleX, scaleY, rotate)
                    .setDuration(3000);
        }
        animator.start();
    }
}
