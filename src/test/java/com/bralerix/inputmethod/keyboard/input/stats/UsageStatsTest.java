/*
 * Checks that typing in LatinIME and hiding the keyboard produce the usage reports CollectServer
 * receives. focus starts a new EditText in the host activity and connects it to the service; hide
 * finishes the input view and hides the window; both settle afterwards. settle runs the main
 * looper, then only the "data_collect" thread's looper, then the main looper again so anything the
 * collection work posted back also runs. Reports are timed by the system clock, which the tests
 * move with ShadowSystemClock.advanceBy, and each hide uploads what earlier hides reported, so
 * assertions follow a second hide.
 */
package com.bralerix.inputmethod.keyboard.input.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.ProcessReset;
import com.bralerix.datacollect.server.CollectServer;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Typing in LatinIME and hiding the keyboard sends the usage reports to the collection server. */
@RunWith(RobolectricTestRunner.class)
// CommitStats reads System.currentTimeMillis(): instrumented, it reads the clock the test advances.
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = "com.bralerix.inputmethod.keyboard.input.stats")
public class UsageStatsTest {

    private ServiceController<LatinIME> controller;
    private LatinIME ime;
    /**
     * Set by each test before focus, which adds editors to its content frame.
     */
    private Activity host;

    @After
    public void stop() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Each call makes a new field, so focusing again ends the previous field's session as another
     * app's field would.
     */
    private EditText focus(String pkg) {
        EditText editor = new EditText(host);
        ((FrameLayout) host.findViewById(android.R.id.content)).addView(editor);
        EditorInfo info = new EditorInfo();
        // A plain text field, without the multi-line flag.
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = pkg;
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(editor.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        ime.onWindowShown();
        settle();
        return editor;
    }

    /** The framework's hideWindow: the input view finishes, then the window is hidden. */
    private void hide() {
        ime.onFinishInputView(false);
        ime.onWindowHidden();
        settle();
    }

    private static void settle() {
        ShadowLooper.idleMainLooper();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only the collection thread is run here; the engine's other workers are run by tap
            // through ProcessReset.idleWorkers.
            if ("data_collect".equals(looper.getThread().getName())) {
                Shadows.shadowOf(looper).idle();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private void tap(int code) {
        KeyboardView view = ime.getKeyboardView();
        for (BaseKeyItem key : view.getKeyboard().getKeys()) {
            if (key.getCode() == code) {
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    long now = SystemClock.uptimeMillis();
                    // Each event takes the current time as both down and event time; after each,
                    // 60 ms of main looper time pass.
                    MotionEvent event = MotionEvent.obtain(now, now, action,
                            key.getX() + key.getWidth() / 2f, key.getY() + key.getHeight() / 2f, 0);
                    view.dispatchTouchEvent(event);
                    event.recycle();
                    ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
                }
                // The engine's work for the key ends before the next one, as at a user's pace.
                ProcessReset.idleWorkers();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // The code is cast to char so the message names the letter.
        throw new AssertionError("no key " + (char) code);
    }

    private static Map<String, String> only(String id) {
        List<CollectServer.Record> records = CollectServer.getInstance().find(id);
        // Exactly one record with the id must exist; the message lists them all otherwise.
        assertEquals(records.toString(), 1, records.size());
        return records.get(0).params;
    }

    @Test
    public void typedWordsReachTheServerInTheCommitAndEfficiencyReports() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        controller = Robolectric.buildService(LatinIME.class).create();
        ime = controller.get();
        // The input view becomes the activity's content, so keys have a size before any focus.
        host.setContentView(ime.onCreateInputView());
        // Counts left by earlier keyboards in this process go out with a first due report.
        focus("com.example.chat");
        hide();
        ShadowSystemClock.advanceBy(Duration.ofHours(7));
        hide();
        hide();
        CollectServer.getInstance().clear();

        EditText chat = focus("com.example.chat");
        // Seven characters, two words, no deletes: the source of the 7, 7, 0 and 2 below.
        for (char c : "hi you ".toCharArray()) {
            tap(c);
        }
        assertEquals("hi you ", chat.getText().toString());
        // Another field takes the focus: the first session ends with its text unsent.
        focus("com.example.mail");
        hide();
        // The commit report is due 6 h after the last one.
        ShadowSystemClock.advanceBy(Duration.ofHours(6).plusMinutes(1));
        hide();
        // Made but not yet uploaded: the next hide sends it.
        assertTrue(CollectServer.getInstance().find("input_commit").isEmpty());
        // Each hide uploads what the earlier ones reported.
        hide();

        Map<String, String> efficiency = only("keyboard_input_discard");
        assertEquals("7", efficiency.get("efficient_char_count"));
        assertEquals("7", efficiency.get("efficient_types_count"));
        assertEquals("0", efficiency.get("efficient_delete_count"));
        assertEquals("com.example.chat", efficiency.get("efficient_package_name"));
        assertEquals("typed", efficiency.get("efficient_type"));
        Map<String, String> commit = only("input_commit");
        // "hi" and "you" were both committed as typed, so both count as perfect and none as
        // corrected by space.
        assertEquals("2", commit.get("total_counts"));
        assertEquals("2", commit.get("perfect_counts"));
        assertEquals("0", commit.get("correct_space_counts"));
    }

    @Test
    public void onlyAFieldThatStartedEmptyReportsItsTextWhenRestarted() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        controller = Robolectric.buildService(LatinIME.class).create();
        ime = controller.get();
        host.setContentView(ime.onCreateInputView());
        EditText chat = focus("com.example.chat");
        for (char c : "hi ".toCharArray()) {
            tap(c);
        }
        // The interface is used directly to call restartInput and startInput as the framework
        // does.
        InputMethod method = (InputMethod) ime.onCreateInputMethodInterface();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.chat";
        // The app restarts the field it started empty: the text typed in it is reported.
        method.restartInput(chat.onCreateInputConnection(info), info);
        // Started anew, the field already holds text: a restart now reports nothing.
        method.startInput(chat.onCreateInputConnection(info), info);
        // After startInput on a field that already holds text, the letter typed and the restart
        // below add no report.
        tap('a');
        method.restartInput(chat.onCreateInputConnection(info), info);
        // The first hide reports, the second uploads, as in the test above.
        hide();
        hide();
        // "3" is the length of "hi "; a single record shows the second restart reported nothing.
        assertEquals("3", only("keyboard_input_efficient").get("efficient_char_count"));
    }
}
