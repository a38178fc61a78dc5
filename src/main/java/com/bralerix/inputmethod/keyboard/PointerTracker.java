/*
 * Follows each pointer through down, move and up, keeping its per-finger state (current key, down
 * and last points, whether the key was already sent, sliding and gesture flags, an open panel) in
 * one object per pointer id, stored in a static SparseArray. onTouchEvent routes each MotionEvent
 * to onDownEvent, onMoveEvent, onUpEvent or onCancelEvent. A move either feeds an open panel,
 * extends a gesture, starts a gesture, or changes the pressed key. Timers call back through
 * onKeyRepeat, onLongPressed, onShowMoreKeysPanel and updateBatchInputByTimer, and onUpEvent types
 * the key unless keyConsumed shows it was already sent or taken over. Previews, timers and the
 * action listener are always fetched from the tracker's current view.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.res.Resources;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.bralerix.inputmethod.keyboard.dispatch.InputManager;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.nordara.inputmethod.InputPointers;
import com.nordara.keyboard.theme.realmadridcf.R;

/**
 * Tracks one finger (pointer id) on the keyboard view: finds the key under it, presses, slides,
 * long-presses, repeats and types keys, drives the long-press panel it opened and, with gesture
 * input on, turns a swipe over the letters into batch input. The view's previews (Listener) and
 * timers (RepeatListener) are the KeyboardView's KeyPopupController and RepeatKeyController.
 * <p>
 * One tracker per pointer id, shared by the keyboard views (see getTracker).
 */
public class PointerTracker {

    /** The drawing side: previews and key redraws. */
    public interface Listener {
        void showPreview(PointerTracker tracker);

        void dismissPreview(PointerTracker tracker);

        void showSlidingPreview(PointerTracker tracker);

        void dismissSlidingPreview();

        void showGestureTrail(PointerTracker tracker, boolean showsFloatingPreview);

        void invalidateKey(BaseKeyItem key);

        void hidePreviews(boolean withAnimation);
    }

    /** The timers: typing state, long press, key repeat and batch input updates. */
    public interface RepeatListener {
        void startTypingStateTimer(BaseKeyItem key);

        boolean isTypingState();

        void scheduleLongPress(PointerTracker tracker);

        void startLongPressTimer(PointerTracker tracker, int delay);

        void startKeyRepeatTimer(PointerTracker tracker, int repeatCount, int delay);

        void cancelKeyTimers();

        void cancelBatchInputTimer(PointerTracker tracker);

        void cancelAllKeyTimers();

        void cancelAllBatchInputTimers();
    }

    private static final SparseArray<PointerTracker> trackers = new SparseArray<>();
    /**
     * The view most recently passed to getTracker or setKeyboardView; getMainTracker reads it.
     */
    private static KeyboardView currentView;
    /**
     * False until updateGestureSettings turns it on, so no swipe becomes a gesture before the
     * settings are applied.
     */
    private static boolean gestureInputEnabled;
    private static boolean gestureTrailEnabled = true;

    public final int pointerId;
    private KeyboardView keyboardView;
    private BaseKeyItem currentKey;
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    private long downTime;
    /** The key's code was already sent (repeat key) or taken over (long press, panel). */
    private boolean keyConsumed;
    /**
     * Set when the finger slides off a modifier while the sliding preview setting is on; cleared
     * on down, up and cancel.
     */
    private boolean slidingFromModifier;
    private boolean inGesture;
    private KeyPanel panel;
    /**
     * Reused for every touch of this pointer: reset on down, and handed out only as copies made by
     * copyOfGesture.
     */
    private final InputPointers gesturePoints = new InputPointers(128);

    /**
     * Private, so only getTracker creates trackers, which keeps one per id.
     */
    private PointerTracker(int pointerId, KeyboardView view) {
        this.pointerId = pointerId;
        this.keyboardView = view;
    }

    /** Gesture typing and its trail, from the settings at each new editor. */
    public static void updateGestureSettings(boolean gestureInput, boolean previewTrail) {
        gestureInputEnabled = gestureInput;
        gestureTrailEnabled = previewTrail;
    }

    public static boolean isGestureTrailEnabled() {
        return gestureTrailEnabled;
    }

    /** The tracker of a pointer id, now working on view. */
    public static PointerTracker getTracker(int pointerId, KeyboardView view) {
        // Recorded even when no tracker is created, so getMainTracker follows the last view that
        // asked.
        currentView = view;
        PointerTracker tracker = trackers.get(pointerId);
        if (tracker == null) {
            tracker = new PointerTracker(pointerId, view);
            trackers.put(pointerId, tracker);
        } else if (tracker.keyboardView != view) {
            // A tracker that moves to another view first cancels on the old one, so its key and
            // panel there are released before keyboardView changes.
            tracker.onCancelEvent();
            tracker.keyboardView = view;
        }
        return tracker;
    }

    /** The first pointer's tracker on the last keyboard view that asked, or null before any. */
    public static PointerTracker getMainTracker() {
        // May create tracker 0, and cancels it if it was last used on a different view.
        return currentView == null ? null : getTracker(0, currentView);
    }

    public static void setKeyboardView(KeyboardView view) {
        currentView = view;
    }

    public static SparseArray<PointerTracker> getTrackers() {
        return trackers;
    }

    public BaseKeyItem getKey() {
        return currentKey;
    }

    public void getLastCoordinates(int[] out) {
        out[0] = lastX;
        out[1] = lastY;
    }

    public int getDownX() {
        return downX;
    }

    public int getDownY() {
        return downY;
    }

    public boolean isInSlidingKeyInput() {
        return slidingFromModifier;
    }

    public boolean isInGesture() {
        return inGesture;
    }

    /** The points of the current (or last) swipe, in keyboard view coordinates. */
    public InputPointers getGesturePoints() {
        return gesturePoints;
    }

    /** Takes the events of this tracker's pointer; always consumes. */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        long time = event.getEventTime();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = event.getActionIndex();
                // For DOWN and POINTER_DOWN only the pointer at the action index changed, so the
                // event is ignored unless that pointer belongs to this tracker.
                if (event.getPointerId(index) == pointerId) {
                    onDownEvent((int) event.getX(index), (int) event.getY(index), time);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A MOVE carries every pointer; findPointerIndex gives -1 when this pointer is not
                // in the event, and then nothing happens.
                int index = event.findPointerIndex(pointerId);
                if (index >= 0) {
                    onMoveEvent((int) event.getX(index), (int) event.getY(index), time);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                if (event.getPointerId(index) == pointerId) {
                    onUpEvent((int) event.getX(index), (int) event.getY(index), time);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancel has no pointer index, so it resets this tracker whichever pointer it
                // concerns.
                onCancelEvent();
                break;
            default:
                break;
        }
        // Returns true even for actions this tracker ignored.
        return true;
    }

    private BaseKeyItem keyAt(int x, int y) {
        if (keyboardView == null || keyboardView.getKeyboard() == null) {
            return null;
        }
        return keyboardView.getKeyDetector().findNearestKey(x, y, false, false);
    }

    private Listener previews() {
        return keyboardView.getPreviewListener();
    }

    private RepeatListener timers() {
        return keyboardView.getRepeatListener();
    }

    private KeyboardActionListener actions() {
        return keyboardView.getActionListener();
    }

    public void onDownEvent(int x, int y, long eventTime) {
        if (keyboardView == null) {
            return;
        }
        // A new finger types the keys other fingers still hold, for fast two-thumb typing.
        for (int i = 0; i < trackers.size(); i++) {
            PointerTracker other = trackers.valueAt(i);
            if (other != this && other.currentKey != null && !other.currentKey.isModifier()
                    && other.panel == null && !other.inGesture) {
                other.onUpEvent(other.lastX, other.lastY, eventTime);
            }
        }
        // A panel still open from this pointer's previous touch is closed before the tracker is
        // reused.
        if (panel != null) {
            dismissMoreKeysPanel();
        }
        downX = lastX = x;
        downY = lastY = y;
        downTime = eventTime;
        // Every per-touch flag is reset here, so nothing from the previous touch of this id
        // carries over.
        keyConsumed = false;
        slidingFromModifier = false;
        inGesture = false;
        gesturePoints.reset();
        // The down point is the gesture's first point, at time 0; later points carry the
        // milliseconds since down.
        gesturePoints.addPointer(x, y, pointerId, 0);
        currentKey = keyAt(x, y);
        // A touch off the keys leaves currentKey null; a later move can still slide onto a key.
        if (currentKey != null) {
            pressKey(currentKey);
        }
    }

    private void pressKey(BaseKeyItem key) {
        keyboardView.setKeyPressed(key, true);
        previews().invalidateKey(key);
        if (key.hasPreview()) {
            previews().showPreview(this);
        } else {
            previews().dismissPreview(this);
        }
        // currentKey is already set when pressKey runs, so isSinglePointer counts this finger too.
        // One other finger holding a key makes it false.
        actions().onPressKey(key.getCode(), key, 0, isSinglePointer());
        if (key.isRepeatable()) {
            // Types at once, then repeats while held.
            keyConsumed = true;
            sendKey(key, lastX, lastY);
            Resources res = keyboardView.getResources();
            // The repeat count starts at 1 because the key was just sent; each onKeyRepeat re-arms
            // the timer with the next count.
            timers().startKeyRepeatTimer(this, 1,
                    res.getInteger(R.integer.config_key_repeat_start_timeout));
        } else if (hasLongPress(key)) {
            KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
            timers().startLongPressTimer(this, settings.getLongpressTimeout());
        }
    }

    /** Keys with a panel, and the keys whose long press does something else (see RepeatKeyController). */
    private static boolean hasLongPress(BaseKeyItem key) {
        int code = key.getCode();
        // Apart from keys with more keys, the timer starts for code -10, code 32, and the four
        // arrow codes -21 to -24 that MoveHandler sends.
        return key.getMoreKeys() != null || code == -10 || code == 32 || (code <= -21 && code >= -24);
    }

    private void releaseKey(BaseKeyItem key) {
        keyboardView.setKeyPressed(key, false);
        previews().invalidateKey(key);
    }

    private boolean isSinglePointer() {
        // Counts trackers that have a key under them. A finger off the keys or in a gesture has a
        // null currentKey and is not counted, so 0 or 1 both count as single.
        int pressed = 0;
        for (int i = 0; i < trackers.size(); i++) {
            if (trackers.valueAt(i).currentKey != null) {
                pressed++;
            }
        }
        return pressed <= 1;
    }

    public void onMoveEvent(int x, int y, long eventTime) {
        if (keyboardView == null) {
            return;
        }
        lastX = x;
        lastY = y;
        // While a panel is open, every move goes to it in panel coordinates and the keyboard key
        // is left unchanged.
        if (panel != null) {
            panel.onMoveEvent(panel.translateX(x), panel.translateY(y), pointerId, eventTime);
            return;
        }
        if (inGesture) {
            // Point times are relative to the down event and truncated to int.
            gesturePoints.addPointer(x, y, pointerId, (int) (eventTime - downTime));
            previews().showGestureTrail(this, true);
            return;
        }
        // Checked before key hit-testing, so a fast swipe off the start key becomes a gesture
        // instead of sliding onto the next key.
        if (mayStartGesture(x, y, eventTime)) {
            startGesture(x, y, eventTime);
            return;
        }
        BaseKeyItem key = keyAt(x, y);
        // Same key, or still off the keys: nothing is pressed or released; only the sliding
        // preview is refreshed.
        if (key == null ? currentKey == null : key.equals(currentKey)) {
            if (slidingFromModifier) {
                previews().showSlidingPreview(this);
            }
            return;
        }
        // The finger slid onto another key (or off the keys).
        BaseKeyItem old = currentKey;
        if (old != null) {
            // Timers are cancelled before the release, so the old key's pending long press or
            // repeat is dropped.
            timers().cancelAllKeyTimers();
            releaseKey(old);
            // Released with true here and in startGesture, and with false on a normal lift in
            // onUpEvent.
            actions().onReleaseKey(old.getCode(), true);
            // Only sliding off a modifier turns this on; it then stays on across further keys
            // until up or cancel.
            if (old.isModifier() && isSlidingKeyPreviewOn()) {
                slidingFromModifier = true;
            }
        }
        currentKey = key;
        // The new key starts unsent, so lifting on it types it; the key slid away from is released
        // without being typed.
        keyConsumed = false;
        if (key != null) {
            pressKey(key);
        } else {
            previews().dismissPreview(this);
        }
        if (slidingFromModifier) {
            previews().showSlidingPreview(this);
        }
    }

    private static boolean isSlidingKeyPreviewOn() {
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        return settings.isSlidingKeyPreview();
    }

    /** A fast swipe of one finger that started on a letter and left its key by a key width. */
    private boolean mayStartGesture(int x, int y, long eventTime) {
        // A gesture requires the setting to be on, a start key whose code is above 32 and is not
        // functional, no other finger on a key, and no active typing state.
        if (!gestureInputEnabled || currentKey == null || currentKey.getCode() <= 32
                || currentKey.isFunctional() || !isSinglePointer() || timers().isTypingState()) {
            return false;
        }
        int keyWidth = keyboardView.getKeyboard().mostCommonKeyWidth;
        int dx = x - downX;
        int dy = y - downY;
        // Squared distances avoid a square root. With key width 100, a move of 80 right and 70
        // down gives 6400+4900=11300 > 10000, which qualifies if it happens within 1000 ms of
        // down.
        return dx * dx + dy * dy > keyWidth * keyWidth && eventTime - downTime < 1000;
    }

    private void startGesture(int x, int y, long eventTime) {
        inGesture = true;
        timers().cancelAllKeyTimers();
        // The start key is released untyped, and currentKey is cleared so this finger no longer
        // counts in isSinglePointer.
        if (currentKey != null) {
            releaseKey(currentKey);
            actions().onReleaseKey(currentKey.getCode(), true);
            currentKey = null;
        }
        previews().dismissPreview(this);
        gesturePoints.addPointer(x, y, pointerId, (int) (eventTime - downTime));
        // Batch input is started before any pointer update, which comes later from
        // updateBatchInputByTimer and the final finishPointers.
        InputManager.getInstance().startInput();
        timers().scheduleLongPress(this);
        previews().showGestureTrail(this, true);
    }

    /** The batch timer: the swipe so far goes to the suggestion engine. */
    public void updateBatchInputByTimer(long eventTime) {
        if (inGesture) {
            // Each update sends a fresh copy of every point so far, not only the new ones.
            InputManager.getInstance().onPointersUpdate(copyOfGesture());
        }
    }

    private InputPointers copyOfGesture() {
        // At least 1, so the copy is never created with zero capacity.
        InputPointers copy = new InputPointers(Math.max(1, gesturePoints.getSize()));
        copy.copy(gesturePoints);
        return copy;
    }

    public void onUpEvent(int x, int y, long eventTime) {
        // Runs before the view check and on any pointer's lift, and stops every moving handler,
        // not only this finger's.
        MoveHandler.stopAll();
        if (keyboardView == null) {
            return;
        }
        timers().cancelAllKeyTimers();
        lastX = x;
        lastY = y;
        if (panel != null) {
            KeyPanel openPanel = panel;
            // Cleared before forwarding, because the panel's own onUpEvent dismisses it; with
            // panel null, this tracker's dismissMoreKeysPanel does not dismiss it again.
            panel = null;
            currentKey = null;
            // The lift, in panel coordinates, types the panel's selected key; onLongPressed has
            // already released the keyboard key.
            openPanel.onUpEvent(openPanel.translateX(x), openPanel.translateY(y), pointerId,
                    eventTime);
            return;
        }
        if (inGesture) {
            inGesture = false;
            // The lift point ends the swipe, and the batch timer is cancelled before
            // finishPointers receives the full copy.
            gesturePoints.addPointer(x, y, pointerId, (int) (eventTime - downTime));
            timers().cancelBatchInputTimer(this);
            InputManager.getInstance().finishPointers(copyOfGesture());
            previews().showGestureTrail(this, false);
            return;
        }
        if (slidingFromModifier) {
            slidingFromModifier = false;
            previews().dismissSlidingPreview();
        }
        BaseKeyItem key = currentKey;
        currentKey = null;
        previews().dismissPreview(this);
        if (key == null) {
            return;
        }
        releaseKey(key);
        // keyConsumed means the key was already sent at press time or taken over by a long press,
        // so it is not typed again, although its release is still reported.
        if (!keyConsumed) {
            timers().startTypingStateTimer(key);
            // Typed with the lift point, not the down point.
            sendKey(key, x, y);
        }
        actions().onReleaseKey(key.getCode(), false);
    }

    private void sendKey(BaseKeyItem key, int x, int y) {
        KeyboardMetrics detector = keyboardView.getKeyDetector();
        // A CODE_OUTPUT_TEXT key with null text falls through to the else branch and sends its
        // code.
        if (key.getCode() == BaseKeyItem.CODE_OUTPUT_TEXT && key.getOutputText() != null) {
            actions().onTextInput(key.getOutputText());
        } else {
            actions().onCodeInput(key.getCode(), detector.toAbsoluteX(x), detector.toAbsoluteY(y),
                    false);
        }
    }

    public void onCancelEvent() {
        // Cancel drops the touch without typing: unlike a lift, there is no sendKey and no
        // onReleaseKey.
        MoveHandler.stopAll();
        if (keyboardView == null) {
            return;
        }
        timers().cancelAllKeyTimers();
        timers().cancelBatchInputTimer(this);
        previews().dismissPreview(this);
        if (slidingFromModifier) {
            slidingFromModifier = false;
            previews().dismissSlidingPreview();
        }
        inGesture = false;
        if (currentKey != null) {
            releaseKey(currentKey);
            currentKey = null;
        }
        // Any open panel is closed last, by the same method a new down uses.
        dismissMoreKeysPanel();
    }

    /** The repeat timer fired: types the held key again and re-arms. */
    public void onKeyRepeat(int code, int repeatCount) {
        BaseKeyItem key = currentKey;
        // A timer for a key the finger has left, or that fires after the lift, is ignored and not
        // re-armed, which ends the repeat.
        if (key == null || key.getCode() != code) {
            return;
        }
        // Re-armed before typing, using the repeat interval instead of the start timeout used at
        // press; counts run 1, 2, 3 as each call arms the next.
        timers().startKeyRepeatTimer(this, repeatCount + 1,
                keyboardView.getResources().getInteger(R.integer.config_key_repeat_interval));
        actions().onPressKey(code, key, repeatCount, true);
        KeyboardMetrics detector = keyboardView.getKeyDetector();
        // Sent at the finger's last position, not its down point.
        actions().onCodeInput(code, detector.toAbsoluteX(lastX), detector.toAbsoluteY(lastY), true);
    }

    /** The long press took the key over: lifting the finger does not type it. */
    public void onLongPressed() {
        // Ends the key's timers, preview and pressed look but keeps currentKey set, so later moves
        // still compare against it.
        keyConsumed = true;
        timers().cancelAllKeyTimers();
        previews().dismissPreview(this);
        if (currentKey != null) {
            releaseKey(currentKey);
        }
    }

    /** The long-press panel opened for this finger: its moves and lift now go to the panel. */
    public void onShowMoreKeysPanel(KeyPanel moreKeysPanel) {
        onLongPressed();
        panel = moreKeysPanel;
        // The panel receives a down at the finger's last point with the original down time, so the
        // key under the finger is selected at once.
        panel.onDownEvent(panel.translateX(lastX), panel.translateY(lastY), pointerId, downTime);
    }

    public void dismissMoreKeysPanel() {
        if (panel != null) {
            KeyPanel openPanel = panel;
            // Cleared before the call, so a second call, even one made from inside the panel's
            // dismiss, does nothing.
            panel = null;
            openPanel.dismissMoreKeysPanel();
        }
    }
}
