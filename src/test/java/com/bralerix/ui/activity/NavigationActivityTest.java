/*
 * Checks where the launcher activity sends the user at each stage of keyboard setup. Each launch
 * builds NavigationActivity from the package's launch intent, adds a "from_silent_push" extra and
 * runs it through setup. The test then reads the activity it started from its shadow. TestIme
 * changes the input method settings and the purchase state between launches, and that state
 * carries over inside the test. The steps must run in order: not enabled, enabled only, enabled
 * and paid, then selected.
 */
package com.bralerix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bralerix.ui.mine.MineFragment;
import com.bralerix.utils.PrefUtils;
import com.nordara.keyboard.theme.realmadridcf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private NavigationActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The extra is set so the test can check that the launcher forwards it to the wizard.
        intent.putExtra("from_silent_push", true);
        return (NavigationActivity) Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
    }

    @Test
    public void setupWizardUntilTheKeyboardIsSelectedThenHome() {
        NavigationActivity launcher = launch();
        Intent wizard = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SetupWizardActivity.class.getName(), wizard.getComponent().getClassName());
        assertTrue(wizard.getBooleanExtra("from_silent_push", false));
        // The launcher finishes itself after redirecting, so Back from the wizard does not return
        // to it.
        assertTrue(launcher.isFinishing());

        TestIme.enable(app); // enabled, not yet the current keyboard: still setup, unless paid
        launcher = launch();
        assertEquals(SetupWizardActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // While setup is still pending the home path has not run, so the referrer flag stays false
        // until the selected case below.
        assertFalse(PrefUtils.getBoolean(app, "pref_install_referrer_reported", false));
        TestIme.setPaid(app, true);
        // Paying skips the wizard even though the keyboard is not yet the current one: no activity
        // is started.
        assertNull(shadowOf(launch()).getNextStartedActivity());
        // Paid is reset so the last case shows that selecting the keyboard, on its own, leads
        // home.
        TestIme.setPaid(app, false);

        TestIme.select(app);
        NavigationActivity home = launch();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_content) instanceof MineFragment);
        assertTrue(PrefUtils.getBoolean(app, "pref_install_referrer_reported", false)); // AppInitializer.init
    }
}
