/*
 * Builds the fun content board: a FunContainerView that fills the space above a fixed-height
 * FunBottomView bar holding the default fun models. The container's lifecycle follows the board's:
 * onActivate resumes it, onPause pauses it and onClose releases it. Each of these steps is skipped
 * while createView has not yet made the container. selectEmojiTab switches the container to emoji
 * content and posts an event for subscribers.
 */
package com.bralerix.inputmethod.keyboard.ui.board;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.performance.PerformanceInfo;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.config.AppConstants;
import com.bralerix.inputmethod.keyboard.session.EditorInfoHolder;
import com.bralerix.inputmethod.keyboard.tips.EmojiAppTip;
import com.bralerix.inputmethod.keyboard.ui.board.base.BoardState;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.extra.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunModel;
import com.bralerix.inputmethod.keyboard.ui.view.emoji.FunBottomView;
import com.bralerix.inputmethod.keyboard.ui.view.emoji.FunContainerLayout;
import com.bralerix.inputmethod.keyboard.ui.view.emoji.FunContainerView;
import com.bralerix.utils.PackageUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Fun board with the fun content container and its bottom bar.
 */
public class FunEmojiBoard extends BoardState {

    private FunContainerView container;
    private FunBottomView bottomView;

    @Override
    public View createView(ViewGroup parent) {
        Context context = KeyboardViewHelper.getContext();
        FrameLayout.LayoutParams containerParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FunContainerLayout containerLayout = new FunContainerLayout(context);
        // The layout's own params are FrameLayout ones, while the children added below use
        // RelativeLayout rules.
        containerLayout.setLayoutParams(containerParam);

        bottomView = new FunBottomView(parent.getContext());
        // The id is required because the container's ABOVE rule refers to R.id.bottom_view.
        bottomView.setId(R.id.bottom_view);

        // A fixed bar height from a dimension resource, pinned to the bottom of the layout.
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getResources().getDimensionPixelOffset(R.dimen.emoji_bottom_bar_height));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottomView.setLayoutParams(bottomParams);
        bottomView.setFunModels(FunViewFactory.getDefaultFunModels());
        containerLayout.addView(bottomView);

        container = new FunContainerView(parent.getContext());
        container.setVisibility(View.VISIBLE);
        container.setId(R.id.container_view);
        container.setBackgroundResource(R.color.whats_app_background_primary_color);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_view);
        container.setLayoutParams(layoutParams);

        containerLayout.addView(container);
        container.selectDefault();
        return containerLayout;
    }

    @Override
    public void onEnter(Intent intent) {
        // Only records the emoji start mark in PerformanceInfo; the view itself is built in
        // createView.
        PerformanceInfo.getInstance().markEmojiStart();
    }

    @Override
    public boolean isViewShown() {
        // Reports not shown until createView has made the container.
        return container != null && container.isShown();
    }

    @Override
    public InstanceMode getInstanceType() {
        return InstanceMode.SINGLEINSTANCE;
    }

    @Override
    public void onActivate() {
        if (container != null) {
            container.onResume();
        }

        // Shows the EmojiAppTip over the keyboard container only when PackageUtils.checkPackage
        // passes for the current editor, the package name and the promotion key; the check runs on
        // every activation.
        if (PackageUtils.checkPackage(EditorInfoHolder.getInstance().getCurrentEditorInfo(), IMEApplication.getInstance(), "com.emoji.ikeyboard.emoji.emojione", AppConstants.PROMOTION_KEY)) {
            EmojiAppTip.show(KeyboardViewHelper.getKeyboardContainer());
        }
    }

    @Override
    public void onPause() {
        if (container != null) {
            container.onPause();
        }
    }

    @Override
    public void onClose() {
        if (container != null) {
            container.release();
        }
    }

    /**
     * Unlike the lifecycle methods, this does not check container for null, so createView must
     * have run first.
     */
    public void selectEmojiTab() {
        container.switchType(FunModel.FunType.FUN_TYPE_EMOJI);
        // The event carries the emoji type for subscribers of FUN_BOTTOM_CHECK_SELECT.
        EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUN_BOTTOM_CHECK_SELECT, FunModel.FunType.FUN_TYPE_EMOJI));
    }
}
