/*
 * Reports the app install once and sends the keyboard's meta reports. handleInstall runs on the
 * install referrer broadcast, stores the referrer in the preferences and reports it through the
 * log service's ReportManager. init later reads that stored referrer into the one "install" event,
 * so the event carries an empty referrer when the broadcast has not arrived by then. refresh sends
 * the same kind of meta report as handleInstall, marked with launch type "keyboard" instead of
 * "broadcast".
 */
package com.bralerix.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.inputmethod.keyboard.settings.ReportManager;

/**
 * App-level reporting hooks: the install referrer, the first start of the app screens and the
 * keyboard's meta report.
 */
public final class AppInitializer {

    private static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static final String PREF_INSTALL_REFERRER = "pref_install_referrer";
    private static final String PREF_INSTALL_REPORTED = "pref_install_referrer_reported";

    private AppInitializer() {
    }

    /**
     * Called when the app's home screen starts: reports the install, with the referrer the
     * install broadcast left, once.
     */
    public static void init() {
        Context context = IMEApplication.getInstance();
        if (PrefUtils.getBoolean(context, PREF_INSTALL_REPORTED, false)) {
            return;
        }
        // The flag is written before the event is logged, so a failure inside Analytics.log still
        // leaves the install counted as reported and it is never sent twice.
        PrefUtils.putBoolean(context, PREF_INSTALL_REPORTED, true);
        // This is the empty string when no referrer broadcast was stored before this first run.
        String referrer = PrefUtils.getString(context, PREF_INSTALL_REFERRER, "");
        Analytics.log(context, "app", "install", "tech",
                Analytics.newParams().put("referrer", referrer));
    }

    /** The keyboard's meta report; the agent sends it at most once per meta interval. */
    public static void refresh() {
        Bundle bundle = new Bundle();
        bundle.putString("launch_type", "keyboard");
        ReportManager reportManager = ServiceManager.getService(ServiceType.SERVICE_LOG);
        reportManager.reportBundle(bundle);
    }

    /** Records the Play install referrer and sends a meta report started by the broadcast. */
    public static void handleInstall(Context context, Intent intent) {
        // Only the referrer broadcast is handled; a null intent, another action or an empty
        // referrer changes nothing and sends nothing.
        if (intent == null || !ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        PrefUtils.putString(context, PREF_INSTALL_REFERRER, referrer);
        Bundle bundle = new Bundle();
        bundle.putString("launch_type", "broadcast");
        bundle.putString("referrer", referrer);
        ReportManager reportManager = ServiceManager.getService(ServiceType.SERVICE_LOG);
        reportManager.reportBundle(bundle);
    }
}
