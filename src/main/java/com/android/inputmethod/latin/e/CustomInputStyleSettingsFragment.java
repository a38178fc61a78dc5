package com.android.inputmethod.latin.e;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.nordara.keyboard.theme.realmadridcf.R;

/**
 * Custom input styles (platform fragment, opened by SettingsActivity through the platform
 * fragment manager): one row per stored style, "locale:layout" entries separated by ";".
 */
public class CustomInputStyleSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        screen.setTitle(R.string.custom_input_styles_title);
        String styles = KeyboardSettings.getPredefinedStyles(getResources());
        for (String style : styles.split(";")) {
            if (TextUtils.isEmpty(style)) {
                continue;
            }
            Preference row = new Preference(getActivity());
            row.setPersistent(false);
            row.setTitle(style.replace(":", " / "));
            screen.addPreference(row);
        }
        setPreferenceScreen(screen);
    }
}
