package com.bralerix.inputmethod.keyboard.ui.module.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A panel shown over the keyboard. While attached it follows the bus: KEYBOARD_SHOW_PANEL shows
 * it and KEYBOARD_HIDE_PANEL hides it, when the event names this panel or no panel.
 */
public class PopupPanel extends FrameLayout {

    public PopupPanel(Context context) {
        super(context);
    }

    public PopupPanel(Context context, AttributeSet attrs) {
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
        if (event.data != null && event.data != this) {
            return;
        }
        if (event.type == FunEvent.EventType.KEYBOARD_SHOW_PANEL) {
            setVisibility(View.VISIBLE);
        } else if (event.type == FunEvent.EventType.KEYBOARD_HIDE_PANEL) {
            setVisibility(View.GONE);
        }
    }
}
