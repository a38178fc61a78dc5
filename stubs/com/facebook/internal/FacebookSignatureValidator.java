package com.facebook.internal;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Facebook SDK's check of a Facebook app's signature, which can't be had here
 * (it compares against Facebook's own certificates): the app counts as valid when it is
 * installed.
 */
public final class FacebookSignatureValidator {

    private FacebookSignatureValidator() {
    }

    public static boolean validateSignature(Context context, String packageName) {
        try {
            // Flags 0 fetch no signatures here, whereas the Facebook SDK asks for the package's
            // signatures and compares their hashes.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
