/*
 * Shows per-language settings whose two rows are built in code with keys formed from a prefix, so
 * each language stores its own auto-correction threshold and next-word prediction flag. setPrefix
 * must be called before onActivityCreated, or the keys begin with "null". The fragment listens to
 * preference changes only to keep the next-word checkbox disabled while auto-correction is off.
 */
package com.bralerix.ui.mine;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.preference.SeekBarPreference;

public class LanguageSettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private String prefix;
    private ListPreference autoCorrectionPreference;
    private CheckBoxPreference nextWordPreference;

    public static LanguageSettingsFragment newInstance() {
        return new LanguageSettingsFragment();
    }

    /**
     * Disables next-word prediction when the threshold equals the resource's off-mode index.
     */
    private void syncNextWordPreference() {
        final String offMode = IMEApplication.getInstance()
                .getResources().getString(R.string.auto_correction_threshold_mode_index_off);
        final String modeIndex = autoCorrectionPreference.getValue();
        nextWordPreference.setEnabled(!modeIndex.equals(offMode));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.prefs_language_settings);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof SeekBarPreference) {
            ((SeekBarPreference) preference).showDialog(this);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        autoCorrectionPreference = new ListPreference(getContext());
        // For a prefix such as "en", the key becomes "en_auto_correction_threshold".
        autoCorrectionPreference.setKey(prefix + "_auto_correction_threshold");
        autoCorrectionPreference.setPersistent(true);
        autoCorrectionPreference.setTitle(R.string.auto_correction);
        autoCorrectionPreference.setEntries(R.array.auto_correction_threshold_modes);
        autoCorrectionPreference.setEntryValues(R.array.auto_correction_threshold_mode_indexes);
        // Selects the second threshold mode as the initial value.
        autoCorrectionPreference.setValueIndex(1);
        autoCorrectionPreference.setSummary(R.string.auto_correction_summary);
        getPreferenceScreen().addPreference(autoCorrectionPreference);

        nextWordPreference = new CheckBoxPreference(getContext());
        nextWordPreference.setKey(prefix + "_next_word_prediction");
        nextWordPreference.setPersistent(true);
        nextWordPreference.setTitle(R.string.bigram_prediction);
        nextWordPreference.setSummary(R.string.bigram_prediction_summary);

        // The enabled state is set before the checkbox is added, using the threshold chosen above.
        syncNextWordPreference();
        getPreferenceScreen().addPreference(nextWordPreference);

        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        // Registered only after both rows exist, because the callback dereferences them; it is
        // removed in onDestroy.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the prefixed threshold key matters; every other change is ignored.
        if (key.equals(prefix + "_auto_correction_threshold")) {
            syncNextWordPreference();
        }
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets a white background and removes the list dividers.
        view.setBackgroundResource(R.color.white);
        setDividerHeight(0);
    }

}
