/*
 * Exercises the GIF tab of the emoji board against a local ApiServer that serves files from a
 * temporary folder. Setup starts the server, stores its base URL in the default preferences under
 * api_base_url, and shows LatinIME over an editor that accepts image/gif content. Each test writes
 * the server's JSON and image files, opens the tab through FunEmojiBoardTest's helpers, and polls
 * with await, because answers arrive on other threads. Teardown destroys the service before
 * stopping the server.
 */
package com.bralerix.inputmethod.keyboard.ui.model.fun;

import static com.bralerix.inputmethod.keyboard.ui.board.FunEmojiBoardTest.cells;
import static com.bralerix.inputmethod.keyboard.ui.board.FunEmojiBoardTest.frame;
import static com.bralerix.inputmethod.keyboard.ui.board.FunEmojiBoardTest.tabs;
import static com.bralerix.inputmethod.keyboard.ui.board.FunEmojiBoardTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.ContentInfo;
import android.view.OnReceiveContentListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.ui.board.FunEmojiBoardTest;
import com.bralerix.server.ApiServer;
import com.nordara.keyboard.theme.realmadridcf.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The GIF tab of the emoji board, served by the API server's stand-in from files this test writes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GifModelTest {
    /**
     * The image bytes served for every GIF, decoded once with default Base64 flags.
     */
    private static final byte[] GIF = Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", 0);

    /**
     * Serves as the server's root and as the place where reports.log is expected. JUnit creates it
     * for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;
    private ServiceController<LatinIME> controller;
    private View input;
    /**
     * Content the editor's listener received, in order of arrival; tests count its entries to know
     * that a GIF was sent.
     */
    private final List<ContentInfo> received = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = new ApiServer(folder.getRoot());
        // Port 0 lets the system pick a free port, so getBaseUrl is only read after start.
        server.start(0);
        // commit writes synchronously, so the URL is stored before the keyboard is created and can
        // read it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_base_url", server.getBaseUrl()).commit();
        // An editor that takes GIFs as content, as a messaging app's does.
        EditText editor = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
        // Records each payload and returns null, which tells the framework all of the content was
        // consumed.
        editor.setOnReceiveContentListener(new String[]{"image/gif"}, new OnReceiveContentListener() {
            @Override
            public ContentInfo onReceiveContent(View view, ContentInfo payload) {
                received.add(payload);
                return null;
            }
        });
        controller = Robolectric.buildService(LatinIME.class).create();
        // Reuses the emoji board test's setup, so the input view sits below this editor and input
        // has started into it.
        input = FunEmojiBoardTest.showKeyboard(controller.get(), editor);
    }

    @After
    public void stop() throws Exception {
        controller.destroy();
        server.stop();
    }

    private void write(String path, String text) throws Exception {
        write(path, text.getBytes("UTF-8"));
    }

    private void write(String path, byte[] data) throws Exception {
        File file = new File(folder.getRoot(), path);
        // Creates missing parent folders so that a nested path such as gif/list/goal.json can be
        // written in one call. An existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private static String gif(String id) {
        // Builds one resource entry: id and sourceId are both the given id, source is "Src " plus
        // the id, and the gif and mp4 URLs point under images/ after the ${BASE_URL} token. For
        // example, gif("g1") points at images/g1.gif, the file the tests write.
        return "{\"id\":\"" + id + "\",\"sourceId\":\"" + id + "\",\"source\":\"Src " + id + "\","
                + "\"gif\":{\"url\":\"${BASE_URL}images/" + id + ".gif\"},\"mp4\":{\"url\":\"${BASE_URL}images/" + id + ".mp4\"}}";
    }

    /** Runs the main looper until the condition holds; server answers come from other threads. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 250 rounds of 20 ms each, about five seconds of real time. Each round idles the
        // main looper so posted callbacks run, and the final assert fails the test if the
        // condition still doesn't hold.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    private void openGifTab() {
        FunEmojiBoardTest.tapEmojiKey(controller.get());
        ((ViewGroup) input.findViewById(R.id.item_container)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The GIF tab's error message with its retry button, if shown. */
    private ViewGroup errorShown() {
        // Returns the first shown view_error_view, or null while none is shown. The tests click
        // its child 1 to retry.
        List<View> errors = new ArrayList<>();
        FunEmojiBoardTest.collect(input, R.id.view_error_view, errors);
        for (View error : errors) {
            if (error.isShown()) {
                return (ViewGroup) error;
            }
        }
        return null;
    }

    private List<String> tabNames() {
        List<String> names = new ArrayList<>();
        ViewGroup tabs = tabs(input);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // A tab's name is the text of its first child.
            names.add(text(((ViewGroup) tabs.getChildAt(i)).getChildAt(0)));
        }
        return names;
    }

    @Test
    public void gifTabListsTheServersTagsAndGifs() throws Exception {
        // No tags on the server yet: the tab offers a retry.
        openGifTab();
        // No tag list exists when the tab first loads, so the error view appears. The files are
        // written afterwards, and the retry click loads them.
        await(() -> errorShown() != null);
        ViewGroup error = errorShown();
        write("gif/tags.json", "{\"data\":{\"tag\":[{\"key\":\"goal\"},{\"key\":\"party\"}]}}");
        write("gif/list/goal.json", "{\"data\":{\"resources\":[" + gif("g1") + "," + gif("g2") + "]}}");
        write("images/g1.gif", GIF);
        write("images/g2.gif", GIF);
        error.getChildAt(1).performClick();

        // Tabs read RECENT and then each tag key in upper case, in server order. The first tag's
        // list, goal, is loaded, which gives its two cells.
        await(() -> cells(input).size() == 2);
        assertEquals(List.of("RECENT", "GOAL", "PARTY"), tabNames());
        List<View> cells = cells(input);
        assertEquals("Src g1", ((TextView) cells.get(0).findViewById(R.id.source)).getText().toString());
        assertEquals("Src g2", ((TextView) cells.get(1).findViewById(R.id.source)).getText().toString());
    }

    @Test
    public void tappedGifIsCommittedIntoTheEditorAndAddedToTheRecents() throws Exception {
        write("gif/tags.json", "{\"data\":{\"tag\":[{\"key\":\"goal\"}]}}");
        write("gif/list/goal.json", "{\"data\":{\"resources\":[" + gif("g1") + "]}}");
        // A copy with its second-to-last byte set is served. The shared file must match this copy
        // byte for byte.
        byte[] served = GIF.clone();
        served[served.length - 2] = 0x3b;
        write("images/g1.gif", served);
        openGifTab();
        await(() -> cells(input).size() == 1);

        cells(input).get(0).performClick();
        await(() -> received.size() == 1);
        ContentInfo content = received.get(0);
        assertEquals("image/gif", content.getClip().getDescription().getMimeType(0));
        Uri uri = content.getClip().getItemAt(0).getUri();
        // A content URI from the app's provider. The part of its path after /cache/ names the file
        // inside the cache folder, so the test can read the shared bytes directly.
        assertEquals("content", uri.getScheme());
        // The provider serves the app's cache folder under "cache" (xml/file_provider_paths).
        assertEquals("com.nordara.keyboard.theme.realmadridcf.provider.files", uri.getAuthority());
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getPath().substring("/cache/".length()));
        assertArrayEquals(served, Files.readAllBytes(shared.toPath()));
        final File reports = new File(folder.getRoot(), "reports.log");
        // The share report for source id g1 reaches reports.log in the served folder after the
        // commit, so the test waits for it.
        await(() -> reports.exists() && new String(Files.readAllBytes(reports.toPath()), "UTF-8")
                .contains("gif/report/share?source_id=g1"));

        tabs(input).getChildAt(0).performClick();
        frame(input);
        // The recents tab then holds just this one GIF.
        assertEquals(1, cells(input).size());
    }

    @Test
    public void gifWithoutAnMp4UrlCanBeSentAgain() throws Exception {
        write("gif/tags.json", "{\"data\":{\"tag\":[{\"key\":\"goal\"}]}}");
        // An entry whose mp4 object is empty and which has no source field.
        write("gif/list/goal.json", "{\"data\":{\"resources\":[{\"id\":\"g1\",\"sourceId\":\"g1\","
                + "\"gif\":{\"url\":\"${BASE_URL}images/g1.gif\"},\"mp4\":{}}]}}");
        write("images/g1.gif", GIF);
        openGifTab();
        await(() -> cells(input).size() == 1);

        // The same GIF is sent twice and delivers two payloads, yet recents still holds it only
        // once.
        cells(input).get(0).performClick();
        await(() -> received.size() == 1);
        cells(input).get(0).performClick();
        await(() -> received.size() == 2);
        tabs(input).getChildAt(0).performClick();
        frame(input);
        assertEquals(1, cells(input).size());
    }
}
