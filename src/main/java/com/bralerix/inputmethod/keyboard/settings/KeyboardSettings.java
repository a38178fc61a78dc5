/*
 * Holds the keyboard's settings: static helpers go straight to preferences or resources, and an
 * instance caches each value in its own field once it is read. The intended order is init, which
 * binds the application context and its default preferences, then start, which warms the caches.
 * After that, each getter reads preferences or resources once and keeps the answer. Setters write
 * the cache and then persist with apply, and resetCachedValues empties the setting caches and the
 * cached input attributes so they are reloaded. The keyboard height helpers form a pair:
 * setKeyboardHeight stores an adjusted height, and getKeyboardHeight reverses that adjustment and
 * clamps the result around a computed default.
 */
package com.bralerix.inputmethod.keyboard.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.utils.EditorInfoUtils;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.android.inputmethod.latin.utils.StringUtils;
import com.nordara.inputmethod.SuggestedWords;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.datacollect.core.DataCollectDispatcher;
import com.bralerix.inputmethod.keyboard.parser.KeySpecParser;
import com.bralerix.inputmethod.keyboard.session.EditorInfoHolder;
import com.bralerix.inputmethod.keyboard.session.InputSessionState;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.utils.AppSettings;
import com.bralerix.utils.ConfigUtils;
import com.bralerix.utils.ErrorLogger;
import com.bralerix.utils.PrefUtils;
import com.xinmei.cpufeatures.CpuFeatures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Static members read and write shared preferences directly. Instance members cache values lazily
 * and need init to have set context and preferences.
 */
public final class KeyboardSettings implements ServiceLifecycle {
    /**
     * Resource ids of the three accepted string values of "show_suggestions_setting".
     * checkSuggestionVisibility resolves each id to its string, compares it with the stored value
     * and caches the id that matched.
     */
    private static final int[] visibilityValues =
            { R.string.prefs_suggestion_visibility_show_value,
                    R.string.prefs_suggestion_visibility_show_only_portrait_value,
                    R.string.prefs_suggestion_visibility_hide_value };

    private static int SUGGESTION_VISIBILITY_SHOW_ONLY_PORTRAIT = 2;
    private static int SUGGESTION_VISIBILITY_HIDE = 3;

    /**
     * Set only by init. Every instance getter calls through it, so calling one before init throws
     * NullPointerException.
     */
    private Context context;
    /**
     * Built by setEmojiStyle from the emoji style name used as a package name. It stays null when
     * that package context cannot be created, and getEffectiveContext then returns context
     * instead.
     */
    private Context packageContext;
    private SharedPreferences preferences;
    /**
     * Built lazily from the editor info current at the time. resetCachedValues clears it, so the
     * next getKeyboardConfig call describes the editor that is active then.
     */
    private InputAttributes keyboardConfig;
    private SuggestedWords suggestedWords;
    /**
     * "Default" after init. getEmojiStyle switches it to "System" when an AppSettings system-emoji
     * check passes, and applyDefaultStyle applies whatever value it holds.
     */
    private String defaultStyle;
    private String emojiStyle;
    private String message;
    private String wordSeparators;

    /**
     * These two flags are held only in memory and are never written to preferences.
     */
    private boolean inputEnabled = false;
    private boolean suggestionsEnabled = false;
    /**
     * These sorted code point arrays are filled on first lookup and searched with binary search.
     * resetCachedValues does not clear them, nor wordSeparators or suggestedWords, so they keep
     * their first values for the life of the instance.
     */
    private int[] symbolsPrecededBySpace;
    private int[] symbolsFollowedBySpace;
    private int[] wordConnectors;

    // Cached values; -1 means not loaded yet
    private int landscapeSeparate = -1;
    private int shortcutEnabled = -1;
    private int emojiStyleTipNeeded = -1;

    // Settings
    private int sentenceSeparator = -1;
    /**
     * Boolean settings are cached as 1 for true and 0 for false, which is why their getters test
     * the field with > 0 once it is no longer -1.
     */
    private int autoCap = -1;
    private int spaceLanguage = -1;
    private long doubleSpaceTimeout = -1;
    private int vibrate = -1;
    private int soundOn = -1;
    private int voiceInputKey = -1;
    private int popupOn = -1;
    /**
     * getVolume treats any negative value here as "not loaded" because it tests >= 0, not != -1.
     */
    private float keypressVolume = -1;
    private float autoCorrectionThreshold = -1;
    private int offensiveBlock = -1;
    private int nextWordPrediction = -1;
    private int suggestionVisibility = -1;
    private int autoCorrection = -1;
    private int doubleSpacePeriod = -1;
    private int gestureInput = -1;
    private int gesturePreviewTrail = -1;
    private int spaceAware = -1;
    private int longpressTimeout = -1;
    private int vibrationDuration = -1;
    private int slidingKeyPreview = -1;

    public static boolean isOneHandEnabled() {
        return PrefUtils.getBoolean(IMEApplication.getInstance(),
                "pref_setting_one_hand", false);
    }

    public static int getOneHandOption() {
        return PrefUtils.getInt(IMEApplication.getInstance(),
                "pref_setting_one_hand_option", 1);
    }

    public static void setOneHandWidth(int width) {
        PrefUtils.putInt(IMEApplication.getInstance(),
                "pref_setting_one_hand_width", width);
    }

    public static boolean isCpuFeaturesSupported() {
        return CpuFeatures.supported;
    }

    public static String getRecentEmojiKeys() {
        return PrefUtils.getString(IMEApplication.getInstance(),
                "emoji_recent_keys", "");
    }

    public static void setRecentEmojiKeys(String keys) {
        PrefUtils.putString(IMEApplication.getInstance(),
                "emoji_recent_keys", keys);
    }

    public static String getLocalDictionaryInfo() {
        return PrefUtils.getString(IMEApplication.getInstance(),
                "dictionary_local_info", "");
    }

    public static void setLocalDictionaryInfo(String info) {
        PrefUtils.putString(IMEApplication.getInstance(),
                "dictionary_local_info", info);
    }

    /**
     * The preference key is built by appending the index, so index 2 reads
     * "PREF_EMOJI_MASK_KEYS2". A key that was never stored gives 0.
     */
    public static int getEmojiMaskKeys(int maskIndex) {
        return PrefUtils.getInt(IMEApplication.getInstance(),
                "PREF_EMOJI_MASK_KEYS" + maskIndex, 0);
    }

    public static void setEmojiMaskKeys(int maskIndex, int mask) {
        PrefUtils.putInt(IMEApplication.getInstance(),
                "PREF_EMOJI_MASK_KEYS" + maskIndex, mask);
    }

    /**
     * The fallback is the resource array of predefined subtypes joined into one string, and a
     * stored "custom_input_styles" value takes precedence over it. A null Resources, or any
     * exception thrown while reading, gives "".
     */
    public static String getPredefinedStyles(Resources resources) {
        String styles = "";
        if (resources != null) {
            try {
                String defaultStyles = com.android.inputmethod.latin.utils.SubtypeSpecUtils.join(
                        resources.getStringArray(R.array.predefined_subtypes));
                styles = PrefUtils.getString(IMEApplication.getInstance(),
                        "custom_input_styles", defaultStyles);
            } catch (Exception ignored) {
            }
        }
        return styles;
    }

    public static void setCustomInputStyles(String styles) {
        PrefUtils.putString(IMEApplication.getInstance(),
                "custom_input_styles", styles);
    }

    /**
     * The style is matched either by its name or by its numeric form "0". A null name matches
     * neither, so the result is false.
     */
    public static boolean isDefaultStyle(String styleName) {
        return TextUtils.equals(styleName, "Default")
                || TextUtils.equals(styleName, "0");
    }

    public static boolean isSystemStyle(String styleName) {
        return TextUtils.equals(styleName, "System")
                || TextUtils.equals(styleName, "1");
    }

    /**
     * The feature is on only when the log service reports "emoji_recent_recommendation" as
     * filtered or the "emoji_recent_sticker" config flag is set, and
     * AppSettings.isFeatureSupported also agrees.
     */
    public static boolean isEmojiRecentEnabled(Context context) {
        ReportManager reportManager =
                ServiceManager.getService(ServiceType.SERVICE_LOG);
        if (reportManager.isFiltered("emoji_recent_recommendation")
                || ConfigUtils.getBoolean(context, "emoji_recent_sticker", false)) {
            return AppSettings.isFeatureSupported(context);
        }
        return false;
    }

    public static String getKeySoundName(Context context, String defValue) {
        return PrefUtils.getString(context, "pref_keyboard_key_sound_name", defValue);
    }

    public static void setKeySoundName(Context context, String soundName) {
        PrefUtils.putString(context, "pref_keyboard_key_sound_name", soundName);
    }

    /**
     * Uses the char value of the identifier's last character, not a parsed digit. For example, an
     * identifier ending in 'a' (97) gives 97 % 4 = 1, and one ending in '7' (55) gives 3. An empty
     * or null identifier gives 0.
     */
    public static int getStyleIndex() {
        String styleName = AppSettings.getIdentifier(IMEApplication.getInstance());
        if (TextUtils.isEmpty(styleName)) {
            return 0;
        }
        int index = styleName.charAt(styleName.length() - 1);
        return index % 4;
    }

    /**
     * Same source value as getStyleIndex, but taken modulo 2. For example, a last character 'a'
     * (97) gives 1 and 'b' (98) gives 0.
     */
    public static int getStyleParity() {
        String styleName = AppSettings.getIdentifier(IMEApplication.getInstance());
        if (TextUtils.isEmpty(styleName)) {
            return 0;
        }
        int index = styleName.charAt(styleName.length() - 1);
        return index % 2;
    }

    public static int getVibrationDurationDefault(Resources res) {
        int durationDefault;
        try {
            // Only NumberFormatException is caught. In that case the lookup state of ResourceUtils is
            // logged for diagnosis and 8 is used as the duration.
            durationDefault = Integer.parseInt(
                    ResourceUtils.getDeviceOverrideValue(res, R.array.keypress_vibration_durations));
        } catch (NumberFormatException e) {
            StringBuilder msg = new StringBuilder();
            msg.append("sDeviceOverrideValueMap = ")
                    .append(ResourceUtils.deviceOverrideValueMap)
                    .append("\nBUILD_KEYS_AND_VALUES = ");
            for (int i = 0; i < ResourceUtils.BUILD_KEYS_AND_VALUES.length; ++i) {
                msg.append(ResourceUtils.BUILD_KEYS_AND_VALUES[i]).append(",");
            }
            msg.append("\nsBuildKeyValues = ").append(ResourceUtils.buildKeyValues)
                    .append("\nsBuildKeyValuesDebugString = ").append(ResourceUtils.lastLookupDebugString);
            ErrorLogger.logException(new Exception(msg.toString()));
            durationDefault = 8;
        }
        return durationDefault;
    }

    /**
     * Each raw spec is reduced to its label through KeySpecParser.getLabel. It is then wrapped
     * with an empty debug string, the maximum score, kind 5 and the hardcoded dictionary type. A
     * null array gives an empty SuggestedWords.
     */
    private static SuggestedWords buildSuggestedWords(String[] words) {
        final ArrayList<SuggestedWords.SuggestedWordInfo> suggestedWords =
                com.android.inputmethod.latin.utils.CollectionUtils.newArrayList();
        final String TEXT_EMPTY = "";
        if (words != null) {
            for (String word : words) {
                suggestedWords.add(new SuggestedWords.SuggestedWordInfo(
                        KeySpecParser.getLabel(word), TEXT_EMPTY,
                        Integer.MAX_VALUE, 5,
                        com.android.inputmethod.core.dictionary.internal.DictionaryType.DICTIONARY_HARDCODED,
                        -1,
                        -1));
            }
        }
        return new SuggestedWords(suggestedWords, false, false, true, false, false);
    }

    /**
     * When the build does not expose the key preview option, any stored "popup_on" value is
     * ignored and the resource default is returned.
     */
    public static boolean isKeyPreviewPopupEnabled(SharedPreferences prefs, Resources res) {
        final boolean defaultKeyPreviewPopup =
                res.getBoolean(R.bool.config_default_key_preview_popup);
        if (!isKeyPreviewOptionEnabled(res)) {
            return defaultKeyPreviewPopup;
        }
        return prefs.getBoolean("popup_on", defaultKeyPreviewPopup);
    }

    public static boolean isKeyPreviewOptionEnabled(Resources res) {
        return res.getBoolean(R.bool.config_enable_show_option_of_key_preview_popup);
    }

    /**
     * The delay is stored as a string and parsed as a decimal integer. A stored value that does
     * not parse makes Integer.parseInt throw NumberFormatException, and this method does not catch
     * it.
     */
    public static int getKeyPreviewDismissDelay(final SharedPreferences prefs, Resources res) {
        final String defaultValue = Integer.toString(
                res.getInteger(R.integer.config_key_preview_linger_timeout));
        return Integer.parseInt(prefs.getString("pref_key_preview_popup_dismiss_delay",
                defaultValue));
    }

    /**
     * Any exception while reading or parsing the device override value is logged, and the volume
     * becomes 0.
     */
    public static float getKeypressVolume(Resources res) {
        float volume;
        try {
            volume = Float.parseFloat(ResourceUtils.getDeviceOverrideValue(
                    res, R.array.keypress_volumes));
        } catch (Exception e) {
            volume = 0f;
            ErrorLogger.logException(e);
        }
        return volume;
    }

    public static boolean isGestureInputEnabled(Resources res) {
        return res.getBoolean(R.bool.config_gesture_input_enabled_by_build_config);
    }

    /**
     * A null default SharedPreferences falls back to the resource default.
     */
    public static boolean isNumberKeyEnabled(Context context) {
        Resources res = context.getResources();
        boolean defaultEnabled = res.getBoolean(R.bool.config_default_key_has_number_key);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs == null) return defaultEnabled;
        return prefs.getBoolean("pref_number_input_key", defaultEnabled);
    }

    public static boolean isFullscreenModeEnabled(Resources res) {
        return res.getBoolean(R.bool.config_use_fullscreen_mode);
    }

    /**
     * A null preferences object counts as enabled.
     */
    public static boolean isEmojiKeyEnabled(SharedPreferences prefs) {
        return (prefs == null || prefs.getBoolean("pref_emoji_key", true));
    }

    public static boolean shouldShowSelectorBar(Context context) {
        // When ResourceUtils.isShortDisplay(context) is true, the bar is hidden regardless of the
        // preference.
        if (ResourceUtils.isShortDisplay(context)) {
            return false;
        }
        return isSelectorBarEnabled(context);
    }

    private static boolean isSelectorBarEnabled(Context context) {
        boolean defaultBarEnabled = context.getResources().getBoolean(R.bool.config_default_selector_bar);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs != null ? prefs.getBoolean("pref_selector_bar", defaultBarEnabled) : defaultBarEnabled;
    }

    public static boolean isSoundEnabled(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean("sound_on",
                res.getBoolean(R.bool.config_default_sound_enabled));
    }

    /**
     * Any negative stored value counts as unset, not only the -1 default. Such a value falls back
     * to the device override duration, or to 8 if that cannot be parsed.
     */
    public static int getVibrationDuration(SharedPreferences prefs, Resources res) {
        int vibrationDuration = prefs.getInt(
                "pref_vibration_duration_settings",
                -1);
        if (vibrationDuration < 0) {
            // System-wide vibration duration settings has not been initialized yet in
            // shared preferences.
            vibrationDuration = getVibrationDurationDefault(res);
        }
        return vibrationDuration;
    }

    /**
     * Compares the stored "voice_mode" with the current resource value; a null stored value counts
     * as a match. On a mismatch it records the new mode and turns "pref_voice_input_key" off.
     * Because apply updates the in-memory preferences at once, the getBoolean that follows already
     * reads false.
     */
    private static boolean isVoiceInputEnabled(SharedPreferences prefs,
                                               Resources res) {
        String vmCurrent = res.getString(R.string.voice_mode_main);
        String vmPref = PrefUtils.getString(IMEApplication.getInstance(),
                "voice_mode", vmCurrent);
        boolean match = vmPref == null || vmPref.equals(vmCurrent);
        if (!match) {
            PrefUtils.putString(IMEApplication.getInstance(),
                    "voice_mode", vmCurrent);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pref_voice_input_key", false);
            editor.apply();
        }
        return prefs.getBoolean("pref_voice_input_key", true);
    }

    public static String getAutoCorrectionThreshold(SharedPreferences prefs,
                                                    String currentAutoCorrectionSetting) {
        return prefs.getString("auto_correction_threshold", currentAutoCorrectionSetting);
    }

    /**
     * The sound pool is released on every call, whether the sound is turned on or off, so the next
     * key sound loads the currently stored sound name.
     */
    public static void applySoundSetting(boolean isOn) {
        IMEApplication context = IMEApplication.getInstance();
        // Switch back to the default sound if the sound name was set off
        if (isOn && "Sound Off".equals(
                KeyboardSettings.getKeySoundName(context, "Default"))) {
            setKeySoundName(context, "Default");
        }
        com.android.inputmethod.latin.AudioHapticManager.getInstance().releaseSoundPool();
    }

    public static boolean isFirstStartup() {
        return PrefUtils.getBoolean(IMEApplication.getInstance(),
                "pref_is_first_startup", true);
    }

    public static void setFirstStartupDone() {
        PrefUtils.putBoolean(IMEApplication.getInstance(),
                "pref_is_first_startup", false);
    }

    /**
     * This only binds the fields; none of the caches are filled until start or the individual
     * getters run.
     */
    @Override
    public void init() {
        context = IMEApplication.getInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        defaultStyle = "Default";
        prepareContext(context);
    }

    private void prepareContext(final Context localeContext) {
    }

    /**
     * Clears every cached setting and the cached input attributes. Because emojiStyle is cleared
     * too, the next getEmojiStyle call reads the stored style again and calls setEmojiStyle, which
     * rebuilds packageContext.
     */
    public void resetCachedValues() {
        landscapeSeparate = -1;
        shortcutEnabled = -1;
        emojiStyleTipNeeded = -1;
        emojiStyle = null;
        message = null;
        keyboardConfig = null;

        sentenceSeparator = -1;
        autoCap = -1;
        spaceLanguage = -1;
        doubleSpaceTimeout = -1;
        vibrate = -1;
        soundOn = -1;
        voiceInputKey = -1;
        popupOn = -1;
        keypressVolume = -1;
        autoCorrectionThreshold = -1;
        offensiveBlock = -1;
        nextWordPrediction = -1;
        suggestionVisibility = -1;
        autoCorrection = -1;
        doubleSpacePeriod = -1;
        gestureInput = -1;
        gesturePreviewTrail = -1;
        spaceAware = -1;
        longpressTimeout = -1;
        vibrationDuration = -1;
        slidingKeyPreview = -1;
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    public void setSuggestionsEnabled(boolean enabled) {
        suggestionsEnabled = enabled;
    }

    public boolean isSuggestionsEnabled() {
        return suggestionsEnabled;
    }

    public String getWordSeparators() {
        if (wordSeparators == null) {
            wordSeparators = context.getResources().getString(R.string.symbols_word_separators);
        }
        return wordSeparators;
    }

    /**
     * The code is cast to a char and looked up as a one-character substring of the separator
     * resource string.
     */
    public boolean isWordSeparator(int code) {
        return getWordSeparators().contains(String.valueOf((char) code));
    }

    /**
     * The sorted array is built once from the connector resource string. Binary search returns a
     * non-negative index only when the code is present.
     */
    public boolean isWordConnector(int code) {
        if (wordConnectors == null) {
            wordConnectors = StringUtils.toSortedCodePointArray(context.getResources()
                    .getString(R.string.symbols_word_connectors));
            Arrays.sort(wordConnectors);
        }
        return Arrays.binarySearch(wordConnectors, code) >= 0;
    }

    /**
     * A letter, or one of the connector symbols, counts as part of a word.
     */
    public boolean isWordCharacter(int code) {
        return Character.isLetter(code) || isWordConnector(code);
    }

    public boolean isSymbolPrecededBySpace(int code) {
        if (symbolsPrecededBySpace == null) {
            symbolsPrecededBySpace = StringUtils.toSortedCodePointArray(
                    context.getResources().getString(R.string.symbols_preceded_by_space));
            Arrays.sort(symbolsPrecededBySpace);
        }
        return Arrays.binarySearch(symbolsPrecededBySpace, code) >= 0;
    }

    public boolean isSymbolFollowedBySpace(int code) {
        if (symbolsFollowedBySpace == null) {
            symbolsFollowedBySpace = StringUtils.toSortedCodePointArray(
                    context.getResources().getString(R.string.symbols_followed_by_space));
            Arrays.sort(symbolsFollowedBySpace);
        }
        return Arrays.binarySearch(symbolsFollowedBySpace, code) >= 0;
    }

    /**
     * The resource string is split into key specs by KeySpecParser, turned into a fixed suggestion
     * list, and kept for the life of the instance.
     */
    public SuggestedWords getSuggestedPunctuations() {
        if (suggestedWords == null) {
            suggestedWords = buildSuggestedWords(KeySpecParser.splitKeySpecs(
                    context.getResources().getString(R.string.suggested_punctuations)));
        }
        return suggestedWords;
    }

    /**
     * init must have run first, since these getters use context and preferences. Each call
     * warms a cache so later lookups skip storage.
     */
    @Override
    public void start() {
        // Each call fills a cache or does one-time setup. fillRecentEmojis also writes the recent
        // emoji preference when that list is short.
        getMessage();
        isEmojiStyleTipNeeded();
        getEmojiStyle();
        isLandscapeSeparate();
        fillRecentEmojis(context);

        getSuggestedPunctuations();
        getSentenceSeparator();
        isAutoCap();
        isSpaceLanguage();
        getDoubleSpaceTimeout();
        isVibrate();
        isSoundOn();
    }

    /**
     * Compares the editor against the cached attributes, so the result refers to the editor those
     * attributes were built for until resetCachedValues clears them.
     */
    public boolean isEditorInfoAllowed(EditorInfo info) {
        InputAttributes currentAttr = getKeyboardConfig();
        return currentAttr.hasSameInputType(info);
    }

    public Context getEffectiveContext() {
        if (packageContext != null) {
            return packageContext;
        }
        return context;
    }

    /**
     * The resource integer is cached in the field. If the resource value were -1 itself, it would
     * look uncached and be read again on every call.
     */
    public int getSentenceSeparator() {
        if (sentenceSeparator != -1) {
            return sentenceSeparator;
        }
        int separator = context.getResources().getInteger(R.integer.sentence_separator);
        sentenceSeparator = separator;
        return sentenceSeparator;
    }

    public boolean isAutoCap() {
        if (autoCap != -1) return autoCap > 0;
        boolean auto = preferences.getBoolean("auto_cap", true);
        autoCap = auto ? 1 : 0;
        return auto;
    }

    /**
     * The cache is updated before the write. apply changes the in-memory preferences immediately
     * and writes to disk in the background.
     */
    public void setAutoCap(boolean autoCap) {
        this.autoCap = autoCap ? 1 : 0;
        preferences.edit().putBoolean("auto_cap", autoCap).apply();
    }

    public boolean isSpaceLanguage() {
        if (spaceLanguage != -1) return spaceLanguage > 0;
        boolean spaceLang = context.getResources().getBoolean(R.bool.current_language_has_spaces);
        spaceLanguage = spaceLang ? 1 : 0;
        return spaceLang;
    }

    public long getDoubleSpaceTimeout() {
        if (doubleSpaceTimeout != -1) return doubleSpaceTimeout;
        long timeout = context.getResources().getInteger(
                R.integer.config_double_space_period_timeout);
        doubleSpaceTimeout = timeout;
        return timeout;
    }

    /**
     * With no vibrator the result is false whatever "vibrate_on" holds, and that false is cached
     * until resetCachedValues.
     */
    public boolean isVibrate() {
        if (vibrate != -1) return vibrate > 0;
        boolean isVibrate = com.android.inputmethod.latin.AudioHapticManager.getInstance().hasVibrator()
                && preferences.getBoolean("vibrate_on",
                context.getResources().getBoolean(R.bool.config_default_vibration_enabled));
        vibrate = isVibrate ? 1 : 0;

        return isVibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate ? 1 : 0;
        preferences.edit().putBoolean("vibrate_on", vibrate).apply();
    }

    /**
     * The first read of a missing "sound_on" key stores true and caches 1, so later reads find the
     * key. In practice, the resource default is passed only on the path where the key already
     * exists.
     */
    public boolean isSoundOn() {
        if (soundOn != -1) return soundOn > 0;
        boolean isSoundOn;
        if (!preferences.contains("sound_on")) {
            soundOn = 1;
            isSoundOn = true;
            preferences.edit().putBoolean("sound_on", true).apply();
        } else {
            isSoundOn = preferences.getBoolean("sound_on",
                    context.getResources().getBoolean(R.bool.config_default_sound_enabled));
            soundOn = isSoundOn ? 1 : 0;
        }
        return isSoundOn;
    }

    /**
     * Besides persisting, this goes through applySoundSetting. When sound is turned on while the
     * stored sound name is "Sound Off", the name goes back to "Default", and the sound pool is
     * released in either case.
     */
    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn ? 1 : 0;
        preferences.edit().putBoolean("sound_on", soundOn).apply();
        applySoundSetting(soundOn);
    }

    public boolean isBlockOffensive() {
        if (offensiveBlock != -1) return offensiveBlock > 0;
        boolean block = preferences.getBoolean("pref_key_block_potentially_offensive",
                context.getResources().getBoolean(R.bool.config_block_potentially_offensive));
        offensiveBlock = block ? 1 : 0;
        return block;
    }

    public void setBlockOffensive(boolean block) {
        offensiveBlock = block ? 1 : 0;
        preferences.edit().putBoolean("pref_key_block_potentially_offensive", block).apply();
    }

    public boolean isNextWordPrediction() {
        if (nextWordPrediction != -1) return nextWordPrediction > 0;
        boolean next = preferences.getBoolean("next_word_prediction",
                context.getResources().getBoolean(R.bool.config_default_next_word_prediction));
        nextWordPrediction = next ? 1 : 0;
        return next;
    }

    public void setNextWordPrediction(boolean predict) {
        nextWordPrediction = predict ? 1 : 0;
        preferences.edit().putBoolean("next_word_prediction", predict).apply();
    }

    /**
     * Once an id is cached: the hide value always gives false, and the portrait-only value gives
     * true only when orientation equals Configuration.ORIENTATION_PORTRAIT. Any other id gives
     * true. For example, the portrait-only value with a landscape orientation gives false.
     */
    public boolean checkSuggestionVisibility(int orientation) {
        if (suggestionVisibility != -1) {
            return suggestionVisibility != R.string.prefs_suggestion_visibility_hide_value
                    && (suggestionVisibility != R.string.prefs_suggestion_visibility_show_only_portrait_value
                    || orientation == Configuration.ORIENTATION_PORTRAIT);
        }
        String value;
        Resources res = context.getResources();

        boolean canShowSuggestions = true;

        // "1" is used when nothing is stored. The stored string must equal one of the resolved
        // resource strings for a value to be cached.
        value = preferences.getString("show_suggestions_setting", "1");

        for (final int visibility : visibilityValues) {
            if (!value.equals(res.getString(visibility))) continue;
            // Caches the matched resource id, not a position in visibilityValues. With no match
            // the field stays -1, the suggestions show and the lookup runs again on the next call.
            suggestionVisibility = visibility;
            // This recursive call takes the cached branch above, because the field has just been
            // set.
            canShowSuggestions = checkSuggestionVisibility(orientation);
            break;
        }
        return canShowSuggestions;
    }

    public boolean isAutoCorrection() {
        if (autoCorrection != -1) return autoCorrection > 0;
        // Auto-correction is on unless the stored threshold setting equals the "off" index, with
        // the "modest" index as default. It is then also forced off when the keyboard config's
        // mInputTypeNoAutoCorrect is true.
        boolean auto = getAutoCorrectionThreshold(preferences,
                context.getResources().getString(R.string.auto_correction_threshold_mode_index_modest))
                .equals(context.getResources().getString(R.string.auto_correction_threshold_mode_index_off)) ?
                false : true;
        // The no-auto-correct flag comes from the cached input attributes, so it reflects the
        // editor those attributes were built for.
        auto = auto && !getKeyboardConfig().mInputTypeNoAutoCorrect;
        autoCorrection = auto ? 1 : 0;
        return auto;

    }

    public boolean isDoubleSpacePeriod() {
        if (doubleSpacePeriod != -1) return doubleSpacePeriod > 0;
        boolean space = preferences.getBoolean(
                "pref_key_use_double_space_period", true);
        doubleSpacePeriod = space ? 1 : 0;
        return space;
    }

    public void setDoubleSpacePeriod(boolean enabled) {
        doubleSpacePeriod = enabled ? 1 : 0;
        preferences.edit().putBoolean("pref_key_use_double_space_period", enabled).apply();
    }

    public boolean isPopupOn() {
        if (popupOn != -1) return popupOn > 0;
        boolean popup = isKeyPreviewPopupEnabled(preferences, context.getResources());
        popupOn = popup ? 1 : 0;
        return popup;
    }

    public void setPopupOn(boolean popupOn) {
        this.popupOn = popupOn ? 1 : 0;
        preferences.edit().putBoolean("popup_on", popupOn).apply();
    }

    /**
     * A missing key reads as -1.0, and any negative stored volume falls back to the device
     * override volume. If that lookup fails, the 0 it returns is cached like any other value.
     */
    public float getVolume() {
        if (keypressVolume >= 0) return keypressVolume;
        float vol = PrefUtils.getFloat(context, "pref_keypress_sound_volume", -1.0F);
        vol = (vol >= 0)
                ? vol : getKeypressVolume(context.getResources());
        keypressVolume = vol;
        return vol;
    }

    public void resetCaches(boolean prefChanged) {
        // Drop the cached auto correction values so they are reloaded.
        autoCorrection = -1;
        autoCorrectionThreshold = -1;
    }

    /**
     * Reads the stored threshold index, using the "modest" index as the default, and maps it to a
     * number through parseCorrectionThreshold.
     */
    public float getCorrectionThreshold() {
        if (autoCorrectionThreshold != -1) return autoCorrectionThreshold;
        final String currentAutoCorrectionSetting = getAutoCorrectionThreshold(preferences,
                context.getString(R.string.auto_correction_threshold_mode_index_modest));
        float autoCorrectionThreshold = parseCorrectionThreshold(
                context.getResources(),
                currentAutoCorrectionSetting);
        this.autoCorrectionThreshold = autoCorrectionThreshold;
        return autoCorrectionThreshold;
    }

    /**
     * The setting is an index into the threshold value array. For example, "1" selects the second
     * entry, and an entry reading "0.185" gives 0.185 before any doubling. A non-numeric setting
     * or an index outside the array gives Float.MAX_VALUE.
     */
    private float parseCorrectionThreshold(final Resources res, final String thresholdSetting) {
        final String[] stringArray = res.getStringArray(R.array.auto_correction_threshold_values);
        float autoCorrectionThreshold;
        try {
            final int arrayIndex = Integer.parseInt(thresholdSetting);
            if (arrayIndex >= 0 && arrayIndex < stringArray.length) {
                final String val = stringArray[arrayIndex];
                if ("floatMaxValue".equals(val)) {
                    autoCorrectionThreshold = Float.MAX_VALUE;
                } else if ("floatNegativeInfinity".equals(val)) {
                    autoCorrectionThreshold = Float.NEGATIVE_INFINITY;
                } else {
                    autoCorrectionThreshold = Float.parseFloat(val);
                    // The parsed threshold is doubled only when the "auto_correct_more" feature is
                    // on, the default locale language is "in", and the locale returned by
                    // SubtypeSwitcher.getLocale() is exactly en_US or en_GB. For example, 0.185 becomes 0.37. The
                    // special tokens above are never doubled.
                    if (DataCollectDispatcher.isFeatureEnabled(IMEApplication.getInstance(), "auto_correct_more") && "in".equals(Locale.getDefault().getLanguage())) {
                        com.android.inputmethod.latin.SubtypeSwitcher subtypeSwitcher = com.android.inputmethod.latin.SubtypeSwitcher.getInstance();
                        Locale locale = subtypeSwitcher.getLocale();
                        if (locale != null) {
                            String localeStr = locale.toString();
                            if ("en_US".equals(localeStr) || "en_GB".equals(localeStr)) {
                                autoCorrectionThreshold *= 2f;
                            }
                        }
                    }
                }
            } else {
                autoCorrectionThreshold = Float.MAX_VALUE;
            }
        } catch (final NumberFormatException e) {
            // Whenever the threshold settings are correct, never come here.
            autoCorrectionThreshold = Float.MAX_VALUE;
        }
        return autoCorrectionThreshold;
    }

    /**
     * Gesture input is on only when the build config allows it and "gesture_input" is true (true
     * when unset). A build that disallows it caches false.
     */
    public boolean isGestureInput() {
        if (gestureInput != -1) return gestureInput > 0;
        boolean enabled = isGestureInputEnabled(context.getResources())
                && preferences.getBoolean("gesture_input", true);
        gestureInput = enabled ? 1 : 0;
        return enabled;
    }

    public void setGestureInput(boolean enabled) {
        gestureInput = enabled ? 1 : 0;
        preferences.edit().putBoolean("gesture_input", enabled).apply();
    }

    /**
     * Requires the config's mIsSettingsSuggestionStripOn, plus either auto-correction or
     * checkSuggestionVisibility.
     */
    public boolean isGestureTypingActive() {
        InputAttributes currentAttr = getKeyboardConfig();
        return currentAttr.mIsSettingsSuggestionStripOn
                && (isAutoCorrection() || checkSuggestionVisibility(InputSessionState.getInstance().getOrientation()));
    }

    /**
     * Reads the application-specified completion flag from the cached input attributes.
     */
    public boolean isCompactLayout() {
        return getKeyboardConfig().mApplicationSpecifiedCompletionOn;
    }

    public boolean isGesturePreviewTrail() {
        if (gesturePreviewTrail != -1) return gesturePreviewTrail > 0;
        boolean enabled = preferences.getBoolean(
                "pref_gesture_preview_trail", true);
        gesturePreviewTrail = enabled ? 1 : 0;
        return enabled;
    }

    public void setGesturePreviewTrail(boolean enabled) {
        gesturePreviewTrail = enabled ? 1 : 0;
        preferences.edit().putBoolean("pref_gesture_preview_trail", enabled).apply();
    }

    public boolean isSlidingKeyPreview() {
        if (slidingKeyPreview != -1) {
            return slidingKeyPreview > 0;
        }
        boolean enabled = preferences.getBoolean(
                "pref_sliding_key_input_preview", true);
        slidingKeyPreview = enabled ? 1 : 0;
        return enabled;
    }

    public void setSlidingKeyPreview(boolean enabled) {
        slidingKeyPreview = enabled ? 1 : 0;
        preferences.edit().putBoolean("pref_sliding_key_input_preview", enabled).apply();
    }

    /**
     * Reads through PrefUtils with the context, not the preferences field, using the phrase
     * gesture resource value as the default.
     */
    public boolean isSpaceAware() {
        if (spaceAware != -1) return spaceAware > 0;
        Resources res = context.getResources();
        boolean enabled = PrefUtils.getBoolean(context,
                "pref_gesture_space_aware", res.getBoolean(R.bool.config_default_phrase_gesture_enabled));
        spaceAware = enabled ? 1 : 0;
        return enabled;
    }

    public boolean isLandscapeSeparate() {
        if (landscapeSeparate != -1) return landscapeSeparate > 0;
        boolean separate = PrefUtils.getBoolean(context, "PREF_KEYBORD_LAND_SEPARATE", false);
        landscapeSeparate = separate ? 1 : 0;
        return separate;
    }

    public void setLandscapeSeparate(boolean separate) {
        landscapeSeparate = separate ? 1 : 0;
        PrefUtils.putBoolean(context, "PREF_KEYBORD_LAND_SEPARATE", separate);
    }

    public boolean isQwerty(final String layoutForKeyboard) {
        // This reads the cached field directly. Before isLandscapeSeparate or start has run
        // it is still -1, so the result is false. For example, "kbd_qwerty" becomes "qwerty" after
        // the prefix is removed and matches.
        if (landscapeSeparate <= 0 || layoutForKeyboard == null) {
            return false;
        }
        return "qwerty".equals(layoutForKeyboard.replace("kbd_", ""));
    }

    public boolean isEmojiStyleTipNeeded() {
        if (emojiStyleTipNeeded != -1) return emojiStyleTipNeeded > 0;
        boolean needShow = PrefUtils.getBoolean(context, "pref_need_show_emoji_style_tip", false);
        emojiStyleTipNeeded = needShow ? 1 : 0;
        return needShow;
    }

    /**
     * The argument is stored as given, both in the cache and in the preference.
     */
    public void setEmojiStyleTipNeeded(boolean shown) {
        emojiStyleTipNeeded = shown ? 1 : 0;
        PrefUtils.putBoolean(IMEApplication.getInstance(), "pref_need_show_emoji_style_tip", shown);
    }

    /**
     * A null result from PrefUtils leaves the field null, so the preference is read again on each
     * call until a value is found.
     */
    public String getMessage() {
        if (message == null) {
            message = PrefUtils.getString(context, "msg");
        }
        return message;
    }

    /**
     * The style name is persisted first and then tried as a package name. For a name that is not
     * an installed package, createPackageContext throws, the exception is swallowed, and
     * packageContext stays null.
     */
    public void setEmojiStyle(String emojiStyle) {
        this.emojiStyle = emojiStyle;
        packageContext = null;
        PrefUtils.putString(context, "list_emoji_style1", emojiStyle);
        try {
            packageContext = context.createPackageContext(emojiStyle, Context.CONTEXT_IGNORE_SECURITY);
        } catch (final Exception e) {
        }
    }

    /**
     * On the first call, the default may switch to "System". "System" is forced only while no
     * style has ever been stored. Both branches call setEmojiStyle, which stores the style, so the
     * forced path cannot repeat on later loads.
     */
    public String getEmojiStyle() {
        if (emojiStyle == null) {
            if (AppSettings.prefersSystemEmoji() ||
                    AppSettings.hasSystemEmojiSupport() ||
                    AppSettings.isSystemEmojiCapable()) {
                defaultStyle = "System";
            }
            if ((AppSettings.requiresSystemEmoji() ||
                    AppSettings.forcesSystemEmoji()) &&
                    !PrefUtils.contains(context, "list_emoji_style1")) {
                emojiStyle = "System";
                setEmojiStyle(emojiStyle);
            } else {
                emojiStyle = PrefUtils.getString(context, "list_emoji_style1", defaultStyle);
                setEmojiStyle(emojiStyle);
            }
        }
        return emojiStyle;
    }

    /**
     * Applies "Default", or "System" if an earlier getEmojiStyle call changed defaultStyle.
     */
    public void applyDefaultStyle() {
        setEmojiStyle(defaultStyle);
    }

    /**
     * Returns the suggestion-disabled flag of the cached input attributes.
     */
    public boolean isConfigActive() {
        return getKeyboardConfig().isSuggestionDisabled;
    }

    /**
     * Only the stored voice preference is cached. The subtype shortcut check and the password
     * check run on every call. A null editor is treated as input type 0, which is not a password
     * type.
     */
    public boolean isVoiceKeyEnabled(EditorInfo editorInfo) {
        boolean voiceEnabled = voiceInputKey > 0;
        if (voiceInputKey == -1) {
            voiceEnabled = isVoiceInputEnabled(preferences, context.getResources());
            voiceInputKey = voiceEnabled ? 1 : 0;
        }

        boolean shortcut = com.android.inputmethod.latin.SubtypeSwitcher.getInstance().isShortcutEnabled();
        int inputType = editorInfo == null ? 0 : editorInfo.inputType;
        return shortcut && voiceEnabled &&
                !EditorInfoUtils.isPasswordInputType(inputType);
    }

    /**
     * Captures the current editor info and fullscreen state once. Later editor changes are not
     * seen until resetCachedValues clears this field.
     */
    public InputAttributes getKeyboardConfig() {
        if (keyboardConfig != null) return keyboardConfig;
        InputAttributes config = new InputAttributes(EditorInfoHolder.getInstance().getCurrentEditorInfo(),
                LatinIME.getInstance().isFullscreenMode());
        keyboardConfig = config;
        return config;
    }

    public static boolean isDeveloperOptions(boolean defaultValue) {
        return PrefUtils.getBoolean(IMEApplication.getInstance(),
                "pref_developer_options", defaultValue);
    }

    public static void setDeveloperOptions(boolean value) {
        PrefUtils.putBoolean(IMEApplication.getInstance(),
                "pref_developer_options", value);
    }

    public int getVibrationDuration() {
        if (vibrationDuration != -1) return vibrationDuration;
        int vib = getVibrationDuration(preferences, context.getResources());
        vibrationDuration = vib;
        return vib;
    }

    /**
     * A missing or negative stored timeout falls back to the resource default, and that value is
     * cached.
     */
    public int getLongpressTimeout() {
        if (longpressTimeout != -1) return longpressTimeout;
        int timeout = preferences.getInt("pref_key_longpress_timeout", -1);
        if (timeout < 0) {
            Resources res = context.getResources();
            timeout = res.getInteger(R.integer.config_default_longpress_key_timeout);
        }
        longpressTimeout = timeout;
        return timeout;
    }

    /**
     * Only the cache changes; nothing is written to preferences, so after resetCachedValues the
     * getter returns the stored or resource value again.
     */
    public void setLongpressTimeout(final int milliseconds) {
        longpressTimeout = milliseconds;
    }

    /**
     * Not cached, so each call reads preferences.
     */
    public boolean isContactsDictEnabled() {
        return preferences.getBoolean("pref_key_use_contacts_dict", true);
    }

    public static int getDisplayHeight(Resources resources) {
        return ResourceUtils.getDisplayHeight(resources);
    }

    /**
     * The base height is a fraction of the display height: 55% in landscape, 26% otherwise. Each
     * enabled extra then adds 80 pixels. For example, a display height of 2000 in portrait gives
     * 520, and with both extras on the result is 680.
     */
    public static int getDefaultKeyboardHeight(Resources res) {
        int minDisplaySize = getDisplayHeight(res);
        int defaultHeight = 0;
        if (ResourceUtils.isLandscape(IMEApplication.getInstance())) {
            defaultHeight = (int) (minDisplaySize * 0.55);
        } else {
            defaultHeight = (int) (minDisplaySize * 0.26);
        }
        if (isNumberKeyEnabled(IMEApplication.getInstance())) {
            defaultHeight += 80;
        }
        if (shouldShowSelectorBar(IMEApplication.getInstance())) {
            defaultHeight += 80;
        }
        return defaultHeight;
    }

    /**
     * A stored height of 0 means no custom height, so the computed default is returned unchanged.
     * Otherwise this undoes what setKeyboardHeight stored and clamps the result to 80%–120% of the
     * default. For example, with both 80-pixel extras on, ResourceUtils.isLandscape(context) false and
     * keyboardHeightDiff 20, setKeyboardHeight(700) stores 700-160+20 = 560, and this reads it
     * back as 560-20+160 = 700.
     */
    public static int getKeyboardHeight(Context context) {
        Resources res = context.getResources();
        int defaultHeight = getDefaultKeyboardHeight(res);
        int keyboardHeight = PrefUtils.getInt(context, "pref_keyboard_height");
        if (keyboardHeight != 0) {
            // The portrait adjustment added by setKeyboardHeight is subtracted here. In landscape
            // nothing was added, so nothing is taken away.
            int heightDiff = !ResourceUtils.isLandscape(context) ? (int) context.getResources().getDimension(R.dimen.keyboardHeightDiff) : 0;
            int modKeyboardHeight = keyboardHeight - heightDiff;

            if (isNumberKeyEnabled(IMEApplication.getInstance())) {
                modKeyboardHeight += 80;
            }

            if (shouldShowSelectorBar(IMEApplication.getInstance())) {
                modKeyboardHeight += 80;
            }
            // The clamp bounds come from the same computed default. For example, a default of 680
            // gives a maximum of 816 and a minimum of 544, so a stored height that reads back as
            // 900 ends up as 816.
            int maxHeight = scaleHeightUp(context, defaultHeight);
            int minHeight = scaleHeightDown(context, defaultHeight);
            modKeyboardHeight = Math.min(modKeyboardHeight, maxHeight);
            modKeyboardHeight = Math.max(modKeyboardHeight, minHeight);
            defaultHeight = modKeyboardHeight;
        }
        return defaultHeight;
    }

    /**
     * The 80-pixel extras are taken off before storing, so the stored value holds only the base
     * part. In portrait the keyboardHeightDiff dimension is added on top, and getKeyboardHeight
     * reverses both steps.
     */
    public static void setKeyboardHeight(int height, Context context) {
        if (isNumberKeyEnabled(IMEApplication.getInstance())) {
            height -= 80;
        }
        if (shouldShowSelectorBar(IMEApplication.getInstance())) {
            height -= 80;
        }
        if (ResourceUtils.isLandscape(context)) {
            PrefUtils.putInt(context, "pref_keyboard_height", height);
        } else {
            int heightDiff = (int) context.getResources().getDimension(R.dimen.keyboardHeightDiff);
            PrefUtils.putInt(context, "pref_keyboard_height", heightDiff + height);

        }
    }

    /**
     * -1 asks for the computed default. For example, a default of 680 scales to (int) 816.0 = 816.
     * scaleHeightDown works the same way with 0.8, giving 544.
     */
    public static int scaleHeightUp(Context context, int defaultHeight) {
        if (defaultHeight == -1) {
            defaultHeight = getDefaultKeyboardHeight(context.getResources());
        }
        return (int) (defaultHeight * 1.2);
    }

    public static int scaleHeightDown(Context context, int defaultHeight) {
        if (defaultHeight == -1) {
            defaultHeight = getDefaultKeyboardHeight(context.getResources());
        }
        return (int) (defaultHeight * 0.8);
    }

    // Tops up the recent emoji list with a fixed set of code points.
    private void fillRecentEmojis(Context context) {
        if (context != null) {
            String recent = KeyboardSettings.getRecentEmojiKeys();
            List<Object> codes = StringUtils.jsonToList(recent);
            int max = context.getResources().getInteger(R.integer.emoji_keyboard_max_key_count);
            // Nothing changes when the stored JSON gives a null list or one that already holds max
            // entries. Otherwise up to max minus the current size entries are taken from the start
            // of the table. For example, with max 30 and 25 stored, the first 5 are appended, with
            // no check against codes already present.
            if (codes != null && codes.size() < max) {
                int[] emojiInt = {128514, 10084, 128525, 128536, 128557, 128522, 128152, 9786, 128149,
                        128156, 128150, 128513, 128151, 128530, 128076, 128584, 127872, 128546, 128527,
                        128079, 128043, 128054, 128049, 128045, 128057, 128048, 128059, 128060
                };
                int gap = max - codes.size();
                if (codes.isEmpty()) {
                    codes = com.android.inputmethod.latin.utils.CollectionUtils.newArrayList();
                }
                for (int i = 0; i < gap && i < emojiInt.length; i++) {
                    codes.add(emojiInt[i]);
                }
                recent = StringUtils.listToJson(codes);
                KeyboardSettings.setRecentEmojiKeys(recent);
            }
        }
    }

    // The same settings under the names the typing engine, the emoji panel and the settings
    // screens use.

    public boolean currentLanguageHasSpaces() {
        return isSpaceLanguage();
    }

    public long getDoubleSpacePeriodTimeout() {
        return getDoubleSpaceTimeout();
    }

    public boolean isDoubleSpacePeriodEnabled() {
        return isDoubleSpacePeriod();
    }

    public boolean isCorrectionEnabled() {
        return isAutoCorrection();
    }

    public boolean isBigramPredictionEnabled() {
        return isNextWordPrediction();
    }

    public boolean isUsuallyPrecededBySpace(int code) {
        return isSymbolPrecededBySpace(code);
    }

    public boolean isUsuallyFollowedBySpace(int code) {
        return isSymbolFollowedBySpace(code);
    }

    public boolean isWordCodePoint(int code) {
        return isWordCharacter(code);
    }

    public SuggestedWords getSuggestPuncList() {
        return getSuggestedPunctuations();
    }

    /**
     * Phrase gesture is the same setting as isSpaceAware, backed by "pref_gesture_space_aware".
     */
    public boolean isPhraseGestureEnabled() {
        return isSpaceAware();
    }

    /**
     * Returns the emoji package context when one was created, otherwise the application context.
     */
    public Context getEmojiStyleContext() {
        return getEffectiveContext();
    }

    /**
     * Spaces are inserted automatically only in plain text fields, not in addresses, passwords or
     * other fields where a space would be wrong.
     */
    public boolean shouldInsertSpacesAutomatically() {
        EditorInfo info = EditorInfoHolder.getInstance().getCurrentEditorInfo();
        // With no current editor, automatic spacing is allowed.
        if (info == null) {
            return true;
        }
        int inputType = info.inputType;
        // Only the text class qualifies. For example, a number field (TYPE_CLASS_NUMBER) returns
        // false before its variation is looked at.
        if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
            return false;
        }
        // For example, TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS (0x21) masks to the
        // email variation, so the result is false. A plain text field has variation 0 and gives
        // true.
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return variation != InputType.TYPE_TEXT_VARIATION_URI
                && variation != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                && variation != InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                && variation != InputType.TYPE_TEXT_VARIATION_PASSWORD
                && variation != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                && variation != InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    }

    public static String getRecentEmojiString() {
        return getRecentEmojiKeys();
    }

    public static void setRecentEmojiString(String keys) {
        setRecentEmojiKeys(keys);
    }

    /** The emoji panel is compact (three rows) in landscape. */
    public static boolean isCompactMode(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String loadSupportedSubtypes(Resources resources) {
        return getPredefinedStyles(resources);
    }

    public static void saveSupportedSubtypes(String styles) {
        setCustomInputStyles(styles);
    }

    /**
     * Writes the same "custom_input_styles" key as saveSupportedSubtypes, so each call replaces
     * what the other stored.
     */
    public static void setAdditionalSubtypes(String styles) {
        setCustomInputStyles(styles);
    }

    /**
     * Sets "pref_is_first_startup" to false, so isFirstStartup returns false from then on.
     */
    public static void markStartupDone() {
        setFirstStartupDone();
    }

    public static int readVibrationDuration(SharedPreferences prefs, Resources res) {
        return getVibrationDuration(prefs, res);
    }
}
