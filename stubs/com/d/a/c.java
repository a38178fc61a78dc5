package com.d.a;

/**
 * Stand-in for the emoji library the code calls under the obfuscated name com.d.a.c, which can't
 * be identified or had here. b(text) tells whether text is exactly one emoji as the user sees it:
 * a pictograph with optional variation selector and skin tone, such pictographs joined by
 * zero-width joiners, a flag (two regional indicators or a tag sequence) or a keycap.
 */
public final class c {
    private static final int ZWJ = 0x200D;
    private static final int VS16 = 0xFE0F;
    private static final int KEYCAP = 0x20E3;

    private c() {
    }

    public static boolean b(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        int n = text.codePointCount(0, text.length());
        int[] cps = new int[n];
        for (int i = 0, k = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            cps[k++] = text.codePointAt(i);
        }
        // Flag of two regional indicators.
        if (n == 2 && isRegionalIndicator(cps[0]) && isRegionalIndicator(cps[1])) {
            return true;
        }
        // Keycap: digit, # or *, optional VS16, then U+20E3.
        if ((n == 2 || n == 3) && isKeycapBase(cps[0]) && cps[n - 1] == KEYCAP
                && (n == 2 || cps[1] == VS16)) {
            return true;
        }
        // Tag sequence flag: black flag, tags, cancel tag.
        if (n >= 3 && cps[0] == 0x1F3F4 && cps[n - 1] == 0xE007F) {
            for (int i = 1; i < n - 1; i++) {
                if (cps[i] < 0xE0020 || cps[i] > 0xE007E) {
                    return false;
                }
            }
            return true;
        }
        int i = 0;
        while (true) {
            if (i >= n || !isPictograph(cps[i])) {
                return false;
            }
            i++;
            if (i < n && cps[i] == VS16) {
                i++;
            }
            if (i < n && isSkinTone(cps[i])) {
                i++;
            }
            if (i == n) {
                return true;
            }
            if (cps[i] != ZWJ) {
                return false;
            }
            i++;
        }
    }

    private static boolean isRegionalIndicator(int cp) {
        return cp >= 0x1F1E6 && cp <= 0x1F1FF;
    }

    private static boolean isKeycapBase(int cp) {
        return (cp >= '0' && cp <= '9') || cp == '#' || cp == '*';
    }

    private static boolean isSkinTone(int cp) {
        return cp >= 0x1F3FB && cp <= 0x1F3FF;
    }

    private static boolean isPictograph(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF && !isSkinTone(cp) && !isRegionalIndicator(cp))
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x2B00 && cp <= 0x2BFF)
                || (cp >= 0x2190 && cp <= 0x21FF)
                || (cp >= 0x25A0 && cp <= 0x25FF)
                || cp == 0x00A9 || cp == 0x00AE || cp == 0x203C || cp == 0x2049
                || cp == 0x2122 || cp == 0x2139 || cp == 0x24C2 || cp == 0x2934 || cp == 0x2935
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299;
    }
}
