/*
 * Exercises MessageShareActivity in two modes. A share started as the GIF board does either opens
 * the Play Store page for Messenger or sends Messenger a content URI, depending on whether the
 * keyboard service runs and Messenger with its platform provider is installed. A PICK request from
 * Messenger shows a GIF picker filled from a local ApiServer and answers with the chosen GIF for
 * the thread. Each test creates LatinIME itself and @After destroys it.
 */
package com.bralerix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.ui.board.FunEmojiBoardTest;
import com.bralerix.server.ApiServer;
import com.bralerix.widget.RatioFrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** Sharing GIFs to Facebook Messenger: a new share (action_share) and a reply Messenger asks for (PICK). */
@RunWith(RobolectricTestRunner.class)
public class MessageShareActivityTest {

    /** Messenger's platform provider: the share protocol versions the installed Messenger speaks. */
    public static class MessengerVersions extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so queries reach it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"version"});
            // One row with version 20150314, the same number as in the category messengerPick
            // adds.
            cursor.addRow(new Object[]{20150314});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LatinIME> ime;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stopKeyboard() {
        // Some tests never start the keyboard.
        if (ime != null) {
            ime.destroy();
        }
    }

    /** Shares the file as the GIF board does and returns what the activity started. */
    private Intent share(File file) {
        // The activity is launched from the application context; its intent is taken from the
        // shadow application rather than really started.
        MessageShareActivity.start(app, file.getPath(), 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<MessageShareActivity> controller =
                Robolectric.buildActivity(MessageShareActivity.class, intent).create();
        // It finishes in onCreate, so Android never resumes it.
        assertTrue(controller.get().isFinishing());
        // Null when the activity started nothing before finishing.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        controller.destroy();
        return started;
    }

    @Test
    public void sharedGifReachesMessengerAsContentUriOrTheStoreWithoutMessenger() throws Exception {
        // Android creates the app's providers, the Facebook SDK's init among them, as its process
        // starts; Robolectric on first use.
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".FacebookInitProvider").close();
        // The file lies under cache/image-shares, which is the path the content URI below ends
        // with.
        File gif = new File(app.getCacheDir(), "image-shares/goal.gif");
        gif.getParentFile().mkdirs();
        Files.write(gif.toPath(), new byte[]{'G', 'I', 'F'});
        // Without the keyboard running the activity only closes.
        assertNull(share(gif));

        ime = Robolectric.buildService(LatinIME.class).create();
        // With the keyboard running but no Messenger installed, the share opens Messenger's store
        // page.
        assertEquals(Uri.parse("market://details?id=com.facebook.orca"), share(gif).getData());

        // Messenger installed, with its platform provider.
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(app.getPackageManager()).installPackage(messenger);
        // Registers MessengerVersions under Messenger's provider authority so the share can read
        // the versions Messenger supports.
        Robolectric.setupContentProvider(MessengerVersions.class, "com.facebook.orca.provider.MessengerPlatformProvider");

        Intent send = share(gif);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.orca", send.getPackage());
        assertEquals("image/gif", send.getType());
        // The GIF is sent through the app's files provider, with "cache" mapping to the cache
        // directory.
        assertEquals(Uri.parse("content://com.nordara.keyboard.theme.realmadridcf.provider.files/cache/image-shares/goal.gif"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("{\"image\":\"gif\"}", send.getStringExtra("com.facebook.orca.extra.METADATA"));
    }

    /** Runs the main looper until the condition holds; server answers come from other threads. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 250 rounds of 20 ms sleep plus a looper idle, about 5 seconds, before the final
        // assertion reports the failure.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    private List<View> shown(View root, Class<?> type) {
        List<View> all = new ArrayList<>();
        // Takes the views FunEmojiBoardTest.collect adds for the root, then keeps the shown
        // instances of the given type.
        FunEmojiBoardTest.collect(root, 0, all);
        List<View> out = new ArrayList<>();
        for (View view : all) {
            if (type.isInstance(view) && view.isShown()) {
                out.add(view);
            }
        }
        return out;
    }

    @Test
    public void messengerPickRepliesToTheThreadWithTheChosenGif() throws Exception {
        File root = folder.getRoot();
        new File(root, "gif/list").mkdirs();
        new File(root, "images").mkdirs();
        // One tag, "goal", whose list file names one resource g1; ${BASE_URL} is left in the URLs
        // as written.
        Files.write(new File(root, "gif/tags.json").toPath(), "{\"data\":{\"tag\":[{\"key\":\"goal\"}]}}".getBytes("UTF-8"));
        Files.write(new File(root, "gif/list/goal.json").toPath(), ("{\"data\":{\"resources\":[{\"id\":\"g1\","
                + "\"gif\":{\"url\":\"${BASE_URL}images/g1.gif\"},\"mp4\":{\"url\":\"${BASE_URL}images/g1.mp4\"}}]}}").getBytes("UTF-8"));
        Files.write(new File(root, "images/g1.gif").toPath(), Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", 0));
        ApiServer server = new ApiServer(root);
        // Port 0 lets the server pick a free port; getBaseUrl is read after start.
        server.start(0);
        // The app is pointed at the server before the keyboard service is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_base_url", server.getBaseUrl()).commit();
        try {
            ime = Robolectric.buildService(LatinIME.class).create();
            // Messenger asks for a GIF to reply with in a thread.
            Intent pick = messengerPick("{\"image\":\"gif\"}");
            final MessageShareActivity activity = Robolectric.buildActivity(MessageShareActivity.class, pick).setup().get();
            final View picker = activity.getWindow().getDecorView();
            // Waits for the one resource in goal.json to appear as a single RatioFrameLayout.
            await(() -> shown(picker, RatioFrameLayout.class).size() == 1);
            boolean tagShown = false;
            for (View text : shown(picker, TextView.class)) {
                tagShown |= "goal".contentEquals(((TextView) text).getText());
            }
            assertTrue(tagShown);

            shown(picker, RatioFrameLayout.class).get(0).performClick();
            // The activity finishes only after the click's work on other threads is done, so the
            // wait polls.
            await(() -> activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Intent reply = shadowOf(activity).getResultIntent();
            assertEquals("image/gif", reply.getType());
            assertEquals("content", reply.getData().getScheme());
            // The thread token sent in al_applink_data comes back unchanged with the reply.
            assertEquals("thread-1", reply.getStringExtra("com.facebook.orca.extra.THREAD_TOKEN"));
            assertEquals("{\"image\":\"gif\"}", reply.getStringExtra("com.facebook.orca.extra.METADATA"));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void messengerPickWithoutAPickerTagCloses() {
        ime = Robolectric.buildService(LatinIME.class).create();
        // Metadata without an "image" entry makes the activity finish during onCreate.
        Intent pick = messengerPick("{}");
        ActivityController<MessageShareActivity> controller = Robolectric.buildActivity(MessageShareActivity.class, pick).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    /** Messenger's request for a picked reply in thread-1, with the metadata it sends. */
    private Intent messengerPick(String metadata) {
        Intent pick = new Intent("android.intent.action.PICK").setClass(app, MessageShareActivity.class)
                .addCategory("com.facebook.orca.category.PLATFORM_THREAD_20150314");
        Bundle extras = new Bundle();
        extras.putString("com.facebook.orca.extra.THREAD_TOKEN", "thread-1");
        extras.putString("com.facebook.orca.extra.METADATA", metadata);
        Bundle appLink = new Bundle();
        appLink.putBundle("extras", extras);
        // Messenger's extras sit in a nested "extras" bundle inside the al_applink_data extra.
        pick.putExtra("al_applink_data", appLink);
        return pick;
    }
}
