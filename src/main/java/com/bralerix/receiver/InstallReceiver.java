/*
 * Passes each install broadcast it receives to several handlers in a fixed order: app setup
 * through AppInitializer first, then three other receivers, all given the same context and intent.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.bralerix.datacollect.receiver.ReferrerReceiver;
import com.bralerix.utils.AppInitializer;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns before any handler runs when the context or its resources are missing.
        if (context == null || context.getResources() == null) return;
        AppInitializer.handleInstall(context, intent);
        new ReferrerReceiver().onReceive(context, intent);
        new AppInstallReferrerReceiver().onReceive(context, intent);
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
