/*
 * Checks per-language settings. SettingsActivity is opened straight onto
 * AutoCorrectSettingsFragment, which must list one row per active subtype, titled by its locale.
 * The language screen opened from there writes preferences whose keys start with that locale.
 * Choosing the first threshold item (off) must store "0" under the locale key and disable that
 * locale's next-word row. It must also leave the unprefixed threshold key unwritten.
 */
package com.bralerix.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.bralerix.subtype.KeyboardSubtype;
import com.bralerix.subtype.SubtypeContainer;
import com.bralerix.ui.activity.SettingsActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsFragmentTest {

    @Test
    public void eachLanguageWritesItsOwnKeys() {
        Application app = RuntimeEnvironment.getApplication();
        // EXTRA_SHOW_FRAGMENT names the fragment the activity starts on, so top() below must
        // return an AutoCorrectSettingsFragment.
        SettingsScreen screen = new SettingsScreen(new Intent(app, SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AutoCorrectSettingsFragment.class.getName()));
        AutoCorrectSettingsFragment languages = screen.top();
        List<KeyboardSubtype> active = SubtypeContainer.getInstance().getActiveSubtypes();
        // The row count must equal the number of active subtypes, and row 0 is titled with subtype
        // 0's locale.
        assertEquals(active.size(), languages.getPreferenceScreen().getPreferenceCount());
        String locale = active.get(0).getLocale();
        assertEquals(locale, languages.getPreferenceScreen().getPreference(0).getTitle());

        // This tap replaces the top fragment, so the next top() call returns the language screen.
        screen.tap("pref_language_settings");
        LanguageSettingsFragment language = screen.top();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // For a locale L, the key is L followed by "_next_word_prediction". After the tap it must
        // exist in the default preferences.
        screen.tap(locale + "_next_word_prediction");
        assertTrue(prefs.contains(locale + "_next_word_prediction"));
        assertTrue(language.findPreference(locale + "_next_word_prediction").isEnabled());
        screen.tap(locale + "_auto_correction_threshold");
        ((AlertDialog) SettingsScreen.dialog()).getListView().performItemClick(null, 0, 0); // off
        // Idling lets the dialog's item click finish its work before the preferences and the row
        // state are read.
        ShadowLooper.idleMainLooper();
        // Item 0 is the off choice, and it stores the string "0".
        assertEquals("0", prefs.getString(locale + "_auto_correction_threshold", null));
        // With correction off, the same locale's next-word row becomes disabled.
        assertFalse(language.findPreference(locale + "_next_word_prediction").isEnabled());
        // Nothing is written under the key without the locale prefix.
        assertFalse(prefs.contains("auto_correction_threshold"));
    }
}
