/*
 * A broadcast receiver that turns the install-referrer broadcast into one analytics event.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bralerix.analytics.Analytics;

/**
 * The app's own install-campaign report: the referrer's campaign fields (utm_source,
 * utm_medium, utm_campaign, ...) go out as one analytics event.
 */
public class AppInstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action, and null intents, are ignored.
        if (intent == null || !"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        // The raw referrer string is kept under "referrer" alongside the parsed fields.
        Analytics.AnalyticsParams params = Analytics.newParams().put("referrer", referrer);
        // The referrer is a query string such as "utm_source=google&utm_medium=cpc".
        Uri uri = Uri.parse("referrer://install?" + referrer);
        // Prefixing a scheme and a host lets Uri split the string; each name is added with its
        // first decoded value, so "a=1&a=2" logs a=1.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        Analytics.log(context, "app", "install_campaign", "tech", params);
    }
}
