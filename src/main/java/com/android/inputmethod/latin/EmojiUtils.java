/*
 * Builds drawable-style names for emoji from code points, code strings or UTF-16 characters. The
 * prefix is "emoji_u" for the default style and "emoji_" otherwise. It also gives readable names
 * for keyboard key codes.
 */
package com.android.inputmethod.latin;

import com.bralerix.inputmethod.keyboard.settings.KeyboardSettings;

public final class EmojiUtils {

    public static boolean isPrintable(int c) {
        // Only control codes below space count as not printable. There is no upper bound.
        return c >= 0x20;
    }

    public static boolean isValidCodePoint(int c) {
        // Every non-negative int counts as valid. There is no upper limit check.
        return c >= 0x0000;
    }

    public static String emojiNameFromCode(int c, String style) {
        String prefix;
        if (KeyboardSettings.isDefaultStyle(style)) {
            prefix = "emoji_u";
        } else {
            prefix = "emoji_";
        }
        // Below 0x20 the code is written as two hex digits, from 0x20 to 0x9F as the character
        // itself, and above that as at least four hex digits. So 0x0A gives "emoji_u0a", 'A' gives
        // "emoji_uA" and 0x1F600 gives "emoji_u1f600".
        if (c < 0x20) {
            return prefix + String.format("%02x", c);
        } else if (c < 0xA0) {
            return prefix + String.format("%c", c);
        } else {
            return prefix + String.format("%04x", c);
        }
    }

    public static String emojiName(String emoji, String style) {
        String prefix;
        if (KeyboardSettings.isDefaultStyle(style)) {
            prefix = "emoji_u";
        } else {
            prefix = "emoji_";
        }
        return prefix + emoji;
    }

    public static String emojiNameForSpec(String emoji, String style) {
        String prefix;
        if (emoji != null) {
            // for emoji specs which use ',' instead of '_', convert them.
            emoji = emoji.replace(",","_");
        }
        if (KeyboardSettings.isDefaultStyle(style)) {
            prefix = "emoji_u";
        } else {
            prefix = "emoji_";
        }
        return prefix + emoji;
    }

    public static String emojiNameWithModifier(String emoji, String style, int modifier,
                                               int index) {
        StringBuilder name = new StringBuilder();
        if (KeyboardSettings.isDefaultStyle(style)) {
            name.append("emoji_u");
        } else {
            name.append("emoji_");
        }
        int i = 0;
        for (char c : emoji.toCharArray()) {
            if (c < 0x20) {
                name.append(String.format("%02x", (int) c));
            } else if (c < 0xA0) {
                name.append(String.format("%c", c));
            } else {
                name.append(String.format("%04x", (int) c));
            }
            name.append("_");
            if (i == index) {
                name.append(Integer.toHexString(modifier)).append("_");
            }
            i++;
        }
        String key = name.toString();
        if (key.endsWith("_")) {
            key = key.substring(0, key.length() - 1);
        }
        return key;
    }

    public static String keyCodeName(int c) {
        switch(c) {
            case -1:
                return "shift";
            case -3:
                return "symbol";
            case -9:
                return "actionPrevious";
            case -8:
                return "actionNext";
            case -5:
                return "delete";
            case -26:
                return "number";
            case -6:
                return "settings";
            case -2:
                return "capslock";
            case -12:
                return "shiftEnter";
            case -7:
                return "shortcut";
            case -25:
                return "numberGrid";
            case -10:
                return "languageSwitch";
            case -4:
                return "text";
            case 10:
                return "enter";
            case -11:
                return "emoji";
            case 9:
                return "tab";
            case -13:
                return "unspec";
            default:
                break;
        }

        // Codes not in the switch use 0x100 as the upper limit rather than 0xA0, so 0xA0 to 0xFF
        // show as quoted characters. Lower codes are escaped with two hex digits and higher codes
        // with at least four.
        if (c < 0x20) {
            return String.format("'\\u%02x'", c);
        } else if (c < 0x100) {
            return String.format("'%c'", c);
        } else {
            return String.format("'\\u%04x'", c);
        }
    }

}
