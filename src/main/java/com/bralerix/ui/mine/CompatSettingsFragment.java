/*
 * Builds the main keyboard settings screen. It holds toggles for vibration, sound, key popup and
 * the voice key, a vibration-duration seek bar, and an entry that hands off to the advanced screen
 * through the host's CompatSettingsListener. onCreatePreferences inflates the XML, registers the
 * fragment as a SharedPreferences listener, installs the seek-bar proxy and removes rows the
 * device or configuration cannot support. Each stored change reaches onSharedPreferenceChanged,
 * which logs it, pushes on/off flags into the KeyboardSettings service, requests a backup,
 * re-syncs the feedback checkboxes from the service and refreshes the keyboard for keys that
 * change its layout.
 */
package com.bralerix.ui.mine;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.util.Log;
import android.view.View;

import com.android.inputmethod.latin.AudioHapticManager;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.latin.userdictionary.UserDictionaryFragment;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.inputmethod.keyboard.KeyboardRefresher;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.preference.SeekBarPreference;
import com.bralerix.ui.activity.SettingsActivity;

/**
 * The host context must implement CompatSettingsListener, because onAttach casts to it.
 */
public class CompatSettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private CompatSettingsListener listener;
    /**
     * True on API 18 and below; it is evaluated once, when the class loads.
     */
    private static final boolean legacyAndroid = Build.VERSION.SDK_INT <= Build
            .VERSION_CODES.JELLY_BEAN_MR2;
    private CheckBoxPreference vibrateOnPreference;
    private CheckBoxPreference voiceInputKeyPreference;
    private CheckBoxPreference popupOnPreference;

    public interface CompatSettingsListener {
        boolean onPreferenceSelected(Fragment fragment, Preference preference);
    }

    /**
     * On legacy versions the intent opens SettingsActivity with UserDictionaryFragment named
     * through EXTRA_SHOW_FRAGMENT; on later versions it uses the system user-dictionary settings
     * action. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static Intent createUserDictionaryIntent(final Context context) {
        final Intent intent = new Intent();
        if (legacyAndroid) {
            intent.setClass(context, SettingsActivity.class);
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                    UserDictionaryFragment.class.getName());
        } else {
            intent.setAction("android.settings.USER_DICTIONARY_SETTINGS");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The vibration checkbox follows the service, while the sound checkbox follows the stored
     * preference through the static KeyboardSettings helper.
     */
    private void syncPreferenceValues(final SharedPreferences prefs, final Resources res) {
        final KeyboardSettings settings = (KeyboardSettings) ServiceManager.
                getService(ServiceType.SERVICE_SETTING);
        setCheckBoxChecked("vibrate_on", settings.isVibrate());
        setCheckBoxChecked("sound_on", KeyboardSettings.isSoundEnabled(prefs, res));
    }

    /**
     * Acts only on checkbox rows; a missing or removed key is skipped.
     */
    private void setCheckBoxChecked(final String key, final boolean checked) {
        final Preference pref = findPreference(key);
        if (pref instanceof CheckBoxPreference) {
            ((CheckBoxPreference) pref).setChecked(checked);
        }
    }

    /**
     * Checks and unchecks the vibration box from the service, enables the duration row only while
     * vibration is on, keeps that row selectable and re-syncs the sound box from preferences.
     */
    private void refreshFeedbackPrefs(final SharedPreferences prefs, final Resources res) {
        final KeyboardSettings settings = (KeyboardSettings) ServiceManager.
                getService(ServiceType.SERVICE_SETTING);
        final boolean isVibrate = settings.isVibrate();
        setCheckBoxChecked("vibrate_on", isVibrate);
        setPreferenceEnabled("pref_vibration_duration_settings", isVibrate);
        final Preference vibrationDurationPref = findPreference("pref_vibration_duration_settings");
        if (vibrationDurationPref != null) {
            vibrationDurationPref.setSelectable(true);
        }
        setCheckBoxChecked("sound_on", KeyboardSettings.isSoundEnabled(prefs, res));
    }

    private void setPreferenceEnabled(final String key, final boolean enabled) {
        final Preference pref = findPreference(key);
        if (pref != null) {
            pref.setEnabled(enabled);
        }
    }

    /**
     * Reads the duration through KeyboardSettings, stores a chosen value as an int under the row's
     * key and removes the key on reset. A negative value is labelled as the system default.
     */
    private void setupVibrationDurationPref(final SharedPreferences prefs, final Resources res) {
        SeekBarPreference preference = (SeekBarPreference) findPreference("pref_vibration_duration_settings");
        if (preference != null) {
            preference.setValueProxy(new SeekBarPreference.ValueProxy() {
                @Override
                public int readValue(String preferenceKey) {
                    return KeyboardSettings.readVibrationDuration(prefs, res);
                }

                @Override
                public int readDefaultValue(String preferenceKey) {
                    return KeyboardSettings.getVibrationDurationDefault(res);
                }

                @Override
                public void writeValue(int value, String preferenceKey) {
                    prefs.edit().putInt(preferenceKey, value).apply();
                }

                @Override
                public void writeDefaultValue(String preferenceKey) {
                    prefs.edit().remove(preferenceKey).apply();
                }

                @Override
                public String getValueText(int value) {
                    if (value < 0) {
                        return res.getString(R.string.settings_system_default);
                    } else {
                        return res.getString(R.string.abbreviation_unit_milliseconds,
                                String.valueOf(value));
                    }
                }

                @Override
                public void feedbackValue(int value) {
                    // Vibrates for the selected duration as a preview.
                    AudioHapticManager.getInstance().vibrate(value);
                }
            });
        }
    }

    public static CompatSettingsFragment newInstance() {
        return new CompatSettingsFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // All setup runs here rather than in onActivityCreated. The row lookups follow the inflate
        // call immediately because the removals below need them.
        addPreferencesFromResource(R.xml.prefs_compat);
        vibrateOnPreference = (CheckBoxPreference) findPreference("vibrate_on");
        popupOnPreference = (CheckBoxPreference) findPreference("popup_on");
        voiceInputKeyPreference = (CheckBoxPreference) findPreference("pref_voice_input_key");
        final Resources res = getResources();
        // getActivity() is available here because onCreatePreferences runs during onCreate, after
        // onAttach.
        SubtypeSwitcher.init(getActivity());
        AudioHapticManager.getInstance().init();
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        // Paired with the unregister call in onDestroy.
        prefs.registerOnSharedPreferenceChangeListener(this);

        PreferenceGroup generalSettings = (PreferenceGroup) findPreference("general_settings");
        // The voice-key row is removed when the resource flag disables that option.
        if (!res.getBoolean(R.bool.config_enable_show_voice_key_option)) {
            generalSettings.removePreference(voiceInputKeyPreference);
        }
        // The proxy is installed before refreshFeedbackPrefs sets the same row's enabled state.
        setupVibrationDurationPref(prefs, res);
        refreshFeedbackPrefs(prefs, res);

        PreferenceGroup prefAdvanced = (PreferenceGroup) findPreference("pref_advanced_settings");
        // A click logs the event and then defers to the host; listener is already set, because
        // onAttach precedes onCreate.
        prefAdvanced.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                TraceLogger.logPageEvent(getActivity(), "settings", "adv_settings", "item");
                return listener.onPreferenceSelected(CompatSettingsFragment.this, preference);
            }
        });

        // Removes the vibration toggle on devices with no vibrator, and the popup toggle when the
        // key-preview option is disabled by configuration.
        if (!AudioHapticManager.getInstance().hasVibrator()) {
            generalSettings.removePreference(vibrateOnPreference);
        }
        if (!KeyboardSettings.isKeyPreviewOptionEnabled(res)) {
            generalSettings.removePreference(popupOnPreference);
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // SeekBarPreference shows its own dialog; other types use the default handling.
        if (preference instanceof SeekBarPreference) {
            ((SeekBarPreference) preference).showDialog(this);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement CompatSettingsListener.
        listener = (CompatSettingsListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Resources res = getResources();
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        // Checkbox states are re-synced from the service and preferences on every resume.
        syncPreferenceValues(prefs, res);
        TraceLogger.logPageEvent(IMEApplication.getInstance(), "settings", "show", "page");
        // Removes the voice-key row from the screen root whenever the subtype switcher reports no
        // shortcut enabled.
        if (!SubtypeSwitcher.getInstance().isShortcutEnabled()) {
            getPreferenceScreen().removePreference(voiceInputKeyPreference);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        final FragmentActivity activity = getActivity();
        // A callback that arrives with no activity only logs a warning and returns, before any
        // backup or refresh.
        if (activity == null) {
            Log.w("SettingsFragment", "onSharedPreferenceChanged called before activity starts.");
            return;
        }

        // Changes to this key are ignored completely.
        if (key.equals("PREF_SHARE_FILE_NAME")) {
            return;
        }

        try {
            // Keys in this skip list are neither logged nor applied; for them only the backup and
            // refresh steps below run.
            if (!key.equals("pref_keyboard_layout") && !key.equals("emoji_recent_keys") && !key.startsWith("pref_keyboard_font") && !key.equals("pref_apktheme_package_name") && !key.equals("last_user_dictionary_write_time")) {
                // A removed key makes get return null, and the resulting exception is caught
                // below, so resets still reach the backup and refresh steps. Booleans become "on"
                // or "off" for logging and set on accordingly.
                String value = sharedPreferences.getAll().get(key).toString();
                boolean on = false;
                if (value.equals("true")) {
                    on = true;
                    value = "on";
                } else if (value.equals("false")) {
                    on = false;
                    value = "off";
                }
                final KeyboardSettings keyboardSettings = (KeyboardSettings) ServiceManager.
                        getService(ServiceType.SERVICE_SETTING);

                // Every case logs the change, but only auto_cap, vibrate_on, sound_on and popup_on
                // also update the service.
                switch (key) {
                    case "pref_key_block_potentially_offensive":
                        TraceLogger.logItemEvent(getActivity(), "settings_adv_settings", "pref_key_block_potentially_offensive", "item", "n", value);
                        break;
                    case "gesture_input":
                        TraceLogger.logItemEvent(getActivity(), "settings_adv_settings", "gesture_input", "item", "n", value);
                        break;
                    case "auto_cap":
                        TraceLogger.logItemEvent(getActivity(), "settings", "auto_cap", "item", "n", value);
                        keyboardSettings.setAutoCap(on);
                        break;
                    case "vibrate_on":
                        TraceLogger.logItemEvent(getActivity(), "settings", "vibrate_on", "item", "n", value);
                        keyboardSettings.setVibrate(on);
                        break;
                    case "sound_on":
                        TraceLogger.logItemEvent(getActivity(), "settings", "sound_on", "item", "n", value);
                        keyboardSettings.setSoundOn(on);
                        break;
                    case "popup_on":
                        TraceLogger.logItemEvent(getActivity(), "settings", "popup_on", "item", "n", value);
                        keyboardSettings.setPopupOn(on);
                        break;
                    case "pref_emoji_key":
                        TraceLogger.logItemEvent(getActivity(), "settings", "pref_emoji_key", "item", "n", value);
                        break;
                    case "pref_number_input_key":
                        TraceLogger.logItemEvent(getActivity(), "settings", "pref_number_input_key", "item", "n", value);
                        break;
                    case "pref_selector_bar":
                        TraceLogger.logItemEvent(getActivity(), "settings", "pref_selector_bar", "item", "n", value);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Requests a backup for every change that passes the two early returns.
        new BackupManager(activity).dataChanged();
        final Resources res = getResources();
        // Runs after setVibrate above, so the vibration checkbox and duration row reflect the
        // value just applied.
        refreshFeedbackPrefs(sharedPreferences, res);
        final KeyboardSettings settings = (KeyboardSettings) ServiceManager.
                getService(ServiceType.SERVICE_SETTING);
        // Popup changes toggle the dismiss-delay row. Size changes re-enable input. The emoji key
        // refreshes the keyboard. The number key and selector bar re-enable input, refresh, and
        // send a local "action_refresh_keyboard" broadcast.
        if (key.equals("popup_on")) {
            setPreferenceEnabled("pref_key_preview_popup_dismiss_delay",
                    KeyboardSettings.isKeyPreviewPopupEnabled(sharedPreferences, res));
        } else if (key.equals("keyboard_size_setting")) {
            settings.setInputEnabled(true);
        } else if (key.equals("pref_emoji_key")) {
            KeyboardRefresher.refresh();
        } else if (key.equals("pref_number_input_key") ||
                key.equals("pref_selector_bar")) {
            settings.setInputEnabled(true);
            KeyboardRefresher.refresh();
            LocalBroadcastManager.getInstance(IMEApplication.getInstance()).sendBroadcast(new Intent
                    ("action_refresh_keyboard"));
        }

        // Asks the host to refresh its keyboard only when the host is a SettingsActivity.
        if (activity instanceof SettingsActivity) {
            ((SettingsActivity) activity).refreshKeyboard();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets a white background, removes dividers and adds bottom padding from a dimension
        // resource.
        view.setBackgroundResource(R.color.white);
        setDividerHeight(0);
        getListView().setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.settings_list_padding_bottom));
    }

}
