/*
 * Checks whether the last whitespace-separated word of the text matches URL_LIKE. Text that is
 * empty, null or ends in whitespace never counts.
 */
package com.bralerix.inputmethod.keyboard.ui.util;

import java.util.regex.Pattern;

/**
 * Whether the text being typed is a web or mail address, where automatic spaces would get in the
 * way.
 */
public final class UrlUtils {
    /** Looks at the last word only. */
    private static final Pattern URL_LIKE = Pattern.compile(
            "(?i)(?:[a-z][a-z0-9+.-]*://\\S*|www\\.\\S*|\\S+@\\S*|\\S+\\.(?:com|net|org|edu|gov|io|co|info|me)(?:/\\S*)?)");

    private UrlUtils() {
    }

    public static boolean looksLikeUrl(String text) {
        if (text == null || text.isEmpty() || Character.isWhitespace(text.charAt(text.length() - 1))) {
            return false;
        }
        int start = text.length();
        // Walks back to the previous whitespace. For "go to example.com" the tested word is
        // "example.com", which matches through the ".com" branch.
        while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
            start--;
        }
        return URL_LIKE.matcher(text.substring(start)).matches();
    }
}
