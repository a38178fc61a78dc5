package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics NDK kit, which can't be had here: there is no native crash
 * handler; the kit only takes part in Fabric's start-up.
 */
public class CrashlyticsNdk extends Kit {
}
