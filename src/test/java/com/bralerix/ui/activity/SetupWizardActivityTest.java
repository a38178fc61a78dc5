/*
 * Walks the setup wizard from its first run to the theme chooser and checks the reminder
 * notification shown when setup is left unfinished. The wizard is always started through
 * NavigationActivity, so it gets the intent the launcher builds. Time is driven by hand with the
 * idle helper, which runs delayed main-looper tasks. That is how the polling, the floating tips
 * screen and the tip window are observed. TestIme changes the system's input method state between
 * steps, and lifecycle calls on the controller stand in for the user leaving for system screens
 * and coming back.
 */
package com.bralerix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.bralerix.utils.PrefUtils;
import com.nordara.keyboard.theme.realmadridcf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Advances the paused main looper clock, running every task due within that time.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The wizard as the launcher starts it on the first run. */
    private ActivityController<SetupWizardActivity> launch() {
        Activity launcher = Robolectric.buildActivity(NavigationActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(SetupWizardActivity.class, intent).setup();
    }

    @Test
    public void threeStepsFromEnablingToTheThemeChooser() {
        ActivityController<SetupWizardActivity> controller = launch();
        SetupWizardActivity wizard = controller.get();
        ShadowActivity shadow = shadowOf(wizard);
        View step1 = wizard.findViewById(R.id.setup_step1);
        View step2 = wizard.findViewById(R.id.setup_step2);
        assertTrue(step1.isEnabled());
        assertFalse(step2.isEnabled());

        // Step 1: the system settings, polled until the keyboard is enabled.
        step1.performClick();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
        // Pausing and stopping stand in for the system settings screen covering the wizard; the
        // poll for the enabled state runs while it is away.
        controller.pause().stop();
        // About 500 ms after leaving, the wizard starts SetupFloatTipsActivity over the settings.
        idle(500);
        Intent tips = shadow.getNextStartedActivity();
        assertEquals(SetupFloatTipsActivity.class.getName(), tips.getComponent().getClassName());
        Activity tipsScreen = Robolectric.buildActivity(SetupFloatTipsActivity.class, tips).setup().get();
        idle(400);
        assertNull(shadow.getNextStartedActivity()); // still not enabled: polling goes on
        TestIme.enable(app);
        idle(200);
        // Within 200 ms of the keyboard being enabled, the poll notices and brings the wizard back
        // to the front.
        Intent back = shadow.getNextStartedActivity();
        assertEquals(SetupWizardActivity.class.getName(), back.getComponent().getClassName());
        idle(5000);
        // The tips screen has closed itself by 5 seconds later.
        assertTrue(tipsScreen.isFinishing());
        // Settings returns RESULT_CANCELED, yet step 2 opens below: the wizard goes by the enabled
        // state, not by the result code.
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        // Coming back clears the reminder notification, id 1101, which the pause had posted.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1101));

        // Step 2: the picker, with the tip window over it.
        assertFalse(step1.isEnabled());
        assertTrue(step2.isEnabled());
        step2.performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(ChooseKeyboardActivity.class.getName(), chooser.getComponent().getClassName());
        ActivityController<ChooseKeyboardActivity> picker =
                Robolectric.buildActivity(ChooseKeyboardActivity.class, chooser).setup();
        // The picker gets window focus twice: once when it first shows, and once when focus
        // returns after the system picker is dismissed. Only the second finishes it, with
        // RESULT_OK.
        picker.get().onWindowFocusChanged(true); // the picker shows
        assertFalse(picker.get().isFinishing());
        picker.get().onWindowFocusChanged(true); // and closes
        assertTrue(picker.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        idle(500);
        // The tip is a TYPE_TOAST view added to the wizard's WindowManager about 500 ms after the
        // picker closes, and removed within the next 7 seconds.
        WindowManager windowManager = (WindowManager) wizard.getSystemService(Context.WINDOW_SERVICE);
        assertNotNull(findTips(windowManager));
        idle(7000);
        assertNull(findTips(windowManager));

        // Step 3: selected.
        TestIme.select(app);
        // Pause, result, resume mirrors a real return from the picker; the keyboard is selected
        // first so the wizard sees step 3 as done.
        controller.pause();
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);
        controller.resume();
        Intent themes = shadow.getNextStartedActivity();
        assertEquals(BgAlbumChooseActivity.class.getName(), themes.getComponent().getClassName());
        assertTrue(wizard.isFinishing());
        // Finishing setup adds exactly one to the rate manager's set-default-keyboard count.
        assertEquals(1, app.getSharedPreferences("rate_manager", Context.MODE_PRIVATE)
                .getInt("rate_set_default_keyboard_count", 0));
        assertEquals(1, PrefUtils.getInt(app, "times1", 1)); // a later run counts from 1, as the first
    }

    /**
     * Scans every view the shadow window manager holds and returns the first TYPE_TOAST one, or
     * null when none is attached.
     */
    private static View findTips(WindowManager windowManager) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_TOAST) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void leavingSetupUnfinishedPostsAReminder() {
        ActivityController<SetupWizardActivity> controller = launch();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Pausing while setup is unfinished posts notification 1101 on a channel that exists.
        controller.pause();
        assertNotNull(notifications.getNotificationChannel(shadowOf(notifications).getNotification(1101).getChannelId()));
        // Tapping the notification reopens the wizard; its saved intent names SetupWizardActivity.
        Intent reopen = shadowOf(shadowOf(notifications).getNotification(1101).contentIntent).getSavedIntent();
        assertEquals(SetupWizardActivity.class.getName(), reopen.getComponent().getClassName());
        controller.resume();
        // Resuming cancels the reminder again.
        assertNull(shadowOf(notifications).getNotification(1101));
    }
}
