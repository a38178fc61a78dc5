/*
 * Gives PrefUtils' static methods a second class name and adds nothing of its own.
 */
package com.bralerix.utils;

/** PrefUtils under the name the voice board uses. */
public final class PreferenceUtils extends PrefUtils {

    private PreferenceUtils() {
    }
}
