/*
 * Drives a real LatinIME service under Robolectric through its voice board. Setup puts the
 * keyboard's input view under an EditText in a host activity, starts input on that editor and
 * keeps the KeyboardView so touches can be sent to key centres. Helpers press the voice key, find
 * the board through its text_voice view in the keyboard container, and feed speech through
 * VoiceRecognizer.hear. Each step that sends input is followed by idle, which lets the keyboard's
 * worker threads finish and then advances the main looper, so every assertion sees settled editor
 * text and a settled view tree.
 */
package com.bralerix.inputmethod.keyboard.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.ProcessReset;
import com.bralerix.inputmethod.keyboard.MoreKeysKeyboardView;
import com.bralerix.inputmethod.keyboard.gesture.GestureState;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.ui.activity.PermissionRequestActivity;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.nordara.recognition.VoiceRecognizer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The voice board of the running keyboard: opened by the voice key (the "mic" more key of the
 * comma) or a long press on space, fed by the recognition stand-in, closed by cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class KikaVoiceViewTest {

    private Application app;
    private ServiceController<LatinIME> service;
    private Activity host;
    private View inputView;
    private EditText editor;
    private KeyboardView keys;

    @Before
    public void startKeyboard() {
        app = RuntimeEnvironment.getApplication();
        // The preference is committed synchronously before the service is built, so the voice
        // setting is already stored when the keyboard starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("kika_voice", true).commit();
        service = Robolectric.buildService(LatinIME.class).create();
        LatinIME ime = service.get();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(host);
        editor = new EditText(host);
        screen.addView(editor);
        inputView = ime.onCreateInputView();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height, pinned by
        // Gravity.BOTTOM below the editor as a system keyboard would be.
        screen.addView(inputView, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        host.setContentView(screen);
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(editor.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        idle(0);
        keys = ime.getKeyboardView();
    }

    @After
    public void stopKeyboard() {
        // A test may call stopKeyboard itself, as the first one does; once the view has no parent
        // the @After pass skips it, so the service is not destroyed twice.
        if (inputView.getParent() != null) {
            ((ViewGroup) inputView.getParent()).removeView(inputView);
            service.destroy();
        }
    }

    @Test
    public void voiceKeyOpensTheBoardOnceTheMicrophoneIsAllowed() {
        // Without the permission the key asks for it and no board opens.
        pressVoiceKey();
        // Without RECORD_AUDIO the only effect is a started PermissionRequestActivity.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), asked.getComponent().getClassName());
        assertNull(board());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Taken before the board opens, so the assertion below shows the board replaces the keys
        // in place instead of growing the input view.
        int height = inputView.getHeight();
        pressVoiceKey();
        assertNotNull(board());
        // GestureState is a process-wide singleton; while the board is up it reports KikaVoiceView
        // as active.
        assertTrue(GestureState.getInstance().isActive(KikaVoiceView.class));
        // It covers the keys and leaves the keyboard as high as it was.
        assertEquals(height, inputView.getHeight());
        assertEquals(keys.getBottom(), board().getBottom());
        cancel();

        // A long press on space opens it too.
        touch(MotionEvent.ACTION_DOWN, key(' '));
        // Holding 1000 ms is long enough for the space key's long press to fire before the
        // release.
        idle(1000);
        touch(MotionEvent.ACTION_UP, key(' '));
        idle(0);
        assertNotNull(board());
        // Its release types no space.
        assertEquals("", editor.getText().toString());

        // The board goes with the keyboard.
        stopKeyboard();
        // The no-argument form checks that no gesture at all is left active once the view is
        // removed and the service destroyed.
        assertFalse(GestureState.getInstance().isActive());
    }

    @Test
    public void heardSpeechIsCommittedAndDeleteDeletes() throws InterruptedException {
        openBoard();
        VoiceRecognizer.hear("good morning");
        // Two single tasks, rather than idle, stop the looper part way through handling the
        // result, so the label can be read in that state; the editor is only checked after the
        // idle below.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(app.getString(R.string.string_voice_input_tap_pause), text(R.id.text_voice));
        idle(0);
        // The board puts a space before what it heard.
        assertEquals(" good morning", editor.getText().toString());

        View delete = board().findViewById(R.id.btn_delete);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time inside the button make a tap, which deletes one character:
        // " good morning" becomes " good mornin".
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
        assertEquals(" good mornin", editor.getText().toString());

        // A press whose gesture is taken away (cancelled) stops repeating as a release does.
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // Read right after the cancel, since the down may already have deleted a character; what
        // matters is that nothing changes from here on.
        String pressed = editor.getText().toString();
        // Repeated deletes run on KeyRepeatTouchListener$RepeatThread threads; joining each one
        // found by class name and then idling runs anything it posted, so a delete made after the
        // cancel would show in the comparison below.
        for (Thread repeat : Thread.getAllStackTraces().keySet()) {
            if (repeat.getClass().getName().endsWith("KeyRepeatTouchListener$RepeatThread")) {
                repeat.join();
            }
        }
        idle(0);
        assertEquals(pressed, editor.getText().toString());
    }

    @Test
    public void speechFinishesTheWordBeingTyped() {
        // Leaves "fou" as the word being composed when the board opens.
        type("gate fou");
        openBoard();
        VoiceRecognizer.hear("again");
        idle(0);
        // The heard text follows a single space and "fou" stays exactly as typed.
        assertEquals("gate fou again", editor.getText().toString());
        // The next key starts a new word.
        cancel();
        type("z");
        assertEquals("gate fou againz", editor.getText().toString());
    }

    @Test
    public void finishingTheInputViewClosesTheBoard() {
        openBoard();
        // onFinishInputView(true) is what the system calls when the keyboard is hidden; it alone
        // must remove the board and clear the gesture, without a cancel tap.
        service.get().onFinishInputView(true);
        assertNull(board());
        assertFalse(GestureState.getInstance().isActive());
    }

    @Test
    public void silenceShowsTheErrorState() {
        openBoard();
        // Advancing the looper by exactly LISTEN_TIMEOUT_MS with no hear call lets the recognizer
        // time out; nothing is committed and the board shows its retry texts.
        idle(VoiceRecognizer.LISTEN_TIMEOUT_MS);
        assertEquals(app.getString(R.string.string_voice_input_try_again), text(R.id.text_sub));
        assertEquals(app.getString(R.string.string_voice_input_tap), text(R.id.text_voice));
        assertEquals("", editor.getText().toString());
    }

    @Test
    public void cancelReturnsToTheKeys() {
        openBoard();
        cancel();
        assertNull(board());
        assertFalse(GestureState.getInstance().isActive());
        // A typed key reaching the editor shows touches go to the keys again once the board is
        // gone.
        type("a");
        assertEquals("a", editor.getText().toString());
    }

    private void openBoard() {
        // Granted first, so pressVoiceKey opens the board instead of starting the permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        pressVoiceKey();
        assertNotNull(board());
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            touch(MotionEvent.ACTION_DOWN, key(c));
            touch(MotionEvent.ACTION_UP, key(c));
            // 200 ms after each release separates the taps, so each letter is a press of its own.
            idle(200);
        }
    }

    private void cancel() {
        // performClick calls the cancel button's listener directly, with no touch events.
        board().findViewById(R.id.btn_cancel).performClick();
        idle(0);
    }

    /** Long-presses the comma and slides onto its "mic" more key. */
    private void pressVoiceKey() {
        // Holding the comma 1000 ms opens its more-keys panel in the host window, where find looks
        // for it among shown views.
        touch(MotionEvent.ACTION_DOWN, key(','));
        idle(1000);
        MoreKeysKeyboardView panel = find(host.getWindow().getDecorView(), MoreKeysKeyboardView.class);
        BaseKeyItem mic = null;
        for (BaseKeyItem k : panel.getKeyboard().getKeys()) {
            // Keeps the last key whose code is -7; if the panel has none, mic stays null and the
            // arithmetic below throws.
            mic = k.getCode() == -7 ? k : mic;
        }
        int[] panelAt = new int[2];
        int[] keysAt = new int[2];
        panel.getLocationInWindow(panelAt);
        keys.getLocationInWindow(keysAt);
        // touch sends coordinates in the keys view's space, so the panel's window offset minus the
        // keys' offset moves the mic key's centre into that space. Example: panel at window x 40,
        // keys at x 0, mic at x 100 with width 60 gives 40 - 0 + 100 + 30 = 170.
        float x = panelAt[0] - keysAt[0] + mic.getX() + mic.getWidth() / 2f;
        float y = panelAt[1] - keysAt[1] + mic.getY() + mic.getHeight() / 2f;
        // The same finger slides onto the mic key and lifts there, which selects it.
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(0);
    }

    /** The voice board's view over the keys, or null. */
    private View board() {
        View text = KeyboardViewHelper.getKeyboardContainer().findViewById(R.id.text_voice);
        // A text_voice with no parent is its own root and is returned as the board; otherwise its
        // direct parent is the board. Null means no text_voice is in the container.
        return text == null ? null : text.getRootView() == text ? text : (View) text.getParent();
    }

    private String text(int id) {
        // Only valid while the board is open, since board() is null otherwise.
        return ((TextView) board().findViewById(id)).getText().toString();
    }

    /**
     * Chars passed here widen to their code, so ' ' looks for code 32; a layout without that code
     * fails the test.
     */
    private BaseKeyItem key(int code) {
        for (BaseKeyItem k : keys.getKeyboard().getKeys()) {
            if (k.getCode() == code) {
                return k;
            }
        }
        throw new AssertionError("no key " + code);
    }

    private void touch(int action, BaseKeyItem key) {
        touch(action, key.getX() + key.getWidth() / 2f, key.getY() + key.getHeight() / 2f);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; the event is recycled once
        // the keys view has handled it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        keys.dispatchTouchEvent(event);
        event.recycle();
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first search returning the first instance whose own and ancestors' visibility make
        // isShown true; null if none.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the keyboard's worker threads (suggestions, dictionaries) finish, then runs the main looper for millis. */
    private static void idle(long millis) {
        // Workers are drained first so results they post to the main looper are run within
        // idleFor.
        ProcessReset.idleWorkers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
