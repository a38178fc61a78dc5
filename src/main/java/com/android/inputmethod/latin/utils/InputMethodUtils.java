package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/** Whether this app's input method is enabled and selected. */
public final class InputMethodUtils {

    private InputMethodUtils() {
    }

    /** Enabled, as the input method manager lists it. */
    public static boolean isImeEnabled(Context context, InputMethodManager imm) {
        String packageName = context.getPackageName();
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (packageName.equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enabled, as the secure setting lists it; the setting changes at once, before the package
     * manager's list does.
     */
    public static boolean isImeEnabledIgnoringPm(Context context, InputMethodManager imm) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_INPUT_METHODS);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        String prefix = context.getPackageName() + "/";
        for (String id : enabled.split(":")) {
            if (id.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Selected as the current input method. */
    public static boolean isImeCurrent(Context context, InputMethodManager imm) {
        String current = getCurrentImeId(context, imm);
        return current != null && current.startsWith(context.getPackageName() + "/");
    }

    /** The id ("package/class") of the current input method, or null. */
    public static String getCurrentImeId(Context context, InputMethodManager imm) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    }

    public static String getCurrentInputMethodId(Context context, InputMethodManager imm) {
        return getCurrentImeId(context, imm);
    }
}
