package com.android.inputmethod.pinyin;

/**
 * What the Chinese (pinyin) input shows on the strip: its candidate list (c) and its next-word
 * predictions (d). The paste entry switches both off while it offers clipboard text there.
 */
public final class e {
    private static final e INSTANCE = new e();

    private e() {
    }

    public static e a() {
        return INSTANCE;
    }

    public void c(boolean shown) {
    }

    public void d(boolean shown) {
    }
}
