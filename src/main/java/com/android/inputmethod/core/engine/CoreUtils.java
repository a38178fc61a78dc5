/*
 * Every engine decision (the engine name, the engine class, whether corrections are learnt)
 * follows the single CPU-feature check in useV7Dictionary, so a device always gets one consistent
 * engine. isAvailable and getDictionaryType answer which language files a locale has or needs.
 */
package com.android.inputmethod.core.engine;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.DictionaryFacilitator;
import com.android.inputmethod.core.dictionary.DictionaryHolder;
import com.android.inputmethod.core.suggestion.PlainSuggestionEngine;
import com.android.inputmethod.core.suggestion.RnnSuggestionEngine;
import com.android.inputmethod.core.suggestion.SuggestionEngine;
import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;

import java.util.Locale;

/**
 * Which engine and dictionary format this device uses.
 */
public final class CoreUtils {
    /** Dictionary type ids, as DictionaryUtils names them. */
    public static final int TYPE_MAIN = 0;
    /**
     * Passed to getModelPath to find a locale's language model file.
     */
    public static final int TYPE_RNN_MODEL = 9;

    private CoreUtils() {
    }

    /**
     * The V7 engine (history with timestamps and a forgetting curve) runs where the CPU supports
     * it; elsewhere the Google engine with plain history is used.
     */
    public static boolean useV7Dictionary() {
        return KeyboardSettings.isCpuFeaturesSupported();
    }

    public static String getEngineType(Context context) {
        // The context is not used; the name only reflects useV7Dictionary.
        return useV7Dictionary() ? "V7Engine" : "GoogleEngine";
    }

    /** The engine of this device, working on the holder's dictionaries. */
    public static SuggestionEngine createSuggestionEngine(Context context, DictionaryHolder holder) {
        if (useV7Dictionary()) {
            return new RnnSuggestionEngine(context, holder);
        }
        return new PlainSuggestionEngine(context, holder);
    }

    /**
     * Whether corrections the user makes (deleting a word, undoing an auto-correction) are learnt:
     * only the V7 history keeps them.
     */
    public static boolean isEnabled() {
        return useV7Dictionary();
    }

    /** Whether a language model file is installed for the locale. */
    public static boolean isAvailable(Context context, Locale locale) {
        // Null arguments mean no model rather than an exception.
        if (context == null || locale == null) {
            return false;
        }
        // A null or empty path counts as not installed; a non-empty path is not checked for an
        // existing file here.
        return !TextUtils.isEmpty(DictionaryFacilitator.getInstance(context)
                .getModelPath(locale, TYPE_RNN_MODEL, 0));
    }

    /**
     * The dictionary type to download when a language is added: its main dictionary. (The
     * language model, type 9, comes with the main dictionary's language pack.)
     */
    public static int getDictionaryType(String locale) {
        // The argument is ignored: every locale gets TYPE_MAIN.
        return TYPE_MAIN;
    }
}
