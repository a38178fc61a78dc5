/*
 * Runs a real LatinIME in a Robolectric activity, with its input view at the bottom of a frame
 * below an EditText, and takes the function strip from KeyboardViewHelper after the first idle.
 * Tests click strip views by id and then move the main looper's clock with idle, which runs posted
 * work and lets animations finish. That is why the menu is read only after 500 ms. Boards opened
 * from the strip are looked up and closed through KeyboardViewHelper by PanelType. Launched pages
 * and activities are read from the shadow application's queue of started intents.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.ui.board.BgAlbumOptionBoard;
import com.bralerix.inputmethod.keyboard.ui.board.BoardBgAlbum;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.ui.activity.SettingsActivity;
import com.bralerix.ui.activity.TestIme;
import com.nordara.keyboard.theme.realmadridcf.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * The function strip of the running keyboard: its menu switch and entries, the paste text, the
 * options button with its board, and the message overlay. LatinIME is started from the manifest
 * and types into a real EditText.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionStripViewTest {

    private Application app;
    private ServiceController<LatinIME> service;
    private View inputView;
    private EditText editor;
    private FunctionStripView strip;

    @Before
    public void startKeyboard() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(LatinIME.class).create();
        LatinIME ime = service.get();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(host);
        editor = new EditText(host);
        screen.addView(editor);
        inputView = ime.onCreateInputView();
        screen.addView(inputView, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        host.setContentView(screen);
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(editor.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        // The strip is fetched only after idling, once input has started and posted work has run.
        idle(0);
        strip = KeyboardViewHelper.getFunctionStrip();
    }

    @After
    public void stopKeyboard() {
        // The input window goes away with the service: its views detach.
        ((ViewGroup) inputView.getParent()).removeView(inputView);
        service.destroy();
    }

    @Test
    public void menuSwitchOpensEntriesThatDoTheirJobs() throws Exception {
        ViewGroup menu = strip.findViewById(R.id.menu_root);
        View options = strip.findViewById(R.id.entry_image_button);
        // The menu starts with three entries and is pushed to the right by a positive translation.
        // Opening it slides it to 0 and hides the options button.
        assertEquals(3, menu.getChildCount());
        assertTrue(menu.getTranslationX() > 0);

        strip.findViewById(R.id.menu_switch).performClick();
        idle(500);
        assertEquals(0f, menu.getTranslationX(), 0f);
        assertEquals(View.INVISIBLE, options.getVisibility());

        // Facebook: the web page, or the app's page link once the app is installed.
        menu.getChildAt(1).performClick();
        assertEquals("https://www.facebook.com/ExampleClub", startedPage());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        menu.getChildAt(1).performClick();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/ExampleClub", startedPage());
        menu.getChildAt(2).performClick();
        assertEquals("https://instagram.com/exampleclub", startedPage());

        // The album entry closes the menu and opens the album board over the keys.
        menu.getChildAt(0).performClick();
        idle(500);
        assertTrue(KeyboardViewHelper.getBoard(PanelType.BOARD_BG_ALBUM) instanceof BoardBgAlbum);
        assertTrue(menu.getTranslationX() > 0);
        assertEquals(View.VISIBLE, options.getVisibility());
        KeyboardViewHelper.closeBoard(PanelType.BOARD_BG_ALBUM);
        idle(0);

        options.performClick();
        idle(0);
        // The options button opens BgAlbumOptionBoard under BOARD_OPTION.
        assertTrue(KeyboardViewHelper.getBoard(PanelType.BOARD_OPTION) instanceof BgAlbumOptionBoard);
    }

    @Test
    public void pasteCommitsTheCopiedText() {
        View paste = strip.findViewById(R.id.paste_container);
        // The paste row stays gone until the clipboard holds text. A new primary clip is picked up
        // on the next idle, with its text shown in paste_content.
        assertEquals(View.GONE, paste.getVisibility());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copy", "see you at the match"));
        idle(0);
        assertEquals(View.VISIBLE, paste.getVisibility());
        assertEquals("see you at the match", ((TextView) strip.findViewById(R.id.paste_content)).getText().toString());

        // Pasting commits the clip's text into the editor and hides the row again.
        strip.findViewById(R.id.paste_button).performClick();
        idle(0);
        assertEquals("see you at the match", editor.getText().toString());
        assertEquals(View.GONE, paste.getVisibility());

        // A blank copy is not offered; a board opened over the keys takes the offer away.
        clipboard.setPrimaryClip(ClipData.newPlainText("copy", "  "));
        idle(0);
        assertEquals(View.GONE, paste.getVisibility());
        clipboard.setPrimaryClip(ClipData.newPlainText("copy", "again"));
        idle(0);
        assertEquals(View.VISIBLE, paste.getVisibility());
        // Opening the option board hides the row even though the clip is unchanged.
        strip.findViewById(R.id.entry_image_button).performClick();
        idle(0);
        assertEquals(View.GONE, paste.getVisibility());
    }

    @Test
    public void optionBoardOpensSubPageAndDismissesIt() {
        strip.findViewById(R.id.entry_image_button).performClick();
        idle(0);
        // The option board sits in the keyboard container. Its grid's parent ends at the keys'
        // bottom edge and the board is exactly that tall, so the keyboard height doesn't change.
        View board = KeyboardViewHelper.getKeyboardContainer();
        View grid = board.findViewById(R.id.recycler_view);
        View back = board.findViewById(R.id.back_btn);
        ViewGroup pages = board.findViewById(R.id.pop_container);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The board covers the keys and leaves the keyboard as high as it was.
        View keys = KeyboardViewHelper.getKeyboardView();
        assertEquals(keys.getBottom(), ((View) grid.getParent()).getBottom());
        assertEquals(keys.getBottom(), board.getHeight());

        // The card titled More opens one sub page in pop_container, hides the grid, shows the back
        // arrow and sets the title to the card's text.
        View more = card(board, app.getString(R.string.option_more));
        assertNotNull(more);
        more.performClick();
        idle(0);
        assertEquals(1, pages.getChildCount());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(app.getString(R.string.option_more), ((TextView) board.findViewById(R.id.title)).getText().toString());

        // A tap on the arrow reaches the arrow, not the page's rows.
        tap(back);
        idle(0);
        assertEquals(0, pages.getChildCount());
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());

        // Dismissing removes the option board from KeyboardViewHelper and shows the keys again.
        board.findViewById(R.id.dismiss_btn).performClick();
        idle(0);
        assertNull(KeyboardViewHelper.getBoard(PanelType.BOARD_OPTION));
        assertTrue(KeyboardViewHelper.getKeyboardView().isShown());
    }

    @Test
    public void settingsCardOpensSettingsForPremiumUsersOnly() {
        strip.findViewById(R.id.entry_image_button).performClick();
        idle(0);
        View settings = card(KeyboardViewHelper.getKeyboardContainer(), app.getString(R.string.option_settings));
        // Without premium, the click starts nothing and shows the premium toast. After
        // TestIme.setPaid marks the app as paid, the same card starts SettingsActivity.
        settings.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.premium_message), ShadowToast.getTextOfLatestToast());
        TestIme.setPaid(app, true);
        settings.performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toastShowsItsText() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(windowManager);
        // The window manager's view count before the message; later checks compare against it
        // rather than against an absolute number.
        int before = windows.getViews().size();
        KeyboardViewHelper.showMessage("Wallpaper Changed Successfully", 0);
        idle(0);
        List<View> views = windows.getViews();
        // The message adds exactly one view, which is the newest in the window manager's list.
        assertEquals(before + 1, views.size());
        View toast = views.get(views.size() - 1);
        assertEquals("Wallpaper Changed Successfully", ((TextView) toast.findViewById(R.id.message)).getText().toString());
        // A panel of the keyboard's own window: apps may not add toast windows themselves.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) toast.getLayoutParams();
        // Its layout params carry the input root view's window token.
        assertSame(KeyboardViewHelper.getInputRootView().getWindowToken(), params.token);
        // At 2.1 s the message has been removed, so it stays up for no longer than that.
        idle(2100);
        assertEquals(before, windows.getViews().size());

        // A second message shown while the first is up keeps its own two seconds.
        KeyboardViewHelper.showMessage("First", 0);
        idle(1500);
        KeyboardViewHelper.showMessage("Second", 0);
        idle(1000);
        assertEquals(before + 1, windows.getViews().size());
        idle(1100);
        assertEquals(before, windows.getViews().size());
    }

    private static void tap(View view) {
        // Computes the view's centre in window coordinates and sends a down and an up event there,
        // 50 ms apart, to the root view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String startedPage() {
        // Takes the next started activity intent, fails unless it is a view intent, and returns
        // its data as a string.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** The clickable menu card that shows this title. */
    private static View card(View view, String title) {
        // Once a TextView with this title is found, climbs its parents to the first view with a
        // click listener. A TextView that has its own listener returns itself.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            View card = view;
            while (!card.hasOnClickListeners()) {
                card = (View) card.getParent();
            }
            return card;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first, so the first match in tree order wins.
                View found = card(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs everything due by then; with 0
        // it runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
