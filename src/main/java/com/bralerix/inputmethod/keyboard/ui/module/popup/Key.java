package com.bralerix.inputmethod.keyboard.ui.module.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A key in a popup panel. While attached it follows the bus: KEYBOARD_RM_LONG_PRESS cancels a
 * pending long press, KEYBOARD_RM_REPEAT_KEY releases the pressed state.
 */
public class Key extends TextView {

    public Key(Context context) {
        super(context);
    }

    public Key(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        if (event.type == FunEvent.EventType.KEYBOARD_RM_LONG_PRESS) {
            cancelLongPress();
        } else if (event.type == FunEvent.EventType.KEYBOARD_RM_REPEAT_KEY) {
            setPressed(false);
        }
    }
}
