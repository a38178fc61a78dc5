package com.bralerix.inputmethod.keyboard.ui.module.group;

import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a group of views of the function menu that show and hide together. While registered, a
 * FUNCTION_MENU_HIDE event hides the whole group.
 */
public class GroupHolder {

    private final List<View> views = new ArrayList<>();

    public void add(View view) {
        views.add(view);
    }

    public void setVisible(boolean visible) {
        for (View view : views) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        if (event.type == FunEvent.EventType.FUNCTION_MENU_HIDE) {
            setVisible(false);
        }
    }
}
