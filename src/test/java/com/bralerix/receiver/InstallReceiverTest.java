/*
 * Sends the install-referrer broadcast to the app and checks each receiver's effect. idleCollector
 * runs the main looper and then the data_collect looper where collected events are handled, and
 * DataCollectDispatcher.flush sends them to CollectServer, whose records the test reads by id. A
 * second broadcast without a referrer must leave every record and the campaign list unchanged.
 */
package com.bralerix.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bralerix.datacollect.core.DataCollectDispatcher;
import com.bralerix.datacollect.server.CollectServer;
import com.bralerix.utils.PrefUtils;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The Play install-referrer broadcast, delivered to the receiver the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

    private static final String REFERRER = "utm_source=partner&utm_medium=banner&utm_campaign=cup";

    private static void idleCollector() {
        ShadowLooper.idleMainLooper();
        // The main looper runs first, so work it posts to the data_collect looper is handled in
        // the same call.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("data_collect".equals(looper.getThread().getName())) {
                Shadows.shadowOf(looper).idle();
            }
        }
    }

    private static Map<String, String> only(String id) {
        List<CollectServer.Record> records = CollectServer.getInstance().find(id);
        // Exactly one record with that id is required; the failure message lists what was found.
        assertEquals(records.toString(), 1, records.size());
        return records.get(0).params;
    }

    @Test
    public void theReferrerReachesEachOfTheFourHandlers() {
        Context app = RuntimeEnvironment.getApplication();
        idleCollector();
        // Flushing and clearing first keeps records from app start-up out of this test's counts.
        DataCollectDispatcher.flush(app);
        CollectServer.getInstance().clear();
        // The campaign receiver's list outlives a single broadcast, so only growth past this size
        // is counted.
        int campaignsBefore = CampaignTrackingReceiver.getReceivedReferrers().size();

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", REFERRER));
        idleCollector();
        // What the next keyboard hide does: the collected events go to the server.
        DataCollectDispatcher.flush(app);

        // AppInitializer: kept for the install report, and a meta report started by the broadcast.
        assertEquals(REFERRER, PrefUtils.getString(app, "pref_install_referrer"));
        Map<String, String> meta = only("meta");
        assertEquals("broadcast", meta.get("launch_type"));
        assertEquals(REFERRER, meta.get("referrer"));
        only("meta_event_app");
        // The collection agent's own record of it.
        assertEquals(REFERRER, only("install_referrer").get("referrer"));
        // The app's campaign event, one parameter per campaign field.
        Map<String, String> campaign = only("install_campaign");
        // Each name=value pair of REFERRER, split at '&', becomes one parameter:
        // "utm_source=partner" gives utm_source "partner".
        assertEquals("partner", campaign.get("utm_source"));
        assertEquals("banner", campaign.get("utm_medium"));
        assertEquals("cup", campaign.get("utm_campaign"));
        // Google Analytics' receiver.
        List<String> campaigns = CampaignTrackingReceiver.getReceivedReferrers();
        // Exactly one referrer was added by this broadcast, and it is the last entry.
        assertEquals(campaignsBefore + 1, campaigns.size());
        assertEquals(REFERRER, campaigns.get(campaigns.size() - 1));

        // A broadcast without a referrer: none of them records anything.
        CollectServer.getInstance().clear();
        // No "referrer" extra at all.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()));
        idleCollector();
        DataCollectDispatcher.flush(app);
        assertTrue(CollectServer.getInstance().getRecords().toString(),
                CollectServer.getInstance().getRecords().isEmpty());
        // The campaign list is unchanged from after the first broadcast.
        assertEquals(campaignsBefore + 1, CampaignTrackingReceiver.getReceivedReferrers().size());
    }
}
