/*
 * Builds the advanced keyboard settings screen from a preference XML, hides rows the device or
 * configuration cannot use, and mirrors stored preference changes into the KeyboardSettings
 * service obtained from ServiceManager. onActivityCreated looks up the list and checkbox rows and
 * registers the fragment as a SharedPreferences listener. It also attaches value proxies to the
 * seek-bar rows for long-press timeout, vibration duration and keypress volume. Each later change
 * runs through onSharedPreferenceChanged, which turns the stored value into an on/off flag,
 * updates the service, requests a backup and then re-derives enabled states and summaries. The
 * listener registration is undone in onDestroy.
 */
package com.bralerix.ui.mine;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import com.android.inputmethod.latin.AudioHapticManager;
import com.android.inputmethod.latin.SubtypeSwitcher;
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
 * The host context must implement AdvancedSettingsListener, because onAttach casts to it and a
 * different host fails there with ClassCastException.
 */
public class AdvancedSettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private AdvancedSettingsListener listener;
    /**
     * These four rows are assigned in onActivityCreated by key lookup, and the sync and summary
     * methods dereference them with no null check, so the XML must define all four keys.
     */
    private ListPreference showSuggestionsPreference;
    private ListPreference autoCorrectionThresholdPreference;
    private CheckBoxPreference nextWordPredictionPreference;
    private ListPreference previewPopupDismissDelayPreference;

    public interface AdvancedSettingsListener {
    }

    /**
     * Enables the vibration-duration row only while the service reports vibration on, and the
     * volume row only while sound is on; both states come from the KeyboardSettings service rather
     * than from the passed preferences.
     */
    private void applyFeedbackPreferences(SharedPreferences prefs, Resources res) {
        final KeyboardSettings keyboardSettings = (KeyboardSettings) ServiceManager.
                getService(ServiceType.SERVICE_SETTING);
        setPreferenceEnabled("pref_vibration_duration_settings", keyboardSettings.isVibrate());
        setPreferenceEnabled("pref_keypress_sound_volume", keyboardSettings.isSoundOn());
    }

    /**
     * A key with no row is skipped rather than failing.
     */
    private void setPreferenceEnabled(final String key, final boolean enabled) {
        final Preference pref = findPreference(key);
        if (pref != null) {
            pref.setEnabled(enabled);
        }
    }

    /**
     * The proxy connects the seek bar to SharedPreferences. Reads go through
     * KeyboardSettings.readVibrationDuration, a chosen value is stored as an int under the row's
     * own key, and a reset removes the key so the resource default applies again.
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
                    // A negative duration shows the system-default label; otherwise a value such
                    // as 30 is formatted with the milliseconds abbreviation string.
                    if (value < 0) {
                        return res.getString(R.string.settings_system_default);
                    } else {
                        return res.getString(R.string.abbreviation_unit_milliseconds,
                                String.valueOf(value));
                    }
                }

                @Override
                public void feedbackValue(int value) {
                    // Vibrates for the selected duration as a preview of the value.
                    AudioHapticManager.getInstance().vibrate(value);
                }
            });
        }
    }

    /**
     * Unlike the vibration proxy, this one reads the live timeout from the service. Every write
     * both stores the value and passes it to the service, so the stored and active timeouts stay
     * equal.
     */
    private void setupLongpressTimeoutPref(final SharedPreferences prefs, final Resources res) {
        SeekBarPreference preference = (SeekBarPreference) findPreference("pref_key_longpress_timeout");
        if (preference != null) {
            preference.setValueProxy(new SeekBarPreference.ValueProxy() {
                @Override
                public int readValue(String preferenceKey) {
                    KeyboardSettings settings = (KeyboardSettings) ServiceManager.
                            getService(ServiceType.SERVICE_SETTING);
                    return settings.getLongpressTimeout();
                }

                @Override
                public int readDefaultValue(String preferenceKey) {
                    // The reset target comes from an integer resource, the same one
                    // writeDefaultValue pushes to the service.
                    return res.getInteger(R.integer.config_default_longpress_key_timeout);
                }

                @Override
                public void writeValue(int value, String preferenceKey) {
                    prefs.edit().putInt(preferenceKey, value).apply();
                    KeyboardSettings settings = (KeyboardSettings) ServiceManager.
                            getService(ServiceType.SERVICE_SETTING);
                    settings.setLongpressTimeout(value);
                }

                @Override
                public void writeDefaultValue(String prefKey) {
                    // The stored key is removed and the default pushed to the service, as
                    // writeValue does for a chosen value.
                    prefs.edit().remove(prefKey).apply();
                    KeyboardSettings settings = (KeyboardSettings) ServiceManager.
                            getService(ServiceType.SERVICE_SETTING);
                    settings.setLongpressTimeout(res.getInteger(R.integer.config_default_longpress_key_timeout));
                }

                @Override
                public String getValueText(int value) {
                    return res.getString(R.string.abbreviation_unit_milliseconds,
                            String.valueOf(value));
                }

                // Timeout changes give no preview.
                @Override
                public void feedbackValue(int value) {
                }
            });
        }
    }

    /**
     * Shows the float keypress volume as an integer percentage. For example, 0.35f reads as 35 and
     * writing 35 stores 0.35f.
     */
    private void setupKeypressVolumePref(final SharedPreferences prefs, final Resources res) {
        SeekBarPreference preference = (SeekBarPreference) findPreference("pref_keypress_sound_volume");
        if (preference != null) {
            // Fetched once, when the proxy is built. getActivity() is non-null at this point
            // because the method runs from onActivityCreated.
            final AudioManager audioManager = (AudioManager)
                    getActivity().getSystemService(
                            Context.AUDIO_SERVICE);
            preference.setValueProxy(new SeekBarPreference.ValueProxy() {
                private int toPercent(final float volume) {
                    // The cast truncates toward zero, so 0.999f becomes 99 rather than 100.
                    return (int) (100.0f * volume);
                }

                private float toFloatVolume(final int percent) {
                    return percent / 100.0f;
                }

                @Override
                public int readValue(String preferenceKey) {
                    KeyboardSettings settings = (KeyboardSettings) ServiceManager.
                            getService(ServiceType.SERVICE_SETTING);
                    settings.getVolume();
                    // The value shown comes from the service's current volume, not from the stored
                    // preference.
                    return toPercent(settings.getVolume());
                }

                @Override
                public int readDefaultValue(String preferenceKey) {
                    return toPercent(KeyboardSettings.getKeypressVolume(res));
                }

                @Override
                public void writeValue(int value, String preferenceKey) {
                    // Only the preference is written; the service is not told here.
                    prefs.edit().putFloat(preferenceKey, toFloatVolume(value)).apply();
                }

                @Override
                public void writeDefaultValue(String preferenceKey) {
                    prefs.edit().remove(preferenceKey).apply();
                }

                @Override
                public String getValueText(int value) {
                    // A negative percentage shows the system-default label; any other value is
                    // shown as a bare number.
                    if (value < 0) {
                        return res.getString(R.string.settings_system_default);
                    } else {
                        return Integer.toString(value);
                    }
                }

                @Override
                public void feedbackValue(int sampleValue) {
                    // Plays the standard keypress effect at the chosen level, so 50 plays at 0.5f.
                    audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD,
                            toFloatVolume(sampleValue));
                }
            });
        }
    }

    public static AdvancedSettingsFragment newInstance() {
        return new AdvancedSettingsFragment();
    }

    /**
     * Disables next-word prediction whenever the auto-correction threshold equals the resource's
     * off-mode index. The threshold list must hold a value, because equals is called on it.
     */
    private void syncNextWordPrediction() {
        final String offMode = IMEApplication.getInstance()
                .getResources().getString(R.string.auto_correction_threshold_mode_index_off);
        final String modeIndex = autoCorrectionThresholdPreference.getValue();
        nextWordPredictionPreference.setEnabled(!modeIndex.equals(offMode));
    }

    /**
     * Turns the selected value into its position among the list's entry values and uses that
     * position into the visibilities string array, so the array must be ordered like the entry
     * values.
     */
    private void updateSuggestionVisibility() {
        final Resources res = IMEApplication.getInstance().getResources();
        final String[] suggestionVisibilities = res.getStringArray(
                R.array.prefs_suggestion_visibilities);
        showSuggestionsPreference.setSummary(suggestionVisibilities[showSuggestionsPreference.
                findIndexOfValue(showSuggestionsPreference.getValue())]);
    }

    /**
     * Works on the preview-popup dismiss-delay list.
     */
    private void updatePreviewPopupDismissDelaySummary() {
        ListPreference preference = previewPopupDismissDelayPreference;
        final CharSequence[] entries = preference.getEntries();
        // Returns early when the list has no entries, for example when onActivityCreated skipped
        // filling them because the key-preview option is off.
        if (entries == null || entries.length <= 0) {
            return;
        }
        preference.setSummary(entries[preference.findIndexOfValue(preference.getValue())]);
    }

    /*
     * Overrides
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates the advanced preferences XML; everything that depends on the rows waits until
        // onActivityCreated.
        addPreferencesFromResource(R.xml.prefs_advanced_compat);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // SeekBarPreference opens its own dialog through showDialog; every other type falls back
        // to the library's dialog handling.
        if (preference instanceof SeekBarPreference) {
            ((SeekBarPreference) preference).showDialog(this);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both singletons are initialised before the hasVibrator check and the seek-bar proxies
        // below use them.
        SubtypeSwitcher.init(getContext());
        AudioHapticManager.getInstance().init();
        final Resources res = getResources();
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        // Registered here and removed in onDestroy, so changes are observed for the whole life of
        // the fragment.
        prefs.registerOnSharedPreferenceChangeListener(this);

        showSuggestionsPreference = (ListPreference) findPreference("show_suggestions_setting");
        autoCorrectionThresholdPreference = (ListPreference) findPreference("auto_correction_threshold");
        nextWordPredictionPreference = (CheckBoxPreference) findPreference("next_word_prediction");
        // Sets the checkbox's enabled state from the stored threshold before the user changes
        // anything.
        syncNextWordPrediction();

        // Both keys must exist in the XML, because the lookup result is used without a null check.
        findPreference("auto_cap").setVisible(false);
        findPreference("pref_auto_correct_settings").setVisible(false);

        previewPopupDismissDelayPreference = (ListPreference) findPreference(
                "pref_key_preview_popup_dismiss_delay");

        // Hides the vibration-duration row on devices with no vibrator.
        if (!AudioHapticManager.getInstance().hasVibrator()) {
            findPreference("pref_vibration_duration_settings").setVisible(false);
        }

        if (!KeyboardSettings.isKeyPreviewOptionEnabled(res)) {
            previewPopupDismissDelayPreference.setVisible(false);
        } else {
            // Builds a two-item list: "no delay" maps to "0" and "default delay" maps to the
            // linger-timeout resource as text. A resource of 70, for instance, gives the value
            // "70".
            final String keyPreviewDismissDuration = Integer.toString(
                    res.getInteger(R.integer.config_key_preview_linger_timeout));
            final String[] entries = {
                    res.getString(R.string.key_preview_popup_dismiss_no_delay),
                    res.getString(R.string.key_preview_popup_dismiss_default_delay),
            };
            final String[] values = { "0", keyPreviewDismissDuration };
            previewPopupDismissDelayPreference.setEntries(entries);
            previewPopupDismissDelayPreference.setEntryValues(values);
            // When nothing is stored yet, the default delay is selected.
            if (previewPopupDismissDelayPreference.getValue() == null) {
                previewPopupDismissDelayPreference.setValue(keyPreviewDismissDuration);
            }
            // The delay can only be changed while the key-preview popup itself is on.
            previewPopupDismissDelayPreference.setEnabled(KeyboardSettings.
                    isKeyPreviewPopupEnabled(prefs, res));
        }

        if (!KeyboardSettings.isGestureInputEnabled(res)) {
            findPreference("gesture_typing_settings").setVisible(false);
        }
        // The proxies must be installed before applyFeedbackPreferences sets the enabled states of
        // the same rows.
        setupLongpressTimeoutPref(prefs, res);
        setupVibrationDurationPref(prefs, res);
        setupKeypressVolumePref(prefs, res);
        applyFeedbackPreferences(prefs, res);
        // Rebinds the list so rows hidden or disabled above are redrawn.
        getListView().getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement AdvancedSettingsListener.
        listener = (AdvancedSettingsListener) context;
    }

    @Override
    public void onDestroy() {
        // Unregistering before super pairs with the registration in onActivityCreated.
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
        // Logs a page view on every resume.
        TraceLogger.logPageEvent(IMEApplication.getInstance(), "settings", "show", "page");
        // Summaries are refreshed on every resume as well as on each preference change.
        updateSuggestionVisibility();
        updatePreviewPopupDismissDelaySummary();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to this key are ignored completely: no logging, no backup and no refresh.
        if (key.equals("PREF_SHARE_FILE_NAME")) {
            return;
        }

        // Reads the raw stored object so any preference type works. A removed key yields null and
        // the method returns, so a seek-bar reset that deletes its key triggers neither a service
        // update nor the UI refresh.
        Object object = sharedPreferences.getAll().get(key);
        if (object == null) {
            return;
        }
        final KeyboardSettings keyboardSettings = (KeyboardSettings) ServiceManager.
                getService(ServiceType.SERVICE_SETTING);
        // Boolean values arrive as "true" or "false". They set on and are renamed "on" or "off"
        // for logging. Any other type leaves on false and keeps its string form, so an int 40
        // stays "40".
        String value = object.toString();
        boolean on = false;
        if (value.equals("true")) {
            on = true;
            value = "on";
        } else if (value.equals("false")) {
            on = false;
            value = "off";
        }

        // Exceptions from the service calls are printed and swallowed, so the backup and UI
        // refresh below still run.
        try {
            switch (key) {
                case "gesture_input":
                    if (!key.equals("pref_keyboard_layout") && !key.equals("emoji_recent_keys") && !key.startsWith("pref_keyboard_font") && !key.equals("pref_apktheme_package_name") && !key.equals("last_user_dictionary_write_time")) {
                        TraceLogger.logItemEvent(getActivity(), "settings_adv_settings", "gesture_input", "item", "n", value);
                    }

                    keyboardSettings.setGestureInput(on);
                    break;
                case "pref_key_use_double_space_period":
                    keyboardSettings.setDoubleSpacePeriod(on);
                    break;
                case "pref_sliding_key_input_preview":
                    keyboardSettings.setSlidingKeyPreview(on);
                    break;
                case "pref_gesture_preview_trail":
                    keyboardSettings.setGesturePreviewTrail(on);
                    break;
                case "pref_key_block_potentially_offensive":
                    TraceLogger.logItemEvent(getActivity(), "settings_adv_settings", "pref_key_block_potentially_offensive", "item", "n", value);

                    keyboardSettings.setBlockOffensive(on);
                    break;
                case "next_word_prediction":
                    keyboardSettings.setNextWordPrediction(on);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Requests a backup for every change that gets this far.
        new BackupManager(IMEApplication.getInstance()).dataChanged();
        final Resources res = IMEApplication.getInstance().getResources();
        switch (key) {
            case "popup_on":
                setPreferenceEnabled("pref_key_preview_popup_dismiss_delay",
                        KeyboardSettings.isKeyPreviewPopupEnabled(sharedPreferences, res));
                break;
            case "auto_correction_threshold":
            case "pref_auto_correct_settings":
                // The flag is true only when the stored value was the boolean true; a list value
                // such as a threshold index passes false here.
                keyboardSettings.resetCaches(on);
                break;
            case "keyboard_size_setting":
                // A size change re-enables input on the keyboard service.
                keyboardSettings.setInputEnabled(true);
                break;
            case "pref_emoji_key":
                // Toggling the emoji key rebuilds the keyboard.
                KeyboardRefresher.refresh();
                break;
        }
        // Every change re-derives the dependent enabled states and summaries, whichever key
        // changed.
        syncNextWordPrediction();
        updateSuggestionVisibility();
        updatePreviewPopupDismissDelaySummary();
        applyFeedbackPreferences(sharedPreferences, IMEApplication.
                getInstance().getResources());
        final FragmentActivity activity = getActivity();
        // Asks the host to refresh its keyboard only when the host is a SettingsActivity.
        if (activity instanceof SettingsActivity) {
            ((SettingsActivity) activity).refreshKeyboard();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets a white background, removes dividers and adds bottom padding to the list from a
        // dimension resource.
        view.setBackgroundResource(R.color.white);
        setDividerHeight(0);
        getListView().setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.settings_list_padding_bottom));
    }

}
