/*
 * Keeps static tables that map each locale to the layouts it offers and each subtype's
 * "locale:extraValue" string to a layout name. The static block fills them from a fixed list, and
 * init adds, once per process, the subtypes the input method declares in XML. getLayoutExtraValue
 * builds the extra value both for the static table keys in add and for callers making subtypes, so
 * the two keep matching. Display names come from java.util.Locale in the locale's own language,
 * with fixed text for "zz". A locale found in neither source gets empty names.
 */
package com.bralerix.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodSubtype;

import com.bralerix.subtype.KeyboardSubtype;
import com.nordara.keyboard.theme.realmadridcf.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The keyboard layouts each language offers, the extra value that names a layout in a subtype,
 * and the names a subtype is shown under.
 */
public final class LayoutUtils {

    /** Locale info: the layouts a locale offers, the first being its default. */
    public static final class LocaleInfo {
        /**
         * Locale as written in subtypes, such as "en_US" or "zz"; also its key in LOCALES.
         */
        public final String locale;
        /**
         * Never empty for any LocaleInfo this class builds; getLayoutNames hands out a clone, so
         * callers never write into this array.
         */
        public final String[] layouts;

        LocaleInfo(String locale, String... layouts) {
            this.locale = locale;
            this.layouts = layouts;
        }
    }

    /** Layout name to the keyboard type shown to the user. */
    public static final Map<String, String> LAYOUT_TYPES = new HashMap<>();

    /** "locale:extraValue" of each known subtype to its layout name. */
    public static final Map<String, String> SUBTYPE_LAYOUTS = new HashMap<>();

    /**
     * Locale string to LocaleInfo in insertion order: the static list first, then locales first
     * met in method.xml. A missing entry here is what makes a locale unknown and blanks its
     * display names.
     */
    private static final Map<String, LocaleInfo> LOCALES = new LinkedHashMap<>();

    /** Layouts drawn with Latin letters: their subtypes are ASCII capable. */
    private static final List<String> ASCII_LAYOUTS = Arrays.asList(
            "qwerty", "qwertz", "azerty", "bepo", "telex", "bosnian", "spanish", "nordic", "turkish");

    static {
        // Pairs of layout name and the keyboard type shown for it; getKeyboardTypes falls back to
        // the bare layout name for a layout missing here.
        String[][] types = {
                {"qwerty", "QWERTY"}, {"qwertz", "QWERTZ"}, {"azerty", "AZERTY"}, {"bepo", "BÉPO"},
                {"telex", "Telex"}, {"bosnian", "Bosanski"}, {"spanish", "Español"},
                {"nordic", "Nordic"}, {"turkish", "Türkçe Q"}, {"east_slavic", "ЙЦУКЕН"},
                {"myanmar", "Myanmar"}, {"assamese", "অসমীয়া"}, {"gujarati", "ગુજરાતી"},
                {"kannada", "ಕನ್ನಡ"}, {"konkani", "कोंकणी"}, {"malayalam", "മലയാളം"},
                {"manipuri", "মৈতৈলোন্"}, {"marathi", "मराठी"}, {"nepali", "नेपाली"},
                {"oriya", "ଓଡ଼ିଆ"}, {"punjabi", "ਪੰਜਾਬੀ"}, {"telugu", "తెలుగు"}};
        for (String[] type : types) {
            LAYOUT_TYPES.put(type[0], type[1]);
        }
        // The static fields are set in textual order, so ASCII_LAYOUTS, read by
        // getLayoutExtraValue through add, must stay declared above this block or it is null here.
        // These calls also fix the LOCALES iteration order. "zz" is the no-language locale, which
        // gets the extra EnabledWhenDefaultIsNotAsciiCapable flag.
        add(new LocaleInfo("zz", "qwerty"));
        add(new LocaleInfo("en_US", "qwerty"));
        add(new LocaleInfo("en_GB", "qwerty"));
        add(new LocaleInfo("es", "spanish", "qwerty"));
        add(new LocaleInfo("fr", "azerty", "qwerty", "bepo"));
        add(new LocaleInfo("de", "qwertz", "qwerty"));
        add(new LocaleInfo("it", "qwerty"));
        add(new LocaleInfo("nl", "qwerty", "azerty"));
        add(new LocaleInfo("pt_BR", "qwerty"));
        add(new LocaleInfo("sv", "nordic", "qwerty"));
        add(new LocaleInfo("tr", "qwerty", "turkish"));
        add(new LocaleInfo("vi", "qwerty", "telex"));
        add(new LocaleInfo("in", "qwerty"));
        add(new LocaleInfo("ru", "east_slavic"));
        add(new LocaleInfo("bs", "bosnian", "qwertz"));
        add(new LocaleInfo("my_MM", "myanmar"));
        add(new LocaleInfo("as", "assamese"));
        add(new LocaleInfo("gu", "gujarati"));
        add(new LocaleInfo("kn", "kannada"));
        add(new LocaleInfo("kok", "konkani"));
        add(new LocaleInfo("ml", "malayalam"));
        add(new LocaleInfo("mni", "manipuri"));
        add(new LocaleInfo("mr", "marathi"));
        add(new LocaleInfo("ne", "nepali"));
        add(new LocaleInfo("or", "oriya"));
        add(new LocaleInfo("pa", "punjabi"));
        add(new LocaleInfo("te", "telugu"));
    }

    /**
     * Namespace of the android: attributes that init reads from each subtype tag.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Set before parsing, so a parse that fails is not retried and every later call returns at
     * once.
     */
    private static boolean declaredLoaded;

    private LayoutUtils() {
    }

    /**
     * Registers the locale and one SUBTYPE_LAYOUTS key per layout. For example, ("de", "qwertz",
     * "qwerty") adds "de:KeyboardLayoutSet=qwertz,AsciiCapable,EmojiCapable" mapped to qwertz, and
     * likewise for qwerty. A later add for the same locale replaces the LocaleInfo but leaves the
     * older keys in place.
     */
    private static void add(LocaleInfo info) {
        LOCALES.put(info.locale, info);
        for (String layout : info.layouts) {
            SUBTYPE_LAYOUTS.put(info.locale + ":" + getLayoutExtraValue(info.locale, layout), layout);
        }
    }

    /**
     * Adds the subtypes the input method declares (res/xml/method.xml) to the tables, so every
     * declared "locale:extraValue" maps to its KeyboardLayoutSet. Runs once.
     */
    public static synchronized void init(Context context) {
        if (declaredLoaded) {
            return;
        }
        declaredLoaded = true;
        XmlResourceParser parser = context.getResources().getXml(R.xml.method);
        try {
            int event;
            // Walks every event up to END_DOCUMENT and acts only on start tags named subtype,
            // wherever they are nested.
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG || !"subtype".equals(parser.getName())) {
                    continue;
                }
                String locale = parser.getAttributeValue(ANDROID_NS, "imeSubtypeLocale");
                String extra = parser.getAttributeValue(ANDROID_NS, "imeSubtypeExtraValue");
                // For the extra value "KeyboardLayoutSet=qwerty,AsciiCapable", this gives
                // "qwerty". A tag lacking a locale or this entry is skipped below.
                String layout = extraValueOf(extra, "KeyboardLayoutSet");
                if (locale == null || layout == null) {
                    continue;
                }
                // Keyed by the extra value exactly as declared, so it matches the XML subtypes
                // even where their flags differ from what getLayoutExtraValue builds. An equal key
                // from the static list is overwritten.
                SUBTYPE_LAYOUTS.put(locale + ":" + extra, layout);
                // A known locale keeps its layout list. A new one gets only the first declared
                // layout, so later subtypes of that locale add keys but no layouts.
                if (!LOCALES.containsKey(locale)) {
                    LOCALES.put(locale, new LocaleInfo(locale, layout));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Errors are logged, not thrown; entries added before the error stay in the tables.
            ErrorLogger.logException(e);
        } finally {
            // Runs after an error too.
            parser.close();
        }
    }

    /**
     * Scans comma-separated key=value pairs and splits each at the first '=' only, so a bare flag
     * such as AsciiCapable never matches. The first match wins, and null input or no match gives
     * null. For example, ("KeyboardLayoutSet=qwertz,EmojiCapable", "KeyboardLayoutSet") gives
     * "qwertz".
     */
    private static String extraValueOf(String extraValue, String key) {
        if (extraValue == null) {
            return null;
        }
        for (String pair : extraValue.split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && key.equals(kv[0])) {
                return kv[1];
            }
        }
        return null;
    }

    public static LocaleInfo findLocaleInfo(String locale) {
        // Sees method.xml locales only after init has run.
        return locale == null ? null : LOCALES.get(locale);
    }

    /** The layout names a locale offers; a locale not in the table offers qwerty. */
    public static String[] getLayoutNames(String locale) {
        LocaleInfo info = findLocaleInfo(locale);
        // For example, "fr" gives {azerty, qwerty, bepo}, and an unlisted "ja" gives {qwerty}.
        return info != null ? info.layouts.clone() : new String[]{"qwerty"};
    }

    /** The keyboard types of getLayoutNames, in the same order. */
    public static String[] getKeyboardTypes(String locale) {
        String[] layouts = getLayoutNames(locale);
        String[] types = new String[layouts.length];
        for (int i = 0; i < layouts.length; i++) {
            String type = LAYOUT_TYPES.get(layouts[i]);
            // For example, "fr" gives {"AZERTY", "QWERTY", "BÉPO"}.
            types[i] = type != null ? type : layouts[i];
        }
        return types;
    }

    /** The subtype extra value of a layout, e.g. "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable". */
    public static String getLayoutExtraValue(String locale, String layout) {
        // The flag order is fixed because the result also forms SUBTYPE_LAYOUTS keys. ("zz",
        // "qwerty") gives
        // "KeyboardLayoutSet=qwerty,AsciiCapable,EnabledWhenDefaultIsNotAsciiCapable,EmojiCapable",
        // and ("ru", "east_slavic") gives "KeyboardLayoutSet=east_slavic,EmojiCapable".
        StringBuilder extra = new StringBuilder("KeyboardLayoutSet=").append(layout);
        if (ASCII_LAYOUTS.contains(layout)) {
            extra.append(",AsciiCapable");
        }
        if ("zz".equals(locale)) {
            extra.append(",EnabledWhenDefaultIsNotAsciiCapable");
        }
        return extra.append(",EmojiCapable").toString();
    }

    public static String getExtraValue(String locale, String layout) {
        // Returns exactly the same string as getLayoutExtraValue.
        return getLayoutExtraValue(locale, layout);
    }

    /** The KeyboardLayoutSet of a system subtype; qwerty when it names none. */
    public static String getLayoutName(InputMethodSubtype subtype) {
        String layout = subtype.getExtraValueOf("KeyboardLayoutSet");
        // A missing key and an empty value both fall back to qwerty.
        return TextUtils.isEmpty(layout) ? "qwerty" : layout;
    }

    /** "en_US" gives Locale("en", "US"); null for a null subtype. */
    public static Locale toLocale(KeyboardSubtype subtype) {
        if (subtype == null || subtype.getLocale() == null) {
            return null;
        }
        // Limit 3 puts everything after the second '_' into the variant, so "de_DE_a_b" gives
        // language de, country DE and variant "a_b".
        String[] parts = subtype.getLocale().split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    /**
     * Splits the same way as toLocale. It is reached only after findLocaleInfo found the locale,
     * so never with null.
     */
    private static Locale parse(String locale) {
        String[] parts = locale.split("_", 3);
        return parts.length == 1 ? new Locale(parts[0])
                : parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
    }

    private static String capitalize(String text, Locale locale) {
        // Upper-cases the first char by the locale's own rules, since display names can start in
        // lower case ("français"). Null or empty text is returned as is.
        return TextUtils.isEmpty(text) ? text : text.substring(0, 1).toUpperCase(locale) + text.substring(1);
    }

    /** Name of the locale in its own language, e.g. "English (United States)", "Español". */
    private static String fullName(String locale) {
        // "zz" has no language for Locale to name, so fixed text is used.
        if ("zz".equals(locale)) {
            return "No language";
        }
        Locale l = parse(locale);
        return capitalize(l.getDisplayName(l), l);
    }

    private static String middleName(String locale) {
        if ("zz".equals(locale)) {
            return "Alphabet";
        }
        Locale l = parse(locale);
        return capitalize(l.getDisplayLanguage(l), l);
    }

    private static String shortName(String locale) {
        if ("zz".equals(locale)) {
            return "ABC";
        }
        // Keeps only the language code, so "en_GB" gives "EN". Locale.ROOT keeps the upper-casing
        // independent of the device locale.
        return parse(locale).getLanguage().toUpperCase(Locale.ROOT);
    }

    /**
     * The locale's full name; with withLayout, and when the locale offers more than one layout,
     * followed by the keyboard type, e.g. "Français (AZERTY)". "" for an unknown locale.
     */
    public static String getFullDisplayName(KeyboardSubtype subtype, boolean withLayout) {
        // The subtype must not be null.
        String locale = subtype.getLocale();
        if (findLocaleInfo(locale) == null) {
            return "";
        }
        String name = fullName(locale);
        // A type is added only when the locale offers more than one layout, so fr with type
        // "AZERTY" gives "Français (AZERTY)", while en_US stays plain. The type comes from the
        // subtype, not from the table, and an empty one adds nothing.
        if (withLayout && findLocaleInfo(locale).layouts.length > 1) {
            String type = subtype.getKeyboardType();
            if (!TextUtils.isEmpty(type)) {
                name = name + " (" + type + ")";
            }
        }
        return name;
    }

    /** The language alone, e.g. "English". "" for an unknown locale. */
    public static String getMiddleDisplayName(KeyboardSubtype subtype) {
        String locale = subtype.getLocale();
        // For example, "en_GB" gives "English".
        return findLocaleInfo(locale) == null ? "" : middleName(locale);
    }

    /** The language code, e.g. "EN". "" for an unknown locale. */
    public static String getShortDisplayName(KeyboardSubtype subtype) {
        String locale = subtype.getLocale();
        return findLocaleInfo(locale) == null ? "" : shortName(locale);
    }

    /** Every name a subtype of the locale can be shown under. */
    public static List<String> getDisplayNames(String locale) {
        // Order is full name, language, code, then one full name with type per layout, even for
        // one-layout locales. For example, "de" gives Deutsch, Deutsch, DE, Deutsch (QWERTZ),
        // Deutsch (QWERTY). Duplicates are kept, and an unknown locale gives an empty list.
        List<String> names = new ArrayList<>();
        if (findLocaleInfo(locale) != null) {
            names.add(fullName(locale));
            names.add(middleName(locale));
            names.add(shortName(locale));
            for (String type : getKeyboardTypes(locale)) {
                names.add(fullName(locale) + " (" + type + ")");
            }
        }
        return names;
    }
}
