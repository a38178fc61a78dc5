/*
 * Routes every touch on the keyboard view. An active gesture state may take a first-finger down.
 * Otherwise the event goes either to one shared NonDistinctMultitouchHelper or to the touch
 * handler of the pointer that caused it. A KEYBOARD_MOVE_TASK event installs a move listener on
 * the holder's MoveHandler. An up or cancel on the per-pointer path removes it. bind sets the
 * listener and registers for events, and onUnbind unregisters.
 */
package com.bralerix.inputmethod.keyboard.ui.popup2;

import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;

import com.bralerix.inputmethod.keyboard.MoveHandler;
import com.bralerix.inputmethod.keyboard.gesture.GestureState;
import com.bralerix.inputmethod.keyboard.internal.NonDistinctMultitouchHelper;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TouchDispatcher extends BaseViewHolder {

    /**
     * Created with the holder; its listener exists only between a KEYBOARD_MOVE_TASK event and the
     * next up or cancel on the per-pointer path.
     */
    private MoveHandler moveHandler = new MoveHandler();

    private KeyboardView keyboardView;
    private NonDistinctMultitouchHelper pointerTracker;

    @Override
    protected void onBind(Object data) {
        // The bound view must be a KeyboardView, since the per-pointer path asks it for touch
        // handlers.
        keyboardView = (KeyboardView) view;
        // A single shared NonDistinctMultitouchHelper is used only when the device cannot tell
        // touch points apart. Otherwise pointerTracker stays null and each pointer id gets its own
        // handler.
        if (!view.getContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)) {
            // Device can't track touch points separately
            pointerTracker = new NonDistinctMultitouchHelper();
        }
        view.setOnTouchListener(touchListener);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onUnbind() {
        EventBus.getDefault().unregister(this);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Checked only on ACTION_DOWN; if the gesture state then intercepts, the event is
            // finished there and never reaches the keyboard handlers.
            if (GestureState.getInstance().isActive() && event.getAction() == MotionEvent.ACTION_DOWN) {
                GestureState.getInstance().onTouchDown();
                if (GestureState.getInstance().shouldInterceptTouch()) {
                    GestureState.getInstance().finishTouch();
                    return true;
                }
            }
            if (pointerTracker != null) {
                // When the device cannot tell fingers apart, a second finger triggers
                // KEYBOARD_RM_REPEAT_KEY, which asks for the repeat key to be removed.
                if (event.getPointerCount() > 1) {
                    EventBus.getDefault().post(new FunEvent(
                            FunEvent.EventType.KEYBOARD_RM_REPEAT_KEY));
                }
                pointerTracker.onTouchEvent(event);
            } else {
                final int actionMasked = event.getActionMasked();
                if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                    // Cleared when the whole gesture ends or is cancelled; a single finger lifting
                    // while others stay down does not clear it.
                    moveHandler.setMoveListener(null);
                }
                // The action index picks the pointer the action is about. For a second finger's
                // ACTION_POINTER_DOWN it is 1, so that finger's handler gets the event. For
                // ACTION_MOVE it is 0, so the first pointer's handler receives the whole event.
                final int pointerIndex = event.getActionIndex();
                final int id = event.getPointerId(pointerIndex);
                keyboardView.getTouchHandler(id).onTouchEvent(event);
            }
            // Every event is consumed, so the view's other touch handling never sees it.
            return true;
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        if (event.type == FunEvent.EventType.KEYBOARD_MOVE_TASK) {
            // The event data must be a MoveHandler.MoveListener, or this cast throws.
            moveHandler.setMoveListener((MoveHandler.MoveListener) event.data);
        }
    }
}
