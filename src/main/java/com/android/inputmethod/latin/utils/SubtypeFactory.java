/*
 * Builds KeyboardSubtype objects from a locale, a layout and an extra value, and turns arrays of
 * them into one string and back. parseSubtypes reads what serializeSubtypes writes and rebuilds
 * each entry through createSubtype, so the ASCII flag is derived again from the extra value.
 */
package com.android.inputmethod.latin.utils;

import android.text.TextUtils;

import com.bralerix.subtype.KeyboardSubtype;
import com.bralerix.utils.LayoutUtils;
import com.nordara.keyboard.theme.realmadridcf.R;

import java.util.ArrayList;

/**
 * Makes subtypes and turns lists of them into text and back. The text holds one
 * "locale:layout:extraValue" entry per subtype, entries separated by ';', e.g.
 * "fr:bepo:KeyboardLayoutSet=bepo,AsciiCapable;de:qwerty:KeyboardLayoutSet=qwerty".
 */
public final class SubtypeFactory {

    private static final String ENTRY_SEPARATOR = ";";
    private static final String PART_SEPARATOR = ":";

    private SubtypeFactory() {
    }

    /** A subtype of the layout; ASCII capable when the extra value says so. */
    public static KeyboardSubtype createSubtype(String locale, String layout, String extraValue) {
        String extra = extraValue != null ? extraValue : "";
        // The flag comes only from the extra value text. Every subtype made here shares the name
        // resource subtype_generic.
        boolean asciiCapable = hasExtraKey(extra, "AsciiCapable");
        return new KeyboardSubtype(locale, layout, asciiCapable, R.string.subtype_generic, extra);
    }

    private static boolean hasExtraKey(String extraValue, String key) {
        // Keys are the parts before '=' in the comma list, so "AsciiCapable" and
        // "AsciiCapable=true" both count. "" splits into one empty part and matches nothing.
        for (String pair : extraValue.split(",")) {
            if (key.equals(pair.split("=", 2)[0])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAsciiCapable(KeyboardSubtype subtype) {
        // Null gives false. Either the subtype's own flag or an AsciiCapable extra value is
        // enough.
        return subtype != null && (subtype.isAsciiCapable() || subtype.containsExtraValue("AsciiCapable"));
    }

    /** Null entries are skipped. */
    public static String serializeSubtypes(KeyboardSubtype[] subtypes) {
        StringBuilder builder = new StringBuilder();
        if (subtypes != null) {
            for (KeyboardSubtype subtype : subtypes) {
                if (subtype == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(ENTRY_SEPARATOR);
                }
                // A null extra value is written as "", leaving a trailing ':', which parseSubtypes
                // reads back as an empty extra value rather than the layout default. A ';' in any
                // part, or a ':' in the locale or layout, splits differently when read back.
                builder.append(subtype.getLocale()).append(PART_SEPARATOR)
                        .append(subtype.getKeyboardLayout()).append(PART_SEPARATOR)
                        .append(subtype.getExtraValueString() != null ? subtype.getExtraValueString() : "");
            }
        }
        return builder.toString();
    }

    public static String joinSubtypes(KeyboardSubtype[] subtypes) {
        return serializeSubtypes(subtypes);
    }

    /**
     * Reads what serializeSubtypes wrote. Entries without a locale or layout are skipped; a
     * missing extra value gets the layout's default one. Null or "" gives an empty array.
     */
    public static KeyboardSubtype[] parseSubtypes(String text) {
        ArrayList<KeyboardSubtype> subtypes = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            for (String entry : text.split(ENTRY_SEPARATOR)) {
                // The limit of 3 lets the extra value keep its own ':' and keeps a trailing empty
                // part. So "fr:bepo:" has three parts, while "fr:bepo" has two and gets the layout
                // default.
                String[] parts = entry.trim().split(PART_SEPARATOR, 3);
                // Entries like "fr" or ":bepo" are dropped, as are the empty entries that ";;"
                // produces.
                if (parts.length < 2 || TextUtils.isEmpty(parts[0]) || TextUtils.isEmpty(parts[1])) {
                    continue;
                }
                String extra = parts.length > 2 ? parts[2]
                        : LayoutUtils.getLayoutExtraValue(parts[0], parts[1]);
                subtypes.add(createSubtype(parts[0], parts[1], extra));
            }
        }
        return subtypes.toArray(new KeyboardSubtype[subtypes.size()]);
    }
}
