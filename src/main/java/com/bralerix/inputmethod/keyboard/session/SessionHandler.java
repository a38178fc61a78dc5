package com.bralerix.inputmethod.keyboard.session;

import android.text.TextUtils;

import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.ui.controller.KeyboardListener;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Carries key input that other parts of the keyboard post on the event bus into the editor:
 * KEYBOARD_CODE_TEXT commits its text (e.g. the strip's paste), KEYBOARD_CODE_INPUT replays its
 * key code through the keyboard view's action listener (e.g. the voice key from a long-pressed
 * space). Listens for as long as the input method lives.
 */
public class SessionHandler implements KeyboardListener {

    @Override
    public void onCreate() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        if (event.type == FunEvent.EventType.KEYBOARD_CODE_TEXT) {
            String text = (String) event.data;
            if (!TextUtils.isEmpty(text)) {
                InputManager.getInstance().commitText(text);
            }
        } else if (event.type == FunEvent.EventType.KEYBOARD_CODE_INPUT) {
            FunEvent.Payload payload = (FunEvent.Payload) event.data;
            KeyboardView keyboardView = KeyboardViewHelper.getKeyboardView();
            if (payload != null && keyboardView != null) {
                KeyboardActionListener listener = keyboardView.getActionListener();
                listener.onCodeInput(payload.code, payload.x, payload.y, payload.isRepeat);
            }
        }
    }
}
