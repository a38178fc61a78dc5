/*
 * Turns locale strings into Locale objects and reads the device language. It also sorts languages
 * into three groups: those with no dictionary, those typed through their own composer, and those
 * not supported. These tests compare only the language code.
 */
package com.android.inputmethod.latin.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class LocaleUtils {

    /** Languages typed through their own composer (Hangul, pinyin, kana), not word by word. */
    private static final List<String> SPECIAL_INPUT_LANGUAGES = Arrays.asList("ko", "zh", "ja");

    /** Scripts written without spaces between words, which a word dictionary can't serve. */
    private static final List<String> UNSUPPORTED_LANGUAGES = Arrays.asList("th", "lo", "km", "my");

    private LocaleUtils() {
    }

    /** "en_US" gives Locale("en", "US"); "" and null give Locale.ROOT. */
    public static Locale toLocale(String localeString) {
        if (TextUtils.isEmpty(localeString)) {
            return Locale.ROOT;
        }
        // The limit of 3 keeps any further underscores in the variant, so "ja_JP_JP_x" gives the
        // variant "JP_x". "_US" gives an empty language with the country US.
        String[] parts = localeString.split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    /** The device's language setting, e.g. "en_US". */
    @SuppressWarnings("deprecation")
    public static String getSystemLanguage() {
        // Resources.getSystem reflects the device setting, not any locale the app overrides. The
        // default locale is the fallback when that configuration has none.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        return locale != null ? locale.toString() : Locale.getDefault().toString();
    }

    /** The "no language" subtype (zz) and an empty language have no dictionary. */
    public static boolean isExcludedLocale(Locale locale) {
        String language = locale.getLanguage();
        // Locale.ROOT has an empty language, so toLocale of null or "" is treated as excluded
        // here.
        return TextUtils.isEmpty(language) || "zz".equals(language);
    }

    public static boolean isSpecialInputLocale(Locale locale) {
        return SPECIAL_INPUT_LANGUAGES.contains(locale.getLanguage());
    }

    public static boolean isUnsupportedLocale(Locale locale) {
        return UNSUPPORTED_LANGUAGES.contains(locale.getLanguage());
    }
}
