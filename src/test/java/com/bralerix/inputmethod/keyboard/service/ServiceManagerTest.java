/*
 * Checks that ServiceManager hands out one instance per service type and starts each service in
 * two stages, timed on Robolectric's main looper clock. The crash reporter keeps logged errors for
 * ten seconds and then passes them to Crashlytics. The settings service runs its second stage on a
 * thread named work_thread. The test moves the clock forward by set amounts and then idles the
 * work thread, so the order of those idling calls matters.
 */
package com.bralerix.inputmethod.keyboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bralerix.inputmethod.keyboard.settings.CrashReporter;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.utils.AppSettings;
import com.crashlytics.android.Crashlytics;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Services made by the registry run their first stage at once and their second 10 s later. */
@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    /**
     * Scans every looper Robolectric knows for the one whose thread is named work_thread and runs
     * its queued tasks. If no such thread exists yet, nothing happens, so this only has an effect
     * after the service has posted its work there.
     */
    private static void idleWorkThread() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("work_thread".equals(looper.getThread().getName())) {
                Shadows.shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void bothStagesOfAServiceRunThroughTheRegistry() {
        Context app = RuntimeEnvironment.getApplication();
        // The application preloads the crash reporter on the main thread.
        ShadowLooper.idleMainLooper();
        CrashReporter reporter = ServiceManager.getService(ServiceType.SERVICE_FABRIC);
        // Asking twice returns the very same object, so the registry keeps a single instance per
        // type.
        assertSame(reporter, ServiceManager.getService(ServiceType.SERVICE_FABRIC));
        // First stage: errors are taken and kept until the reporter has started.
        IllegalStateException error = new IllegalStateException("stage test");
        reporter.logError(error);
        // Nine seconds in, the error is still held back; one more second reaches the ten second
        // mark, and only then does it show up in Crashlytics.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertFalse(Crashlytics.getLoggedExceptions().contains(error));
        // Second stage: Crashlytics starts and gets what was kept.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(Crashlytics.getLoggedExceptions().contains(error));
        // The identifier Crashlytics receives must match the one AppSettings gives for this
        // application.
        assertEquals(AppSettings.getUserIdentifier(app), Crashlytics.getUserIdentifier());

        // A work-thread service: made and first-staged on the calling thread, second stage on
        // the work thread (the settings service warms its caches and stores the sound default).
        KeyboardSettings settings = ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // isAutoCap can be read before the second stage has run, while sound_on is not yet stored:
        // the first stage alone serves reads.
        assertTrue(settings.isAutoCap());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("sound_on"));
        // Ten seconds lets the main looper post the second stage. The work thread's queue must
        // then be idled on its own, because idling the main looper doesn't run other loopers.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        idleWorkThread();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sound_on", false));
    }
}
