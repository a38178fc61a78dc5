/*
 * Drives the LatinIME service under Robolectric. Setup builds a host activity with an editor,
 * creates the service, puts its input view at the bottom of the same window and starts input on
 * the editor. Helpers find a key by code and touch its centre, advancing the main looper and the
 * engine's workers so each key finishes before the next. Tests check the editor text, the
 * more-keys panel, delete repeat, click sounds, vibration and the key preview, which is found by
 * walking the host's views.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralerix.ProcessReset;
import com.bralerix.inputmethod.keyboard.MoreKeysKeyboardView;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

/** LatinIME from the manifest, its keyboard in a host window, typing into an editor by key touches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = LatinIMEKeyboardTest.KeyClicks.class)
public class LatinIMEKeyboardTest {
    private ServiceController<LatinIME> service;
    private Activity host;
    private View inputView;
    private KeyboardView keyboardView;
    private EditText editor;

    /** Robolectric's audio shadow, recording the key clicks played through AudioManager. */
    @Implements(AudioManager.class)
    public static class KeyClicks extends ShadowAudioManager {
        /**
         * Static so the shadow and the tests share one list. It outlives each test, so a test
         * counts clicks only after clearing it.
         */
        static final List<Integer> played = new ArrayList<>();

        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            played.add(effectType);
        }
    }

    @Before
    public void startKeyboard() {
        // setup() takes the activity through create, start and resume, so it has a window to show
        // the keyboard in.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(host);
        service = Robolectric.buildService(LatinIME.class).create();
        // The input view is created directly and added to the host's own frame, so it is laid out
        // and measured inside the activity.
        inputView = service.get().onCreateInputView();
        FrameLayout frame = new FrameLayout(host);
        frame.addView(editor);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, the keyboard's own height,
        // placed at the bottom.
        frame.addView(inputView, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        host.setContentView(frame);
        startInput(InputType.TYPE_CLASS_TEXT);
        keyboardView = service.get().getKeyboardView();
    }

    /** The editor gets the focus: as the framework does, its connection reaches the service through InputMethod. */
    private void startInput(int inputType) {
        LatinIME ime = service.get();
        editor.setInputType(inputType);
        EditorInfo info = new EditorInfo();
        info.packageName = "com.example.editor";
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(editor.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        // Runs the work pending on the main looper, so the test goes on with input fully started.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopInput() {
        // The input window goes away with the service: its views detach.
        ((ViewGroup) inputView.getParent()).removeView(inputView);
        service.destroy();
    }

    private BaseKeyItem key(int code) {
        // Searches the keyboard shown at the time, so after a switch such as ?123 the symbol keys
        // are found; a code that is not there fails the test.
        for (BaseKeyItem k : keyboardView.getKeyboard().getKeys()) {
            if (k.getCode() == code) {
                return k;
            }
        }
        throw new AssertionError("no key " + code);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and there is no meta state. The coordinates are in
        // the keyboard view's own space, since the event goes straight to it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        keyboardView.dispatchTouchEvent(event);
        event.recycle();
    }

    private void press(int action, BaseKeyItem key) {
        // Touches the key's centre: a key at x 100 with width 80 is hit at x 140.
        touch(action, key.getX() + key.getWidth() / 2f, key.getY() + key.getHeight() / 2f);
    }

    private void hold(int code, long millis) {
        BaseKeyItem key = key(code);
        press(MotionEvent.ACTION_DOWN, key);
        // The looper advances millis between down and up, so timed behaviour such as a long press
        // or delete repeat fires as if the key were held that long.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        press(MotionEvent.ACTION_UP, key);
        // The engine's work for the key ends before the next one, as at a user's pace.
        ProcessReset.idleWorkers();
        // A further 200 ms lets delayed work after the release, such as hiding the preview, run
        // before the next key.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private void tap(int code) {
        // A 50 ms hold stands for an ordinary tap.
        hold(code, 50);
    }

    /** The texts shown over the keyboard in the host window's content, e.g. a key preview; not its suggestions. */
    private List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        collect(host.findViewById(android.R.id.content), texts);
        return texts;
    }

    private void collect(View view, List<String> texts) {
        // Hidden subtrees, the editor and the keyboard itself are skipped, so only text drawn
        // outside the keyboard, such as a preview, is gathered.
        if (view.getVisibility() != View.VISIBLE || view instanceof EditText || view == inputView) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The loop condition also fails for a view that is not a group, which ends the recursion
        // at leaves.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private MoreKeysKeyboardView shownPanel(View view) {
        // isShown also needs every ancestor to be visible, so a panel inside a hidden container
        // does not count.
        if (view instanceof MoreKeysKeyboardView && view.isShown()) {
            return (MoreKeysKeyboardView) view;
        }
        // The search goes depth-first from whatever view it is given; the tests pass the decor
        // view, so a panel outside the content view is found too.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MoreKeysKeyboardView panel = shownPanel(((ViewGroup) view).getChildAt(i));
            if (panel != null) {
                return panel;
            }
        }
        return null;
    }

    @Test
    public void keyTouchesTypeIntoTheEditor() {
        // A positive height shows the input view was laid out in the host window before any touch.
        assertTrue(keyboardView.isShown() && keyboardView.getHeight() > 0);
        tap('h');
        tap('i');
        tap(' ');
        assertEquals("hi ", editor.getText().toString());
        // Shift gives one capital, then the letters are small again.
        tap(-1);
        // After shift the letter key carries the code 'A', so it is looked up by that code.
        tap('A');
        tap('b');
        assertEquals("hi Ab", editor.getText().toString());
        // Removes the last character, the small b.
        tap(-5);
        assertEquals("hi A", editor.getText().toString());
        // ?123 switches to the symbols.
        tap(-3);
        // The lookup now runs against the symbols layout.
        tap('1');
        assertEquals("hi A1", editor.getText().toString());
    }

    @Test
    public void longPressTypesAMoreKey() {
        BaseKeyItem e = key('e');
        press(MotionEvent.ACTION_DOWN, e);
        // One full second with the key down opens the more-keys panel for e.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        MoreKeysKeyboardView panel = shownPanel(host.getWindow().getDecorView());
        BaseKeyItem accent = null;
        // Keeps the last key whose code is é; its position is relative to the panel.
        for (BaseKeyItem k : panel.getKeyboard().getKeys()) {
            accent = k.getCode() == 'é' ? k : accent;
        }
        // Slide onto é in the panel and lift there.
        int[] panelAt = new int[2];
        int[] keysAt = new int[2];
        panel.getLocationInWindow(panelAt);
        keyboardView.getLocationInWindow(keysAt);
        // Panel coordinates move into the keyboard view's space by the difference of the two
        // window offsets. A panel at x 300, a keyboard at x 0 and é at x 40 with width 60 give x
        // 370.
        float x = panelAt[0] - keysAt[0] + accent.getX() + accent.getWidth() / 2f;
        float y = panelAt[1] - keysAt[1] + accent.getY() + accent.getHeight() / 2f;
        // The events still go to the keyboard view: the move slides the same pointer onto é, and
        // the up commits it.
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("é", editor.getText().toString());
        // Lifting also closes the panel.
        assertNull(shownPanel(host.getWindow().getDecorView()));
        // A key whose first more key is automatic types it on long press, without a panel.
        hold('q', 1000);
        assertEquals("é1", editor.getText().toString());
    }

    @Test
    public void holdingDeleteRepeats() {
        // A field without suggestions, where each delete takes one character.
        startInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        tap('h');
        tap('e');
        tap('l');
        tap('l');
        tap('o');
        tap(' ');
        tap('w');
        tap('o');
        // One delete at once, then from 400 ms one every 50 ms: 550 ms give four more.
        hold(-5, 575);
        // "hello wo" has eight characters. Five deletions remove the last five: one on press, then
        // repeats at 400, 450, 500 and 550 ms of the 575 ms hold, leaving "hel".
        assertEquals("hel", editor.getText().toString());
    }

    @Test
    public void keyPressClicksAndVibratesAsSet() {
        Context app = RuntimeEnvironment.getApplication();
        // The preferences are written with commit before startInput runs again, so they are in
        // place when input restarts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sound_on", true)
                .putBoolean("vibrate_on", true).putInt("pref_vibration_duration_settings", 30).commit();
        startInput(InputType.TYPE_CLASS_TEXT);
        // Cleared after the restart, so clicks from earlier tests or from starting input do not
        // count.
        KeyClicks.played.clear();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        tap('h');
        // The shadow reports the length of the last vibration, which must match the 30 ms
        // preference.
        assertEquals(30, Shadows.shadowOf(vibrator).getMilliseconds());
        tap(-5);
        // The list is the failure message, so a wrong count shows which effects were played.
        assertEquals(KeyClicks.played.toString(), 2, KeyClicks.played.size());
        assertEquals(AudioManager.FX_KEYPRESS_STANDARD, (int) KeyClicks.played.get(0));
        assertEquals(AudioManager.FX_KEYPRESS_DELETE, (int) KeyClicks.played.get(1));
        // Sound off with the keyboard's own switch: keys are silent.
        ((KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING)).setSoundOn(false);
        tap('h');
        // Still two: the tap after sound was switched off played nothing.
        assertEquals(2, KeyClicks.played.size());
    }

    @Test
    public void previewShowsThePressedKey() {
        BaseKeyItem h = key('h');
        press(MotionEvent.ACTION_DOWN, h);
        // Checked while the key is still down, with no looper time passed.
        assertTrue(shownTexts().toString(), shownTexts().contains("h"));
        press(MotionEvent.ACTION_UP, h);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // 200 ms after the release, the preview text is gone.
        assertFalse(shownTexts().contains("h"));
        // The next key, pressed within 100 ms of the last release, keeps its preview while held.
        press(MotionEvent.ACTION_DOWN, h);
        press(MotionEvent.ACTION_UP, h);
        // Only 50 ms pass before g goes down, inside the 100 ms window.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        BaseKeyItem g = key('g');
        press(MotionEvent.ACTION_DOWN, g);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Even 200 ms into the hold, g's preview is still shown.
        assertTrue(shownTexts().toString(), shownTexts().contains("g"));
        press(MotionEvent.ACTION_UP, g);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(shownTexts().contains("g"));
        // Key popups off in the settings: no preview.
        ((KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING)).setPopupOn(false);
        BaseKeyItem j = key('j');
        press(MotionEvent.ACTION_DOWN, j);
        // Checked right after the press, as for h at the start.
        assertFalse(shownTexts().contains("j"));
        press(MotionEvent.ACTION_UP, j);
    }
}
