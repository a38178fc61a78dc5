package com.bralerix.inputmethod.keyboard.internal;

/**
 * Emoji key specs as the emoji arrays write them: "codes[|codes[|minApi]]", codes being hex code
 * points joined by ','. One part: the codes are both the icon and what is typed ("1f600",
 * "1f1e9,1f1ea"). Two or more parts: the first names the icon, the second is typed
 * ("263a|263a,fe0f"); a third gives the lowest API level that can show the emoji.
 */
public final class KeyCodeParser {
    private KeyCodeParser() {
    }

    private static String[] parts(String spec) {
        return spec.split("\\|", -1);
    }

    /** The typed code points as hex joined by ',' (lower case), e.g. "1f1e9,1f1ea". */
    public static String parseCombinedCode(String spec) {
        String[] parts = parts(spec);
        String codes = parts.length > 1 && !parts[1].isEmpty() ? parts[1] : parts[0];
        return codes.trim().toLowerCase(java.util.Locale.ROOT);
    }

    /** The single code point typed, or defaultCode when the emoji is a sequence. */
    public static int parseCode(String spec, int defaultCode) {
        String codes = parseCombinedCode(spec);
        if (codes.indexOf(',') >= 0) {
            return defaultCode;
        }
        return Integer.parseInt(codes, 16);
    }

    /** The typed sequence as text, or null when it is a single code point (the code says it). */
    public static String parseOutputText(String spec) {
        String codes = parseCombinedCode(spec);
        if (codes.indexOf(',') < 0) {
            return null;
        }
        return toText(codes);
    }

    public static int parseMinApi(String spec) {
        String[] parts = parts(spec);
        if (parts.length < 3 || parts[2].trim().isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[2].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The emoji as the text the backend and the panel use for it: the typed sequence. The category
     * does not change it.
     */
    public static String toBackendCode(String spec, int categoryId) {
        return toText(parseCombinedCode(spec));
    }

    private static String toText(String codes) {
        StringBuilder sb = new StringBuilder();
        for (String hex : codes.split(",")) {
            if (!hex.isEmpty()) {
                sb.appendCodePoint(Integer.parseInt(hex.trim(), 16));
            }
        }
        return sb.toString();
    }
}
