package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics' install-campaign receiver, which can't be had here: keeps the
 * referrer of every INSTALL_REFERRER broadcast it receives so a run or a test can read it.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

    private static final List<String> referrers = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            synchronized (referrers) {
                referrers.add(referrer);
            }
        }
    }

    public static List<String> getReceivedReferrers() {
        synchronized (referrers) {
            return new ArrayList<>(referrers);
        }
    }
}
