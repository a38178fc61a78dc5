/*
 * Entry points of the collection agent. logEvent, logMessage and updateMeta build an EventPayload
 * stamped with the process session id and the current time and add it to BatchUploader, leaving
 * the sending to a later upload. uploadEvents instead builds its own body and posts it at once,
 * bypassing the outbox. init sends whatever an earlier run left in the outbox.
 */
package com.bralerix.datacollect.service;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.bralerix.datacollect.core.common.CollectUtils;
import com.bralerix.datacollect.core.state.CollectState;
import com.bralerix.datacollect.core.state.model.EventPayload;
import com.bralerix.datacollect.core.upload.BatchUploader;
import com.bralerix.datacollect.core.upload.DataUploader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * The collection agent: turns events, counter messages and meta reports into payloads for the
 * uploader.
 */
public class AgentService {

    /** Starts the agent: what an earlier process left in the outbox is sent now. */
    public static void init(Context context) {
        // This also drains anything queued before init into the outbox first, since
        // DataUploader.upload calls BatchUploader.upload.
        DataUploader.upload(context, "startup");
    }

    /** Adds the device values to the reported meta values and queues the meta report. */
    public static void updateMeta(Context context, Bundle bundle) {
        // Copies the caller's bundle, so the device keys are added without changing it; a caller
        // key such as "model" is overwritten.
        Bundle values = new Bundle(bundle);
        values.putString("model", Build.MODEL);
        values.putString("manufacturer", Build.MANUFACTURER);
        values.putString("sdk", String.valueOf(Build.VERSION.SDK_INT));
        values.putString("locale", Locale.getDefault().toString());
        values.putString("country", CollectUtils.getCountry(context));
        BatchUploader.add(new EventPayload("meta", "meta", "meta", "meta", values,
                CollectState.getSessionId(), System.currentTimeMillis()));
    }

    public static void logEvent(Context context, String source, String eventId, String label, Bundle bundle) {
        // There is no validation here, and the bundle is kept by reference until the payload is
        // serialised.
        BatchUploader.add(new EventPayload("event", source, eventId, label, bundle,
                CollectState.getSessionId(), System.currentTimeMillis()));
    }

    /** A counter message: name, a value and a count. */
    public static void logMessage(Context context, String name, String value, String count) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        bundle.putString("count", count);
        // The message name goes in the event id slot, with the fixed source "message" and the
        // label "count".
        BatchUploader.add(new EventPayload("message", "message", name, "count", bundle,
                CollectState.getSessionId(), System.currentTimeMillis()));
    }

    /**
     * Sends an already framed batch at once, preceded by a header payload that names it.
     */
    public static void uploadEvents(Context context, String eventId, String label, String source,
                                    byte[] events, String appId, String tags, Bundle bundle) {
        Bundle header = bundle != null ? new Bundle(bundle) : new Bundle();
        header.putString("app_id", appId);
        header.putString("tags", tags);
        byte[] head = new EventPayload("batch", source, eventId, label, header,
                CollectState.getSessionId(), System.currentTimeMillis()).toBytes();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        try {
            // The header is framed like BatchUploader entries (4-byte length, then bytes), but
            // events are appended as given, so they must already be framed the same way.
            out.writeInt(head.length);
            out.write(head);
            out.write(events);
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Sent directly under the "events" channel; the boolean result is not checked and nothing
        // is written to the outbox.
        DataUploader.post(context, "events", body.toByteArray());
    }
}
