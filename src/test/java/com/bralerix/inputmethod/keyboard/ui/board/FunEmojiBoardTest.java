/*
 * Drives the emoji board of a real LatinIME service inside a Robolectric activity. Setup builds an
 * EditText, creates the service and attaches its input view below the editor. Each test taps the
 * emoji key and then acts on views it finds by id under the input view. The public static helpers
 * are also used by other test classes, so changing them affects those tests too. Views are chosen
 * by whether they are on screen, because the board keeps pages and tab strips in the tree that are
 * present but not visible.
 */
package com.bralerix.inputmethod.keyboard.ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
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

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.key.BaseKeyItem;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.nordara.keyboard.theme.realmadridcf.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The emoji board as a user reaches it: the emoji key of LatinIME's keyboard, typing into an editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FunEmojiBoardTest {
    /**
     * Kept so stopKeyboard can destroy the service after each test.
     */
    private ServiceController<LatinIME> controller;
    private LatinIME ime;
    /**
     * The view LatinIME created; tests search it, not the activity, for board views.
     */
    private View input;
    private EditText editor;

    @Before
    public void startKeyboard() {
        // The editor is made from an Activity because showKeyboard casts the editor's context to
        // Activity to set the content view.
        editor = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
        controller = Robolectric.buildService(LatinIME.class).create();
        ime = controller.get();
        input = showKeyboard(ime, editor);
    }

    /** Shows the input view below the editor and starts input into it, as the framework does. */
    public static View showKeyboard(LatinIME ime, EditText editor) {
        // The input view is created before input starts. The editor spans the width and wraps its
        // height, and the input view is aligned to the bottom of the frame.
        View input = ime.onCreateInputView();
        FrameLayout frame = new FrameLayout(editor.getContext());
        frame.addView(editor, new FrameLayout.LayoutParams(-1, -2));
        frame.addView(input, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        ((Activity) editor.getContext()).setContentView(frame);
        // One EditorInfo is filled in by the editor's input connection and then passed to
        // startInput and onStartInputView, in the order the framework uses.
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(editor.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        // Idling runs the layout and start work that was posted, so the returned view is ready to
        // search.
        ShadowLooper.idleMainLooper();
        return input;
    }

    @After
    public void stopKeyboard() {
        controller.destroy();
    }

    private void tapEmojiKey() {
        tapEmojiKey(ime);
    }

    /** Taps the keyboard's emoji key (code -11). */
    public static void tapEmojiKey(LatinIME ime) {
        // Walks the keys of the current keyboard and taps the first with code -11 at its centre.
        // Key positions are in the keyboard view's coordinates, so the events go straight to that
        // view.
        KeyboardView keys = ime.getKeyboardView();
        for (BaseKeyItem key : keys.getKeyboard().getKeys()) {
            if (key.getCode() == -11) {
                long now = SystemClock.uptimeMillis();
                float x = key.getX() + key.getWidth() / 2f;
                float y = key.getY() + key.getHeight() / 2f;
                keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // The up event has the same down time and an event time 50 ms later, giving a
                // short tap at one point.
                keys.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Thrown when the current layout has no emoji key, so the calling test stops here.
        throw new AssertionError("no emoji key");
    }

    public static boolean onScreen(View view) {
        // isShown requires the view and all its ancestors to be visible and attached.
        // getGlobalVisibleRect adds that some part of it lies inside the visible area, which
        // excludes pages scrolled off to one side.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The cells of the page on screen. */
    public static List<View> cells(View root) {
        List<View> out = new ArrayList<>();
        // Gathers every list with the recycler_view id, then drops those not on screen. It walks
        // backwards so that removals don't shift the indices still to be visited.
        collect(root, R.id.recycler_view, out);
        for (int i = out.size() - 1; i >= 0; i--) {
            if (!onScreen(out.get(i))) {
                out.remove(i);
            }
        }
        List<View> cells = new ArrayList<>();
        // Cells are the direct children of each remaining list, in child order; the tests treat
        // index 0 as the first cell of the page.
        for (View list : out) {
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                cells.add(((ViewGroup) list).getChildAt(i));
            }
        }
        return cells;
    }

    /** Views with this id under root; all views when id is 0. */
    public static void collect(View view, int id, List<View> out) {
        // The view itself is tested before its children, so results come in depth-first tree order
        // and a root carrying the id is included.
        if (id == 0 || view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    public static String text(View cell) {
        // A cell that is itself a TextView is read directly; otherwise its text_view child is
        // read, and a cell with neither throws.
        View text = cell instanceof TextView ? cell : cell.findViewById(R.id.text_view);
        return ((TextView) text).getText().toString();
    }

    /** Lets animations run and draws two frames, as the screen would: a pager ends its scroll while drawing. */
    public static void frame(View root) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The bitmap takes the root's size, so the root must already be laid out with non-zero
        // width and height or createBitmap throws. The second draw gives the pager another frame
        // after its scroll step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        root.draw(canvas);
        root.draw(canvas);
        // Runs any work that was posted while drawing.
        ShadowLooper.idleMainLooper();
    }

    /** The category tabs on screen. */
    public static ViewGroup tabs(View root) {
        List<View> out = new ArrayList<>();
        collect(root, R.id.fun_content_tab, out);
        // More than one tab strip can be in the tree; the first one that is shown is returned.
        for (View tabs : out) {
            if (tabs.isShown()) {
                return (ViewGroup) tabs;
            }
        }
        throw new AssertionError("no tabs shown");
    }

    static String emoji(String spec) {
        // Parses a hexadecimal code point, for example "1f600" gives 128512, which toChars turns
        // into a surrogate pair of two chars.
        return new String(Character.toChars(Integer.parseInt(spec, 16)));
    }

    @Test
    public void emojiKeyOpensTheBoardOverTheKeysWithTheCategoriesOfTheArrays() {
        View inputBoard = input.findViewById(R.id.function_board_container);
        tapEmojiKey();
        View board = input.findViewById(R.id.container_view);
        assertNotNull(board);
        assertTrue(board.isShown());
        // The board covers the whole input board: strip and keys.
        View boardRoot = (View) board.getParent();
        // Equal heights and a top of 0 show that the board's root fills function_board_container
        // from its top edge.
        assertEquals(inputBoard.getHeight(), boardRoot.getHeight());
        assertEquals(0, boardRoot.getTop());
        // Recent, then the eight categories; the default page is the first category.
        assertEquals(9, tabs(input).getChildCount());
        String[] faces = input.getResources().getStringArray(R.array.emoji_eight_smiley_people);
        List<View> cells = cells(input);
        assertTrue(cells.size() > 3);
        // The first three cells must show the first three array entries in order, which shows the
        // default page is this category.
        for (int i = 0; i < 3; i++) {
            assertEquals(emoji(faces[i]), text(cells.get(i)));
        }
    }

    @Test
    public void tappedEmojiIsCommittedAndHeadsTheRecents() {
        tapEmojiKey();
        String[] faces = input.getResources().getStringArray(R.array.emoji_eight_smiley_people);
        // Tapping the third cell and then the first commits in tap order, so the editor holds face
        // 2 followed by face 0.
        cells(input).get(2).performClick();
        cells(input).get(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(emoji(faces[2]) + emoji(faces[0]), editor.getText().toString());

        // Tab 0 is recents. After a frame the latest tap comes first, so face 0 precedes face 2,
        // the reverse of the commit order.
        tabs(input).getChildAt(0).performClick();
        frame(input);
        List<View> recents = cells(input);
        assertEquals(emoji(faces[0]), text(recents.get(0)));
        assertEquals(emoji(faces[2]), text(recents.get(1)));
    }

    @Test
    public void emoticonCommitsItsText() {
        tapEmojiKey();
        // item_container holds the board's type buttons. The third opens emoticons, just as
        // openGifTab in the GIF test uses the second for GIFs.
        ViewGroup types = input.findViewById(R.id.item_container);
        types.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        String[] emoticons = input.getResources().getStringArray(R.array.emoji_emoticons);
        List<View> cells = cells(input);
        // Emoticon cells show the array strings unchanged, with no code point parsing, and that
        // same text is committed.
        assertEquals(emoticons[1], text(cells.get(1)));
        cells.get(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(emoticons[1], editor.getText().toString());
    }

    @Test
    public void deleteRemovesOneCharacterAndBackReturnsToTheKeys() {
        // The caret is put after "ab" and an emoji is added. One delete gives back "ab", so a
        // single delete removes the whole emoji whatever its char length. The next delete removes
        // "b".
        editor.setText("ab");
        editor.setSelection(2);
        tapEmojiKey();
        cells(input).get(0).performClick();
        ShadowLooper.idleMainLooper();
        View delete = input.findViewById(R.id.emoji_delete_key);
        delete.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("ab", editor.getText().toString());
        delete.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("a", editor.getText().toString());

        input.findViewById(R.id.back_to_keyboard).performClick();
        ShadowLooper.idleMainLooper();
        // Back removes container_view from the tree rather than hiding it, and the keys are shown
        // again.
        assertNull(input.findViewById(R.id.container_view));
        assertTrue(ime.getKeyboardView().isShown());
        // The keys answer again: the emoji key reopens the board.
        tapEmojiKey();
        assertTrue(input.findViewById(R.id.container_view).isShown());
    }
}
