/*
 * Checks background albums end to end under Robolectric. Each test points the app's "api_base_url"
 * preference either at an ApiServer that serves an album list and PNGs from a temporary folder, or
 * at a port where no server was started. It then builds LatinIME's input view in a host window and
 * drives the chooser activity, the album board or the strip's buttons. The shown photo set is
 * identified by the top-left pixel of a view's bitmap background. The server and service are kept
 * in fields so tearDown can stop and destroy them.
 */
package com.bralerix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.background.BgAlbumManager;
import com.bralerix.background.BgAlbumStorage;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.view.emoji.content.KikaRecyclerView;
import com.bralerix.model.app.BgAlbum;
import com.bralerix.server.ApiServer;
import com.nordara.keyboard.theme.realmadridcf.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Background albums: the chooser, the album board, the keyboard background, next photo set and the wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp", shadows = BgAlbumChooseActivityTest.RecordingWallpaperManager.class)
public class BgAlbumChooseActivityTest {

    /**
     * Expected top-left pixels. WHITE_1 is the board before any change and after picking
     * classic_white. WHITE_2 comes after one next-set step. NIGHT is night_blue. WHITE_WALLPAPER_2
     * is the recorded wallpaper while the second set is current. STADIUM is the fill painted into
     * every served PNG.
     */
    private static final int WHITE_1 = 0xFF5A626E;
    private static final int WHITE_2 = 0xFF785A16;
    private static final int NIGHT = 0xFF0D1B3E;
    private static final int WHITE_WALLPAPER_2 = 0xFFE8C860;
    private static final int STADIUM = 0xFF2E7D32;

    /**
     * A fresh folder for each test, removed afterwards, so the fixed name "api" can be created
     * once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    /**
     * Set by startKeyboard, which every test calls; tearDown destroys it.
     */
    private ServiceController<LatinIME> ime;
    /**
     * The view from onCreateInputView, placed at the bottom of a host activity so it is measured
     * and laid out.
     */
    private View input;

    @After
    public void tearDown() throws Exception {
        // Only the chooser tests start a server; the album board tests leave this null.
        if (server != null) {
            server.stop();
        }
        ime.destroy();
    }

    @Test
    public void chooserListsBundledAndServedAlbumsAndADownloadedOneBecomesTheKeyboardBackground() throws Exception {
        File root = tmp.newFolder("api");
        new File(root, "bg").mkdirs();
        new File(root, "images").mkdirs();
        // Two served albums. classic_white has only a name; stadium has a cover and one photo set
        // with a keyboard background and a wallpaper. Together with the bundled night_blue, the
        // grid shows three rows, not four, so the served classic_white does not add a second row.
        Files.write(new File(root, "bg/albums.json").toPath(), ("{\"data\":{\"bg_album_list\":[{\"name\":\"classic_white\"},"
                + "{\"name\":\"stadium\",\"cover\":{\"url\":\"${BASE_URL}images/stadium_cover.png\"},\"photo_set\":[{\"id\":\"s1\","
                + "\"keyboard_bg\":{\"id\":\"s1_bg\",\"url\":\"${BASE_URL}images/stadium_bg.png\"},"
                + "\"wallpaper\":{\"id\":\"s1_wp\",\"url\":\"${BASE_URL}images/stadium_wp.png\"}}]}]}}").getBytes(StandardCharsets.UTF_8));
        // Every image the stadium album can show is filled with STADIUM, so any of them on the
        // board reads back as that pixel.
        for (String name : new String[] {"stadium_cover", "stadium_bg", "stadium_wp"}) {
            png(new File(root, "images/" + name + ".png"), STADIUM);
        }
        server = new ApiServer(root);
        server.start(0);
        // commit writes at once, so the keyboard and chooser built next read this server's
        // address.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_base_url", server.getBaseUrl()).commit();
        View board = startKeyboard().findViewById(R.id.function_board_container);
        // Nothing has been chosen yet, so the board shows the first set of classic_white.
        assertEquals(WHITE_1, pixel(board));

        // These extras must come back on the home screen intent when the chooser is left, as the
        // end of this test checks.
        Intent launch = new Intent(app, BgAlbumChooseActivity.class).putExtra("from_silent_push", true)
                .putExtra("from_silent_push_count", "2").putExtra("from_silent_push_text", "Match day");
        BgAlbumChooseActivity chooser = Robolectric.buildActivity(BgAlbumChooseActivity.class, launch).setup().get();
        RecyclerView grid = (RecyclerView) chooser.findViewById(R.id.recycler_view);
        // The served part of the list arrives from the server off the main thread. waitFor keeps
        // idling the main looper until the adapter holds all three albums.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("[classic_white, night_blue, stadium]", names(grid));

        // The try field is for paying users: the unpaid one gets the premium offer.
        chooser.findViewById(R.id.fab).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, chooser.findViewById(R.id.input).getVisibility());

        View stadium = row(grid, 2);
        // The served album is not on the device yet, so its row offers the download button.
        assertEquals(View.VISIBLE, stadium.findViewById(R.id.download).getVisibility());
        stadium.findViewById(R.id.download).performClick();
        // The current album becomes stadium only after the images are saved and the album is
        // applied. Idling then lets the row and board updates posted to the main thread run.
        waitFor(() -> "stadium".equals(BgAlbumManager.getInstance().getCurrentAlbumName()));
        ShadowLooper.idleMainLooper();

        // Downloaded and selected: saved, shown as selected, and the keyboard's background now.
        assertTrue(new File(BgAlbumStorage.getAlbumRootDirectory(app), "stadium/stadium_bg.png").isFile());
        assertEquals(View.VISIBLE, row(grid, 2).findViewById(R.id.ic_select).getVisibility());
        // R.id.input, hidden after the fab click above, is shown again once an album has been
        // selected.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.input).getVisibility());
        assertEquals(STADIUM, pixel(board));

        // Done goes home, with the push extras it was started with.
        chooser.onBackPressed();
        // onBackPressed starts NavigationActivity and forwards the push count and text it was
        // launched with.
        Intent home = shadowOf(chooser).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("2", home.getStringExtra("from_silent_push_count"));
        assertEquals("Match day", home.getStringExtra("from_silent_push_text"));
    }

    @Test
    public void aFailedDownloadBringsTheButtonBack() throws Exception {
        File root = tmp.newFolder("api");
        // Only the album list is written; no images folder exists, so every image request fails.
        new File(root, "bg").mkdirs();
        // The album's images are not on the server.
        Files.write(new File(root, "bg/albums.json").toPath(), ("{\"data\":{\"bg_album_list\":[{\"name\":\"stadium\","
                + "\"cover\":{\"url\":\"${BASE_URL}images/stadium_cover.png\"},\"photo_set\":[{\"id\":\"s1\","
                + "\"keyboard_bg\":{\"id\":\"s1_bg\",\"url\":\"${BASE_URL}images/stadium_bg.png\"}}]}]}}").getBytes(StandardCharsets.UTF_8));
        server = new ApiServer(root);
        server.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_base_url", server.getBaseUrl()).commit();
        startKeyboard();
        // Launched without push extras; back-navigation is not checked here.
        BgAlbumChooseActivity chooser = Robolectric.buildActivity(BgAlbumChooseActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) chooser.findViewById(R.id.recycler_view);
        // Still three rows: the bundled classic_white and night_blue plus the served stadium.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);

        // The album is taken before the click so isDownloading is asked about the same item the
        // row started.
        BgAlbum stadium = (BgAlbum) ((KikaRecyclerView.ItemAdapter<?>) grid.getAdapter()).getItem(2);
        row(grid, 2).findViewById(R.id.download).performClick();
        // The failure reaches the listeners on the main thread, the manager's last.
        waitFor(() -> !BgAlbumManager.getInstance().isDownloading(stadium));
        assertEquals(View.VISIBLE, row(grid, 2).findViewById(R.id.download).getVisibility());
        // The progress bar ends INVISIBLE, not GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, row(grid, 2).findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void albumBoardSelectsNextPhotoSetMovesOnAndWallpaperIsSet() throws Exception {
        // The recorded bitmap is static and could still hold an earlier test's value, so it is
        // cleared before waiting on it.
        RecordingWallpaperManager.wallpaper = null;
        // No server is started at this address, so the board lists only the bundled albums, as the
        // names assertion shows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_base_url", "http://127.0.0.1:1/").commit();
        View root = startKeyboard();
        View board = root.findViewById(R.id.function_board_container);

        // The album entry of the strip's menu opens the album board over the keys, at their height.
        int keyboardHeight = root.getHeight();
        ((ViewGroup) root.findViewById(R.id.menu_root)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // The board is added inside the input view when it opens, so its grid is found by
        // searching the view tree.
        RecyclerView grid = albumGrid(root);
        assertEquals(keyboardHeight, root.getHeight());
        assertEquals("[classic_white, night_blue]", names(grid));
        // Selecting night_blue: the board shows NIGHT, and only its row shows the selected mark.
        // The other row's mark is INVISIBLE.
        row(grid, 1).findViewById(R.id.select_container).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(NIGHT, pixel(board));
        assertEquals(View.VISIBLE, row(grid, 1).findViewById(R.id.ic_select).getVisibility());
        assertEquals(View.INVISIBLE, row(grid, 0).findViewById(R.id.ic_select).getVisibility());
        // Switching back to classic_white restarts at its first set, WHITE_1.
        row(grid, 0).findViewById(R.id.select_container).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(WHITE_1, pixel(board));

        // The strip's next-photo button moves to the album's next set, and round again.
        View next = root.findViewById(R.id.menu_cycle_theme);
        next.performClick();
        ShadowLooper.idleMainLooper();
        // From the first set, one step gives the second, WHITE_2.
        assertEquals(WHITE_2, pixel(board));

        // The wallpaper popup sets the current set's wallpaper.
        KeyboardViewHelper.openBoardSimple(PanelType.POPUP_WALLPAPER);
        ShadowLooper.idleMainLooper();
        root.findViewById(R.id.ok).performClick();
        // The wallpaper is set off the main thread, so the test polls the recorded bitmap instead
        // of asserting at once.
        waitFor(() -> RecordingWallpaperManager.wallpaper != null);
        assertEquals(WHITE_WALLPAPER_2, RecordingWallpaperManager.wallpaper.getPixel(0, 0));

        next.performClick();
        ShadowLooper.idleMainLooper();
        // From the second set, one more step returns WHITE_1, so classic_white wraps after two
        // sets.
        assertEquals(WHITE_1, pixel(board));

        // Starting input moves on by itself once the set has been shown for 8 hours.
        ime.get().onStartInputView(editor(), false);
        // The set was just changed, so starting input now keeps it.
        assertEquals(WHITE_1, pixel(board));
        // Back-dating the stored change time by exactly 8 hours is enough: the next start of input
        // moves from WHITE_1 to WHITE_2.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("pref_bg_change_time", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(8)).commit();
        ime.get().onStartInputView(editor(), false);
        assertEquals(WHITE_2, pixel(board));
    }

    @Test
    public void blurringTheNextPhotoSetLeavesTheKeyboardBackgroundItsSize() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_base_url", "http://127.0.0.1:1/").commit();
        View root = startKeyboard();
        View board = root.findViewById(R.id.function_board_container);
        // The blur runs on the holder's worker; here it ends after a frame has drawn the next set.
        Object holder = field(KeyboardViewHelper.getInputBoard(), "functionBoardHolder");
        // The worker is taken by reflection from the holder's private fields; the names must match
        // the fields declared on those classes.
        ExecutorService worker = (ExecutorService) field(holder, "executor");
        CountDownLatch drawn = new CountDownLatch(1);
        // This task blocks the worker until the latch opens, so the blur queued by the click
        // cannot finish before the frame below is drawn.
        worker.execute(() -> {
            try {
                drawn.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            root.findViewById(R.id.menu_cycle_theme).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(WHITE_2, pixel(board));
            // One offscreen frame of the board's size is drawn while the blur is held back.
            board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
        } finally {
            // Opening the latch in finally frees the worker even if an assertion above fails;
            // otherwise its thread would stay blocked.
            drawn.countDown();
        }
        // Waits for an empty task queued after the blur, then idles the main looper so the blur's
        // result is applied before the bounds are checked.
        worker.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        assertEquals(new Rect(0, 0, board.getWidth(), board.getHeight()), board.getBackground().getBounds());
    }

    /**
     * Robolectric's own WallpaperManager shadow can't load on SDK 35 (it names an SDK 36 class):
     * this one records the wallpaper set.
     */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager {
        /**
         * Static because the test reads it without a reference to the shadow instance; it holds
         * the bitmap passed in, not a copy.
         */
        static Bitmap wallpaper;

        /**
         * Replaces WallpaperManager.setBitmap for the whole class, so a wallpaper set from the
         * popup only lands here.
         */
        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            wallpaper = bitmap;
        }
    }

    /** LatinIME's input view for a text field, shown in a window so it is laid out. */
    private View startKeyboard() {
        // Only create runs, not a start command. The input view is made and input is started for a
        // plain text field before the view joins a window.
        ime = Robolectric.buildService(LatinIME.class).create();
        input = ime.get().onCreateInputView();
        ime.get().onStartInputView(editor(), false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, at the bottom as an input
        // window places it.
        frame.addView(input, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        host.setContentView(frame);
        // Idling runs the layout pass, so heights and background bitmaps are ready when the caller
        // reads them.
        ShadowLooper.idleMainLooper();
        return input;
    }

    private static EditorInfo editor() {
        EditorInfo editor = new EditorInfo();
        editor.inputType = EditorInfo.TYPE_CLASS_TEXT;
        return editor;
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, not its superclasses, so the
     * field must be declared there.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The background must be a BitmapDrawable or the cast fails. Only pixel (0, 0) is read, which
     * is enough because each test image is one flat colour.
     */
    private static int pixel(View view) {
        return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0);
    }

    /**
     * Depth-first: it returns the first RecyclerView with this id found in child order, or null if
     * there is none.
     */
    private static RecyclerView albumGrid(View view) {
        if (view instanceof RecyclerView && view.getId() == R.id.recycler_view) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = albumGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The list's toString gives the "[a, b, c]" form the assertions compare against.
     */
    private static String names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        KikaRecyclerView.ItemAdapter<?> adapter = (KikaRecyclerView.ItemAdapter<?>) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(((BgAlbum) adapter.getItem(i)).name);
        }
        return names.toString();
    }

    private static View row(RecyclerView grid, int position) {
        // 100 ms on the main looper lets the grid lay out and bind. The position must then be on
        // screen, or the holder lookup is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void png(File file, int color) throws Exception {
        // TYPE_INT_RGB drops alpha, so it is saved opaque and the constants, all fully opaque,
        // read back unchanged.
        BufferedImage image = new BufferedImage(36, 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 36; x++) {
            for (int y = 0; y < 24; y++) {
                image.setRGB(x, y, color);
            }
        }
        ImageIO.write(image, "png", file);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds. Each pass idles the main looper so results posted from
        // background threads are handled between checks.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
