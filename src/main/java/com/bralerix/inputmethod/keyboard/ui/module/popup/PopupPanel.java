/*
 * Carries only a main-thread EventBus method for FunEvent whose body is empty; the class holds no
 * fields, so no event can change it.
 */
package com.bralerix.inputmethod.keyboard.ui.module.popup;

import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Named by EventBusSubscriberIndex with its onMessageEvent(FunEvent) handler; no screen of the
 * keyboard makes or registers one, so it reacts to no event.
 */
public class PopupPanel {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
    }
}
