/*
 * Answers package questions for the keyboard: the installed version of an app, and whether to show
 * a one-time promotion for an app. The promotion check records the showing in preferences, so
 * later calls with the same key return false.
 */
package com.bralerix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.EditorInfo;

public final class PackageUtils {

    private PackageUtils() {
    }

    /** The installed version code of the package, or -1 when it is not installed. */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context, String packageName) {
        try {
            // Flags 0 is enough, because only the version code is read; NameNotFoundException is
            // the not-installed case.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Whether to promote the app packageName to the user typing in currentInput: true once, while
     * that app is not installed and the promotion recorded under promotionKey has not been shown;
     * the showing is recorded.
     */
    public static boolean checkPackage(EditorInfo currentInput, Context context, String packageName,
                                       String promotionKey) {
        // A null EditorInfo becomes a null package, which the String overload answers with false.
        return checkPackage(currentInput != null ? currentInput.packageName : null, context,
                packageName, promotionKey);
    }

    public static boolean checkPackage(String currentPackage, Context context, String packageName,
                                       String promotionKey) {
        // Any of these gives false without writing: no current package, the user is already typing
        // in the promoted app, that app is installed, or the key is already set.
        if (currentPackage == null || currentPackage.equals(packageName)
                || AppSettings.isPackageInstalled(context, packageName)
                || PrefUtils.getBoolean(context, promotionKey, false)) {
            return false;
        }
        // Written before returning true, so each key yields true at most once.
        PrefUtils.putBoolean(context, promotionKey, true);
        return true;
    }
}
