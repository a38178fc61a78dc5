/*
 * Checks that SettingsActivity shows the screen named by the standard PreferenceActivity
 * show-fragment extra in its R.id.container. With no name it shows CompatSettingsFragment. A named
 * support fragment goes into the support fragment manager. The custom input style screen is a
 * platform PreferenceFragment, so it is found in the framework fragment manager under the same
 * container id.
 */
package com.bralerix.ui.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.android.inputmethod.latin.userdictionary.UserDictionaryFragment;
import com.bralerix.ui.mine.CompatSettingsFragment;
import com.nordara.keyboard.theme.realmadridcf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SettingsActivity open(String fragment) {
        // The extra holds a fragment class name; null is passed for the default screen.
        Intent intent = new Intent(app, SettingsActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void theIntentPicksTheScreen() {
        assertTrue(open(null).getSupportFragmentManager().findFragmentById(R.id.container) instanceof CompatSettingsFragment);
        assertTrue(open(UserDictionaryFragment.class.getName()).getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof UserDictionaryFragment);
        SettingsActivity styles = open(com.android.inputmethod.latin.e.CustomInputStyleSettingsFragment.class.getName());
        // The support manager holds nothing here, which shows the style screen went through the
        // framework path.
        assertNull(styles.getSupportFragmentManager().findFragmentById(R.id.container));
        PreferenceFragment platform = (PreferenceFragment) styles.getFragmentManager().findFragmentById(R.id.container);
        // A non-empty preference screen shows the platform fragment actually loaded its
        // preferences.
        assertTrue(platform.getPreferenceScreen().getPreferenceCount() > 0);
    }
}
