/*
 * Handles the store's install-referrer broadcast. It ignores other actions and empty referrers,
 * saves the referrer string in the collection preferences, and passes it as an event to
 * AgentService, which queues it in memory for a later upload.
 */
package com.bralerix.datacollect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bralerix.datacollect.core.common.CollectConstants;
import com.bralerix.datacollect.service.AgentService;

/**
 * The collection side of the install-referrer broadcast: keeps the referrer and queues an
 * "install_referrer" event for the next upload.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null
                || !"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        // apply persists asynchronously; the key is written again on each broadcast, so the latest
        // referrer is kept.
        context.getSharedPreferences(CollectConstants.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("install_referrer", referrer).apply();
        Bundle bundle = new Bundle();
        bundle.putString("referrer", referrer);
        AgentService.logEvent(context, "app", "install_referrer", "tech", bundle);
    }
}
