/*
 * Option button holder that opens the option board when tapped and posts FUNCTION_SWITCH_EMPTY. It
 * plays a short rotation of its icon whenever a FUNCTION_ANIM_OPTION event arrives. It extends
 * BaseViewHolder directly, so the bound data is ignored and no EntryModel cast happens. It
 * registers with EventBus in onBind and unregisters in onUnbind.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OptionEntry extends BaseViewHolder {

    /**
     * Created once, on first use, and reused for every later rotation.
     */
    private RotateAnimation rotateAnimation;
    private ImageView iconView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            KeyboardViewHelper.openBoardSimple(PanelType.BOARD_OPTION);
            EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUNCTION_SWITCH_EMPTY));
        }
    };

    private void startRotation() {
        ensureAnimation();
        // Clearing first restarts the rotation from 45 degrees when events arrive while a previous
        // run is still playing.
        iconView.clearAnimation();
        iconView.startAnimation(rotateAnimation);
    }

    private void ensureAnimation() {
        if (rotateAnimation == null) {
            // Turns from 45 degrees back to 0 around the view's center, since both pivots are half
            // of the view's own size.
            rotateAnimation = new RotateAnimation(45.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300L);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            // Keeps the final 0 degree angle after the 300 ms run ends, so the icon does not snap
            // back to its untransformed state.
            rotateAnimation.setFillAfter(true);
        }
    }

    @Override
    protected void onBind(Object data) {
        viewHelper.setOnClickListener(clickListener);
        // The root view must be an ImageView; any other view type makes this cast throw when
        // binding.
        iconView = (ImageView) viewHelper.getRootView();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onUnbind() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        // Other event types are ignored, so only this event starts the rotation.
        if (event.type == FunEvent.EventType.FUNCTION_ANIM_OPTION) {
            startRotation();
        }
    }
}
