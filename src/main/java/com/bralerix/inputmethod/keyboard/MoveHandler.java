/*
 * Steps the cursor repeatedly by re-posting one Runnable on a main-looper Handler for as long as a
 * MoveListener is set. A static list records which handlers are running, so stopAll can halt all
 * of them without knowing who started them; setMoveListener adds the handler to that list or
 * removes it. The first step comes one interval after the listener is set, not at once.
 */
package com.bralerix.inputmethod.keyboard;

import android.os.Handler;
import android.os.Looper;

import com.bralerix.inputmethod.keyboard.dispatch.InputEvent;
import com.bralerix.inputmethod.keyboard.dispatch.InputManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the cursor while an arrow key is held: once a long press hands it a MoveListener, it moves
 * one step in that direction every MOVE_INTERVAL ms until the listener is cleared (the touch ends;
 * stopAll does it for every handler).
 */
public class MoveHandler {
    private static final long MOVE_INTERVAL = 80;
    /**
     * Shared by all instances and locked on itself; contains each running handler at most once.
     */
    private static final List<MoveHandler> running = new ArrayList<>();

    /** A direction; each step sends its arrow code (-21 up, -22 down, -23 left, -24 right). */
    public enum MoveListener {
        top(-21), bottom(-22), left(-23), right(-24);

        public final int code;

        MoveListener(int code) {
            this.code = code;
        }

        public void move() {
            // Each step is one input event with the direction's code in both code arguments and no
            // touch coordinates.
            InputManager.getInstance().onInputEvent(InputEvent.create(code, code, null,
                    InputEvent.NOT_A_COORDINATE, InputEvent.NOT_A_COORDINATE, true));
        }
    }

    /**
     * Tied to the main looper, so steps run on the UI thread whatever thread sets the listener.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MoveListener listener;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // A null listener ends the chain, because the runnable then does not re-post itself.
            if (listener != null) {
                listener.move();
                handler.postDelayed(this, MOVE_INTERVAL);
            }
        }
    };

    /** Starts moving that way, or stops with null. */
    public void setMoveListener(MoveListener moveListener) {
        // Removing any pending step first keeps a single chain per handler; otherwise changing
        // direction would leave two chains running.
        handler.removeCallbacks(step);
        listener = moveListener;
        if (moveListener != null) {
            synchronized (running) {
                if (!running.contains(this)) {
                    running.add(this);
                }
            }
            handler.postDelayed(step, MOVE_INTERVAL);
        } else {
            synchronized (running) {
                running.remove(this);
            }
        }
    }

    /** Stops every moving handler; the pointer trackers call it when a touch ends. */
    public static void stopAll() {
        List<MoveHandler> copy;
        synchronized (running) {
            // Copied under the lock because setMoveListener(null) removes entries from the list,
            // which would break a loop over the list itself.
            copy = new ArrayList<>(running);
        }
        for (MoveHandler moveHandler : copy) {
            moveHandler.setMoveListener(null);
        }
    }
}
