package com.bralerix.inputmethod.keyboard.parser;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Key specs as layouts and resources write them: "label", "label|output text",
 * "label|!code/-5", "!icon/name|!code/-1". A backslash escapes the next character (",", "|", "\").
 * A list of specs is comma separated.
 */
public final class KeySpecParser {
    private static final char ESCAPE = '\\';
    private static final char OUTPUT_SEPARATOR = '|';
    private static final String PREFIX_ICON = "!icon/";
    private static final String PREFIX_CODE = "!code/";
    public static final int CODE_OUTPUT_TEXT = -4;

    private KeySpecParser() {
    }

    /** Splits at unescaped commas, keeping the escapes in the parts. Null for empty text. */
    public static String[] splitKeySpecs(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ESCAPE) {
                i++;
            } else if (c == ',') {
                if (i > start) {
                    list.add(text.substring(start, i));
                }
                start = i + 1;
            }
        }
        if (start < text.length()) {
            list.add(text.substring(start));
        }
        return list.isEmpty() ? null : list.toArray(new String[list.size()]);
    }

    /** The shown label, unescaped; null when the spec shows an icon. */
    public static String getLabel(String spec) {
        String labelPart = labelPart(spec);
        if (labelPart == null || labelPart.startsWith(PREFIX_ICON)) {
            return null;
        }
        return unescape(labelPart);
    }

    /** The icon name of an "!icon/name" spec, else null. */
    public static String getIconName(String spec) {
        String labelPart = labelPart(spec);
        if (labelPart != null && labelPart.startsWith(PREFIX_ICON)) {
            return labelPart.substring(PREFIX_ICON.length());
        }
        return null;
    }

    /** The text the key types when that is more than one code point, else null. */
    public static String getOutputText(String spec) {
        String text = outputString(spec);
        if (text == null || text.codePointCount(0, text.length()) == 1) {
            return null;
        }
        return text;
    }

    /** The key code: "!code/N", else the single code point typed, else -4 (output text). */
    public static int getCode(String spec) {
        int separator = indexOfSeparator(spec);
        if (separator >= 0 && spec.startsWith(PREFIX_CODE, separator + 1)) {
            return parseCode(spec.substring(separator + 1 + PREFIX_CODE.length()));
        }
        String text = outputString(spec);
        if (text == null) {
            return CODE_OUTPUT_TEXT;
        }
        return text.codePointCount(0, text.length()) == 1 ? text.codePointAt(0) : CODE_OUTPUT_TEXT;
    }

    private static int parseCode(String code) {
        if (code.startsWith("0x")) {
            return Integer.parseInt(code.substring(2), 16);
        }
        return Integer.parseInt(code);
    }

    /** What the key types as text: the output part, or else the label. Null for a code spec. */
    private static String outputString(String spec) {
        if (spec == null) {
            return null;
        }
        int separator = indexOfSeparator(spec);
        if (separator < 0) {
            return TextUtils.isEmpty(spec) || spec.startsWith(PREFIX_ICON) ? null : unescape(spec);
        }
        String output = spec.substring(separator + 1);
        if (output.startsWith(PREFIX_CODE) || output.isEmpty()) {
            return null;
        }
        return unescape(output);
    }

    private static String labelPart(String spec) {
        if (spec == null) {
            return null;
        }
        int separator = indexOfSeparator(spec);
        return separator < 0 ? spec : spec.substring(0, separator);
    }

    private static int indexOfSeparator(String spec) {
        for (int i = 0; i < spec.length(); i++) {
            char c = spec.charAt(i);
            if (c == ESCAPE) {
                i++;
            } else if (c == OUTPUT_SEPARATOR && i > 0) {
                return i;
            }
        }
        return -1;
    }

    public static String unescape(String text) {
        if (text.indexOf(ESCAPE) < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ESCAPE && i + 1 < text.length()) {
                i++;
                c = text.charAt(i);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
