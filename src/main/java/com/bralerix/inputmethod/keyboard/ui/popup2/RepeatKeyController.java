/*
 * Drives the keyboard's timers through one Handler whose message codes are 0 for the typing state,
 * 1 for key repeat, 2 for long press and 4 for batch input. Pointer trackers start and cancel
 * these through the RepeatListener methods. When a long-press message fires, dispatchKeyAction
 * either emits a code directly or posts events, and outside the auto-more-key case it always ends
 * with a KEYBOARD_SHOW_MORE event for KeyPopupController. EventBus events can also drop pending
 * repeat and long-press messages, and the timing values come from the view's styled attributes
 * read in bind.
 */
package com.bralerix.inputmethod.keyboard.ui.popup2;

import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.PointerTracker;
import com.bralerix.inputmethod.keyboard.MoveHandler;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.inputmethod.keyboard.voice.VoiceInputChecker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RepeatKeyController extends BaseViewHolder implements PointerTracker.RepeatListener {
    private KeyboardView keyboardView;

    /**
     * Both values are read in bind and are 0 when the attribute is absent. repeatInterval spaces
     * the batch-input updates, and repeatStartDelay is how long the typing state lasts after a
     * key.
     */
    private int repeatInterval;
    private int repeatStartDelay;
    /**
     * Bound to the constructing thread's looper. For message 1, arg1 is the key code and arg2 is
     * the repeat count passed to startKeyRepeatTimer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            PointerTracker keyPress = (PointerTracker) message.obj;
            switch (message.what) {
                case 1:
                    keyPress.onKeyRepeat(message.arg1, message.arg2);
                    break;
                case 2:
                    dispatchKeyAction(keyPress);
                    break;
                case 0:
                    keyboardView.getKeyboard().setTypingState(false);
                    break;
                case 4:
                    keyPress.updateBatchInputByTimer(SystemClock.uptimeMillis());
                    scheduleLongPress(keyPress);
                    break;
            }
        }
    };

    /**
     * Runs when a long-press message fires. It uses the tracker's key at that moment and does
     * nothing without one.
     */
    private void dispatchKeyAction(PointerTracker keyPress) {
        BaseKeyItem key = keyPress.getKey();
        if (key == null) {
            return;
        }

        int keyCode = key.getCode();
        KeyboardActionListener actionListener = keyboardView.getActionListener();
        if (key.hasNoPanelAutoMoreKey()) {
            // Output the first more key directly instead of opening a panel
            int code = key.getMoreKeys()[0].code;

            // Marks the press as long before emitting any code, then emits press, input and
            // release in that order.
            keyPress.onLongPressed();

            actionListener.onPressKey(code, key, 0, true);
            actionListener.onCodeInput(code, -1, -1, false);
            actionListener.onReleaseKey(code, false);
        } else {
            // Code -10 emits code -6 as a full press, input and release, and still falls through
            // to the more-keys event below.
            if (keyCode == -10) {

                keyPress.onLongPressed();

                actionListener.onPressKey(-6, key, 0, true);
                actionListener.onCodeInput(-6, -1, -1, false);
                actionListener.onReleaseKey(-6, false);
            }
            // Code 32 posts code -7 as an input event only when voice input is available.
            if(keyCode == 32
                    && VoiceInputChecker.isVoiceInputAvailable()){
                keyPress.onLongPressed();
                FunEvent.Payload payload = new FunEvent.Payload(-7,null,-1,-1,false);
                EventBus.getDefault().post(new FunEvent(FunEvent.EventType.KEYBOARD_CODE_INPUT, payload));
            }
            if(keyCode == -21){
                EventBus.getDefault().post(new FunEvent(FunEvent.EventType.KEYBOARD_MOVE_TASK, MoveHandler.MoveListener.top));
            }else if(keyCode == -22){
                EventBus.getDefault().post(new FunEvent(FunEvent.EventType.KEYBOARD_MOVE_TASK, MoveHandler.MoveListener.bottom));
            }else if(keyCode == -23){
                EventBus.getDefault().post(new FunEvent(FunEvent.EventType.KEYBOARD_MOVE_TASK, MoveHandler.MoveListener.left));
            }else if(keyCode == -24){
                EventBus.getDefault().post(new FunEvent(FunEvent.EventType.KEYBOARD_MOVE_TASK, MoveHandler.MoveListener.right));
            }
            // Posted for every key outside the auto-more-key case; KeyPopupController opens
            // nothing when the key has no more keys.
            EventBus.getDefault().post(new FunEvent(FunEvent.EventType.KEYBOARD_SHOW_MORE, keyPress));
        }
    }

    /**
     * Expects the view's AttributeSet. Registering with EventBus is paired with unregistering in
     * unbind, which also drops every pending message.
     */
    @Override
    protected void bind(Object object) {
        keyboardView = (KeyboardView) view;
        AttributeSet attrs = (AttributeSet) object;
        final TypedArray keyboardViewAttr = view.getContext().obtainStyledAttributes(attrs,
                R.styleable.MainKeyboardView, R.attr.mainKeyboardViewStyle,
                R.style.MainKeyboardView);

        repeatStartDelay = keyboardViewAttr.getInt(
                R.styleable.MainKeyboardView_repeatStartDelay, 0);
        repeatInterval = keyboardViewAttr.getInt(R.styleable.MainKeyboardView_repeatInterval, 0);
        keyboardViewAttr.recycle();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unbind() {
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Modifier keys and keys with altCodeWhileTyping leave the typing state untouched. For other
     * keys, any pending end is cancelled first, and the state is then either cleared at once or
     * set and scheduled to clear after repeatStartDelay.
     */
    @Override
    public void startTypingStateTimer(BaseKeyItem key) {
        if (!key.isModifier() && !key.altCodeWhileTyping()) {
            handler.removeMessages(0);
            keyboardView.getKeyboard().setTypingState(false);
            int keyCode = key.getCode();
            // Space and enter end the typing state right away
            if (keyCode != 32 && keyCode != 10) {
                Message message = handler.obtainMessage(0);
                handler.sendMessageDelayed(message, repeatStartDelay);
                keyboardView.getKeyboard().setTypingState(true);
            }
        }
    }

    /**
     * Judged by the pending clear message, not by the keyboard's own flag.
     */
    @Override
    public boolean isTypingState() {
        return handler.hasMessages(0);
    }

    /**
     * Keeps at most one batch-input message per tracker. Because the handler calls this again
     * after each update, updates repeat every repeatInterval until cancelled, and a repeatInterval
     * of 0 turns them off.
     */
    @Override
    public void scheduleLongPress(PointerTracker keyPress) {
        if (repeatInterval > 0) {
            handler.removeMessages(4, keyPress);
            Message working = handler.obtainMessage(4, keyPress);
            handler.sendMessageDelayed(working, repeatInterval);
        }
    }

    /**
     * Cancels long-press messages of all pointers, not just this one, before scheduling; a delay
     * of 0 or less leaves none pending.
     */
    @Override
    public void startLongPressTimer(PointerTracker keyPress, int delay) {
        cancelKeyTimers();
        if (delay > 0) {
            Message longPressMsg = handler.obtainMessage(2, keyPress);
            handler.sendMessageDelayed(longPressMsg, delay);
        }
    }

    @Override
    public void startKeyRepeatTimer(PointerTracker keyPress, int repeatCount, int delay) {
        BaseKeyItem key = keyPress.getKey();
        // The delay is in milliseconds, and 0 schedules nothing.
        if (key == null || delay == 0) {
            return;
        }

        // The key code and repeatCount travel in arg1 and arg2 and come back to the tracker's
        // onKeyRepeat.
        Message repeatMsg = handler.obtainMessage(1,
                key.getCode(), repeatCount, keyPress);
        handler.sendMessageDelayed(repeatMsg, delay);
    }

    /**
     * Removes only long-press messages; repeats keep running.
     */
    @Override
    public void cancelKeyTimers() {
        handler.removeMessages(2);
    }

    @Override
    public void cancelBatchInputTimer(PointerTracker keyPress) {
        handler.removeMessages(4, keyPress);
    }

    /**
     * Removes repeat and long-press messages for every tracker; typing-state and batch-input
     * messages stay.
     */
    @Override
    public void cancelAllKeyTimers() {
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    @Override
    public void cancelAllBatchInputTimers() {
        handler.removeMessages(4);
    }

    /**
     * Lets any poster cancel repeats or long presses for every tracker without holding a reference
     * to this controller.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event){
        if (event.type == FunEvent.EventType.KEYBOARD_RM_REPEAT_KEY) {
            handler.removeMessages(1);
        } else if (event.type == FunEvent.EventType.KEYBOARD_RM_LONG_PRESS) {
            handler.removeMessages(2);
        }
    }

}
