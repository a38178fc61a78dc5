/*
 * An immutable record of one collected item and its JSON serialisation, which BatchUploader frames
 * and AgentService sends. The fields are final, but the Bundle is held by reference, so changes
 * made to it before toBytes runs show up in the output.
 */
package com.bralerix.datacollect.core.state.model;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/** One collected record: an event, a counter message or a meta report. */
public class EventPayload {

    public final String kind;
    public final String source;
    public final String eventId;
    public final String label;
    public final Bundle params;
    public final String sessionId;
    public final long time;

    public EventPayload(String kind, String source, String eventId, String label, Bundle params,
                        String sessionId, long time) {
        this.kind = kind;
        this.source = source;
        this.eventId = eventId;
        this.label = label;
        this.params = params;
        this.sessionId = sessionId;
        this.time = time;
    }

    /** UTF-8 JSON: kind, source, id, label, session, time and a "params" object of strings. */
    public byte[] toBytes() {
        JSONObject json = new JSONObject();
        try {
            json.put("kind", kind);
            json.put("source", source);
            json.put("id", eventId);
            json.put("label", label);
            json.put("session", sessionId);
            json.put("time", time);
            JSONObject values = new JSONObject();
            if (params != null) {
                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    // Every param value is stringified, so an int 5 becomes "5"; a null value is
                    // written as JSON null, which keeps the key present.
                    values.put(key, value == null ? JSONObject.NULL : String.valueOf(value));
                }
            }
            json.put("params", values);
        } catch (JSONException e) {
            // All values put here are strings or a long, so this is not expected; wrapping keeps
            // the method free of checked exceptions.
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }
}
