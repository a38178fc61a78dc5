package com.bralerix.datacollect.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the data-collection (analytics) server, which can't be had here. The uploader
 * hands it each request body; it reads the frames (4-byte big-endian length + UTF-8 JSON
 * payload) and keeps every payload as a Record, so a run or a test can see
 * what arrived. Nothing leaves the process.
 */
public final class CollectServer {

    /** One received payload. */
    public static final class Record {
        public final String channel;
        public final String kind;
        public final String source;
        public final String id;
        public final String label;
        public final Map<String, String> params;

        Record(String channel, JSONObject json) {
            this.channel = channel;
            this.kind = json.optString("kind", null);
            this.source = json.optString("source", null);
            this.id = json.optString("id", null);
            this.label = json.optString("label", null);
            Map<String, String> values = new LinkedHashMap<>();
            JSONObject p = json.optJSONObject("params");
            if (p != null) {
                Iterator<String> keys = p.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, p.isNull(key) ? null : p.optString(key));
                }
            }
            this.params = Collections.unmodifiableMap(values);
        }

        @Override
        public String toString() {
            return channel + ":" + kind + " " + source + "/" + id + "/" + label + " " + params;
        }
    }

    private static final CollectServer instance = new CollectServer();

    private final List<Record> records = new ArrayList<>();

    public static CollectServer getInstance() {
        return instance;
    }

    /** Accepts one request body; false (as a failed request) when it is malformed. */
    public synchronized boolean receive(String channel, byte[] body) {
        List<Record> parsed = new ArrayList<>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        try {
            while (in.available() > 0) {
                int length = in.readInt();
                byte[] buf = new byte[length];
                in.readFully(buf);
                parsed.add(new Record(channel, new JSONObject(new String(buf, Charset.forName("UTF-8")))));
            }
        } catch (IOException | JSONException | NegativeArraySizeException e) {
            return false;
        }
        records.addAll(parsed);
        return true;
    }

    public synchronized List<Record> getRecords() {
        return new ArrayList<>(records);
    }

    /** The records of one event or message id. */
    public synchronized List<Record> find(String id) {
        List<Record> found = new ArrayList<>();
        for (Record record : records) {
            if (id.equals(record.id)) {
                found.add(record);
            }
        }
        return found;
    }

    public synchronized void clear() {
        records.clear();
    }
}
