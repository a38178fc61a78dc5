package com.bralerix.inputmethod.keyboard.internal;

import android.view.MotionEvent;

import com.bralerix.inputmethod.keyboard.PointerTracker;

/**
 * Touch handling for screens that cannot tell touch points apart: everything goes to the first
 * pointer's tracker. A second finger types the key the first one holds and presses its own; when
 * one of two fingers lifts, the held key is typed and the remaining finger is ignored until the
 * next touch.
 */
public class NonDistinctMultitouchHelper {
    private boolean ignoring;

    public boolean onTouchEvent(MotionEvent event) {
        PointerTracker tracker = PointerTracker.getMainTracker();
        if (tracker == null) {
            return false;
        }
        long time = event.getEventTime();
        int last = event.getPointerCount() - 1;
        int[] coordinates = new int[2];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ignoring = false;
                tracker.onDownEvent((int) event.getX(0), (int) event.getY(0), time);
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = event.getActionIndex();
                tracker.getLastCoordinates(coordinates);
                if (!ignoring) {
                    tracker.onUpEvent(coordinates[0], coordinates[1], time);
                }
                ignoring = false;
                tracker.onDownEvent((int) event.getX(index), (int) event.getY(index), time);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (!ignoring) {
                    tracker.onMoveEvent((int) event.getX(last), (int) event.getY(last), time);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (!ignoring) {
                    tracker.getLastCoordinates(coordinates);
                    tracker.onUpEvent(coordinates[0], coordinates[1], time);
                    ignoring = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!ignoring) {
                    tracker.onUpEvent((int) event.getX(0), (int) event.getY(0), time);
                }
                ignoring = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tracker.onCancelEvent();
                ignoring = false;
                break;
            default:
                break;
        }
        return true;
    }
}
