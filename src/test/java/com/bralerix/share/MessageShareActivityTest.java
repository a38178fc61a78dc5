package com.bralerix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.inputmethod.latin.LatinIME;
import com.facebook.FacebookSdk;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

/** Sharing a GIF file to Facebook Messenger through MessageShareActivity's action_share. */
@RunWith(RobolectricTestRunner.class)
public class MessageShareActivityTest {

    /** Messenger's platform provider: the share protocol versions the installed Messenger speaks. */
    public static class MessengerVersions extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"version"});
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

    /** Shares the file as the GIF board does and returns what the activity started. */
    private Intent share(File file) {
        MessageShareActivity.start(app, file.getPath(), 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<MessageShareActivity> controller =
                Robolectric.buildActivity(MessageShareActivity.class, intent).create();
        // It finishes in onCreate, so Android never resumes it.
        assertTrue(controller.get().isFinishing());
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        controller.destroy();
        return started;
    }

    @Test
    public void sharedGifReachesMessengerAsContentUriOrTheStoreWithoutMessenger() throws Exception {
        File gif = new File(app.getCacheDir(), "image-shares/goal.gif");
        gif.getParentFile().mkdirs();
        Files.write(gif.toPath(), new byte[]{'G', 'I', 'F'});
        // Without the keyboard running the activity only closes.
        assertNull(share(gif));

        ServiceController<LatinIME> ime = Robolectric.buildService(LatinIME.class).create();
        assertEquals(Uri.parse("market://details?id=com.facebook.orca"), share(gif).getData());

        // The device: the Facebook SDK initialized at app start (its init provider's job), its
        // background work held so nothing reaches the network; an emulator ("generic") running a
        // debug build, where the SDK accepts Messenger's signature; Messenger installed.
        final List<Runnable> held = new ArrayList<>();
        FacebookSdk.setExecutor(held::add);
        FacebookSdk.sdkInitialize(app);
        ShadowBuild.setBrand("generic");
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(app.getPackageManager()).installPackage(messenger);
        Robolectric.setupContentProvider(MessengerVersions.class, "com.facebook.orca.provider.MessengerPlatformProvider");

        Intent send = share(gif);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.orca", send.getPackage());
        assertEquals("image/gif", send.getType());
        assertEquals(Uri.parse("content://com.nordara.keyboard.theme.realmadridcf.provider.files/cache/image-shares/goal.gif"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("{\"image\":\"gif\"}", send.getStringExtra("com.facebook.orca.extra.METADATA"));
        ime.destroy();
    }
}
