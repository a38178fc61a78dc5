/*
 * Drives LatinIME as the framework and a user would, and checks what reaches the editor and the
 * suggestion strip. startKeyboard builds an activity holding an EditText and the keyboard's input
 * view, creates the service and connects the editor through the InputMethod interface;
 * stopKeyboard destroys it after each test. Touches are synthesized MotionEvents at key centres
 * dispatched to the keyboard view; settle pumps the main looper and the worker threads and reports
 * selection moves back through onUpdateSelection, as the framework would. strip reads the
 * suggestion slots and pick clicks one; PersonalDictionary stands in for the system's user
 * dictionary provider.
 */
package com.bralerix.inputmethod.keyboard.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.UserDictionary;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.inputmethod.hangul.HangulComposer;
import com.android.inputmethod.latin.LatinIME;
import com.bralerix.ProcessReset;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.nordara.keyboard.theme.realmadridcf.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The typing engine as the user meets it: LatinIME started from its manifest entry, an editor
 * connected the framework's way, key touches and swipes on the keyboard view, taps on the strip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class InputManagerTest {
    /** A message field: multi-line text, which gets suggestions and auto-correction. */
    private static final int MESSAGE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

    private ServiceController<LatinIME> controller;
    private LatinIME ime;
    private View inputView;
    private KeyboardView keyboardView;
    private EditText editor;
    /** The selection as last reported to the keyboard. */
    private int selectionStart;
    private int selectionEnd;

    /**
     * Calls come in the framework's order: create, onCreateInputView, startInput,
     * onStartInputView, onWindowShown; keyboardView is read only after settling so the keyboard
     * for this editor is in place.
     */
    private void startKeyboard(int inputType) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(host);
        editor.setInputType(inputType);
        // A new editor is empty with its cursor at 0, so settle reports only later moves.
        selectionStart = selectionEnd = 0;
        controller = Robolectric.buildService(LatinIME.class).create();
        ime = controller.get();
        inputView = ime.onCreateInputView();
        FrameLayout frame = new FrameLayout(host);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the input view sits at the bottom of the
        // frame, below the editor's area.
        frame.addView(editor, new FrameLayout.LayoutParams(-1, -2));
        frame.addView(inputView, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        host.setContentView(frame);
        EditorInfo info = new EditorInfo();
        info.packageName = "com.example.editor";
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(editor.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        ime.onWindowShown();
        settle();
        keyboardView = ime.getKeyboardView();
    }

    @After
    public void stopKeyboard() {
        // Null when a test failed before startKeyboard ran.
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Runs the main looper and the engine's worker thread until both are done, and reports a moved
     * selection to the keyboard as the framework does.
     */
    private void settle() {
        // A committed letter moves the selection, and the keyboard's reaction to that report can
        // post more work, so the cycle repeats a fixed four times. E.g. tapping 't' into "" gives
        // 0→1, reported in round one; the engine's response to it runs in round two.
        for (int round = 0; round < 4; round++) {
            ShadowLooper.idleMainLooper();
            ProcessReset.idleWorkers();
            int start = editor.getSelectionStart();
            int end = editor.getSelectionEnd();
            if (start != selectionStart || end != selectionEnd) {
                Editable text = editor.getText();
                // Old selection first, then the new one; BaseInputConnection returns -1 for both
                // composing bounds when no composing span exists.
                ime.onUpdateSelection(selectionStart, selectionEnd, start, end,
                        BaseInputConnection.getComposingSpanStart(text), BaseInputConnection.getComposingSpanEnd(text));
                selectionStart = start;
                selectionEnd = end;
            }
        }
    }

    /**
     * Keys are matched by code: letters by their char, others such as -5, which the tests tap to
     * delete.
     */
    private BaseKeyItem key(int code) {
        for (BaseKeyItem k : keyboardView.getKeyboard().getKeys()) {
            if (k.getCode() == code) {
                return k;
            }
        }
        throw new AssertionError("no key " + code);
    }

    private void touch(int action, long downTime, float x, float y) {
        // Every event of one gesture carries the same downTime, so the view treats them as one
        // touch; meta state is 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        keyboardView.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(int code) {
        // A 40 ms hold with the main looper running, then a settle, then 400 ms of idle time
        // before the next tap.
        press(code, 40);
        settle();
        // Past the typing state, as between a user's taps.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** A tap as quick as the main thread runs nothing between down and up. */
    private void quickTap(int code) {
        // Down and up are dispatched back to back, so nothing queued on the main thread runs
        // between them.
        press(code, 0);
    }

    /** Down on the key's centre, the main looper run for holdMillis (none for 0), then up. */
    private void press(int code, long holdMillis) {
        BaseKeyItem key = key(code);
        // The key's centre: for a key at x=100 of width 60, x is 130.
        float x = key.getX() + key.getWidth() / 2f;
        float y = key.getY() + key.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x, y);
        if (holdMillis > 0) {
            ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
        }
        touch(MotionEvent.ACTION_UP, down, x, y);
    }

    private void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            tap(text.charAt(i));
        }
    }

    /** A swipe through the centres of the word's keys, in 20 ms steps. */
    private void swipe(String word, List<String> shownWhileSwiping) {
        // Each key-to-key segment is five moves 20 ms apart, 100 ms per segment; for "helo" that
        // is three segments, 15 moves and 300 ms.
        BaseKeyItem first = key(word.charAt(0));
        float x = first.getX() + first.getWidth() / 2f;
        float y = first.getY() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x, y);
        for (int i = 1; i < word.length(); i++) {
            BaseKeyItem k = key(word.charAt(i));
            float tx = k.getX() + k.getWidth() / 2f;
            float ty = k.getY() + k.getHeight() / 2f;
            for (int step = 1; step <= 5; step++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                // step/5 of the way from the last key's centre: step 1 is 20%, step 5 lands on the
                // target centre.
                touch(MotionEvent.ACTION_MOVE, down, x + (tx - x) * step / 5, y + (ty - y) * step / 5);
            }
            // The next segment starts from this key's centre.
            x = tx;
            y = ty;
            settle();
            // What the strip shows after each key is collected, so the test sees suggestions made
            // during the swipe and not only at the end.
            shownWhileSwiping.addAll(strip());
        }
        touch(MotionEvent.ACTION_UP, down, x, y);
        settle();
    }

    /** The words the strip shows, the most likely (the middle slot) first. */
    private List<String> strip() {
        ViewGroup words = (ViewGroup) inputView.findViewById(R.id.function_word_view);
        List<String> shown = new ArrayList<>();
        // With three slots, middle is 1 and the order read is 1, 2, 0: the middle, then the right
        // ones, wrapping round to the left; empty slots are skipped.
        int middle = words.getChildCount() / 2;
        for (int i = 0; i < words.getChildCount(); i++) {
            CharSequence text = ((TextView) words.getChildAt((middle + i) % words.getChildCount())).getText();
            if (text != null && text.length() > 0) {
                shown.add(text.toString());
            }
        }
        return shown;
    }

    private void pick(String word) {
        ViewGroup words = (ViewGroup) inputView.findViewById(R.id.function_word_view);
        for (int i = 0; i < words.getChildCount(); i++) {
            TextView view = (TextView) words.getChildAt(i);
            // contentEquals compares with any CharSequence, so a styled text in the view still
            // matches.
            if (word.contentEquals(view.getText())) {
                view.performClick();
                settle();
                return;
            }
        }
        // The failure message lists what the strip did show.
        throw new AssertionError(word + " not on the strip " + strip());
    }

    private String text() {
        return editor.getText().toString();
    }

    @Test
    public void spaceCommitsTheAutoCorrectionAndDeleteUndoesIt() {
        startKeyboard(MESSAGE);
        type("teh");
        assertEquals("teh", text());
        // Index 0 is the middle slot, the word a space would commit.
        assertEquals("the", strip().get(0));
        tap(' ');
        assertEquals("the ", text());
        // -5 is delete; right after an auto-correction it brings back the typed word.
        tap(-5);
        assertEquals("teh", text());
        // The restored word is taken back whole by the next delete.
        tap(-5);
        assertEquals("", text());
    }

    @Test
    public void suggestionsForAnEarlierPrefixCorrectNothing() {
        startKeyboard(MESSAGE);
        type("ga");
        // The engine's answer for "gat", which it would correct to "at", reaches the main thread
        // only after the next letter is typed, as on a busy phone.
        quickTap('t');
        // The worker finishes its job for "gat" while the main looper does not run, so its result
        // sits queued on the main thread until after 'e' is typed.
        ProcessReset.idleWorkers();
        quickTap('e');
        tap(' ');
        assertEquals("gate ", text());
    }

    @Test
    public void correctionRulesOfTheEditorAndTheCursor() {
        // A known word stays as typed; two quick spaces after a word give a period.
        startKeyboard(MESSAGE);
        // Two spaces after a known word: the first commits it, the second becomes ". ".
        type("the  ");
        assertEquals("the. ", text());
        // A cursor move made outside the keyboard ends the word: the next letter goes in there.
        type("helo");
        // The cursor moves without the keyboard; settle delivers the move through
        // onUpdateSelection.
        editor.setSelection(0);
        settle();
        type("a");
        assertEquals("athe. helo", text());
        // A plain single-line field asks for no auto-correction: the typed word is kept.
        controller.destroy();
        startKeyboard(InputType.TYPE_CLASS_TEXT);
        type("teh ");
        assertEquals("teh ", text());
        // A password field gets no suggestions at all.
        controller.destroy();
        startKeyboard(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        type("teh");
        // The message shows what the strip held if it was not empty.
        assertTrue(strip().toString(), strip().isEmpty());
    }

    @Test
    public void pickedSuggestionIsCommittedAndLearnt() {
        startKeyboard(MESSAGE);
        type("good ");
        // Right after "good " no word is known to follow it, so the strip stays empty.
        assertTrue("nothing follows good yet: " + strip(), strip().isEmpty());
        type("helo");
        pick("hello");
        assertEquals("good hello", text());
        // The next letter gets its space; after "good" the learnt word is offered.
        type("good ");
        assertEquals("good hello good ", text());
        assertEquals("hello", strip().get(0));
        // A comma after a picked word keeps the space for the word after it.
        pick("hello");
        type(",a");
        assertEquals("good hello good hello, a", text());
    }

    /** The system's personal dictionary, which Robolectric lacks: its words table in memory. */
    public static class PersonalDictionary extends ContentProvider {
        /**
         * An in-memory database, living as long as this provider instance.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // The columns UserDictionary.Words.addWord writes: word, frequency, locale, app id and
            // shortcut.
            db.execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY, word TEXT, frequency INTEGER,"
                    + " locale TEXT, appid INTEGER, shortcut TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The URI is ignored: every query reads the one words table.
            return db.query("words", columns, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("words", null, values);
            // Observers registered on the URI are told of the new row; a running keyboard learns
            // of the word only through such a notice.
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Update and delete change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void personalDictionaryWordsAreSuggestedAndAnUnknownPickedWordIsOfferedForIt() {
        // Registered under the user dictionary's authority before the service starts, so the
        // keyboard's resolver finds it from the first lookup.
        Robolectric.setupContentProvider(PersonalDictionary.class, UserDictionary.AUTHORITY);
        startKeyboard(MESSAGE);
        // Added in the system's personal dictionary screen while the keyboard runs.
        UserDictionary.Words.addWord(editor.getContext(), "Valverde", 250, null, Locale.US);
        type("valv");
        pick("Valverde");
        // A typed word no dictionary knows, picked from the strip, is offered for the dictionary.
        type("zorblat");
        pick("zorblat");
        pick(editor.getContext().getString(R.string.strip_save_word, "zorblat"));
        // This query goes through the resolver to PersonalDictionary.query; exactly one row must
        // hold the saved word.
        Cursor saved = editor.getContext().getContentResolver().query(UserDictionary.Words.CONTENT_URI,
                null, UserDictionary.Words.WORD + "=?", new String[] {"zorblat"}, null);
        assertEquals(1, saved.getCount());
    }

    @Test
    public void swipeOverHelloGivesHelloFirst() {
        startKeyboard(MESSAGE);
        List<String> live = new ArrayList<>();
        // One l is swiped, yet the committed word is "hello".
        swipe("helo", live);
        assertTrue("live suggestions while swiping", !live.isEmpty());
        assertEquals("hello", text());
        assertEquals("hello", strip().get(0));
        // The next swipe settles the word and gets its own space.
        swipe("the", live);
        assertEquals("hello the", text());
    }

    @Test
    public void koreanJamoComposeASyllable() {
        startKeyboard(MESSAGE);
        // The composer is used directly, not through keys; clearAll drops any syllable left in it
        // so the first jamo starts fresh.
        HangulComposer hangul = HangulComposer.getInstance();
        hangul.clearAll();
        hangul.onCodeInput('ㄱ');
        hangul.onCodeInput('ㅏ');
        assertEquals("가", text());
        hangul.onCodeInput('ㄴ');
        assertEquals("간", text());
        // Delete takes back one jamo, a following vowel takes the final consonant over.
        hangul.onCodeInput(-5);
        assertEquals("가", text());
        hangul.onCodeInput('ㄴ');
        hangul.onCodeInput('ㅏ');
        assertEquals("가나", text());
        // A character that is no jamo commits the syllable and itself.
        hangul.onCodeInput('.');
        assertEquals("가나.", text());
    }
}
