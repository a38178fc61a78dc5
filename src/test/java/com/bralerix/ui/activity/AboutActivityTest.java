/*
 * Checks AboutActivity's buttons and its hidden device-info copy. open builds and resumes a new
 * activity each time; clicks are made with performClick and results read from started intents, the
 * clipboard and the row container. Ten version taps, each 100 ms apart, copy device info only
 * while DEBUG logging is on for the "NordaRa" tag, and a gap of 600 ms restarts the count.
 */
package com.bralerix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.nordara.keyboard.theme.realmadridcf.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private AboutActivity open() {
        return Robolectric.buildActivity(AboutActivity.class, AboutActivity.createIntent(app)).setup().get();
    }

    @Test
    public void rateUpdateAndShareOpenTheStoreAndTheShareSheet() {
        AboutActivity about = open();
        String store = "market://details?id=" + app.getPackageName();
        about.findViewById(R.id.about_rating_btn).performClick();
        // Rate and update open the same store page.
        assertEquals(store, shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.about_update_btn).performClick();
        assertEquals(store, shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.about_share_btn).performClick();
        // The share button starts an intent wrapping the SEND intent in EXTRA_INTENT.
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("here: https://play.google.com/store/apps/details?id="
                + app.getPackageName()));
        assertEquals(View.GONE, about.findViewById(R.id.about_follow_us_btn).getVisibility());
    }

    @Test
    public void tenQuickTapsOnTheVersionCopyDeviceInfoWhenLoggingIsOn() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        AboutActivity about = open();
        View version = about.findViewById(R.id.about_version_btn);
        tap(version, 10);
        assertFalse(clipboard.hasPrimaryClip()); // logging off

        // Turns on DEBUG for the tag the copy depends on.
        ShadowLog.setLoggable("NordaRa", Log.DEBUG);
        tap(version, 9);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // too slow: counting starts again
        // Nine taps after the pause: still short of ten.
        tap(version, 9);
        assertFalse(clipboard.hasPrimaryClip());
        // The tenth tap of this run copies the info.
        tap(version, 1);
        String info = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(info, info.startsWith("PackageName = " + app.getPackageName() + "\nDeviceUID = "));

        int rows = ((ViewGroup) about.findViewById(R.id.container)).getChildCount();
        // The setting is read as the activity builds its rows, so only the newly opened activity
        // shows the extra row.
        KeyboardSettings.setDeveloperOptions(true); // and a developer-options row
        assertEquals(rows + 1, ((ViewGroup) open().findViewById(R.id.container)).getChildCount());
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
            // 100 ms between taps stays inside the quick-tap window, as ten such taps do copy.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
