/*
 * Shows the auto-correction settings screen and adds one row per active keyboard subtype, titled
 * with the subtype's locale. A click on one of those rows is forwarded to the host activity
 * through AutoCorrectSettingsListener. The host must implement that interface, because onAttach
 * casts the context to it.
 */
package com.bralerix.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.subtype.KeyboardSubtype;
import com.bralerix.subtype.SubtypeContainer;

public class AutoCorrectSettingsFragment extends PreferenceFragmentCompat {

    private AutoCorrectSettingsListener listener;

    public interface AutoCorrectSettingsListener {
        boolean onPreferenceSelected(Fragment fragment, Preference preference);
    }

    public static AutoCorrectSettingsFragment newInstance(){
        return new AutoCorrectSettingsFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.prefs_auto_correct_settings);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rows are added only when the container and its active-subtype list both exist. Every
        // added row shares the key "pref_language_settings", so the key alone does not identify
        // which subtype was clicked.
        final SubtypeContainer container = SubtypeContainer.getInstance();
        if (container != null && container.getActiveSubtypes() != null) {
            for (KeyboardSubtype subtype: container.getActiveSubtypes()) {
                Preference preference = new Preference(getContext());
                preference.setKey("pref_language_settings");
                preference.setTitle(subtype.getLocale());
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The click result is whatever the host returns. The listener is set from
                        // onAttach until onDetach.
                        return listener.onPreferenceSelected(AutoCorrectSettingsFragment.this, preference);
                    }
                });
                getPreferenceScreen().addPreference(preference);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement AutoCorrectSettingsListener.
        listener = (AutoCorrectSettingsListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.color.white);
        setDividerHeight(0);
    }

}
