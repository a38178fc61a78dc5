/*
 * Reports whether the default locale lays text out right to left. It asks TextUtils on every call,
 * so a later change of the default locale is seen.
 */
package com.android.inputmethod.latin.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Layout direction of the user's language.
 */
public final class LayoutDirectionUtils {
    private LayoutDirectionUtils() {
    }

    /** True when the default locale is written right to left. */
    public static boolean isDefaultLocaleRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
