package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Facebook SDK core, which can't be run here: once initialized from a context it
 * answers the app id the manifest gives under com.facebook.sdk.ApplicationId. It fetches nothing
 * (the real SDK loads its settings from Facebook's servers when it starts).
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The app id from the manifest; null before the SDK is initialized or when none is given. */
    public static synchronized String getApplicationId() {
        // Before sdkInitialize this stub returns null, unlike the Facebook SDK, which throws
        // FacebookSdkNotInitializedException.
        if (applicationContext == null) {
            return null;
        }
        try {
            ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(
                    applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Object id = info.metaData != null ? info.metaData.get("com.facebook.sdk.ApplicationId") : null;
            return id != null ? id.toString() : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
