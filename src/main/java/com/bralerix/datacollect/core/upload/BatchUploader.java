/*
 * A two-stage upload queue: payloads gather in a static in-memory list, upload appends them framed
 * to a file on disk, and flush hands that file to DataUploader. The list has its own monitor and
 * the file is guarded by DataUploader.LOCK; when both are held, the file lock is taken first.
 */
package com.bralerix.datacollect.core.upload;

import android.content.Context;

import com.bralerix.datacollect.core.state.model.EventPayload;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects payloads in memory. upload moves them into the outbox file (each framed as a 4-byte
 * big-endian length and its bytes); flush sends the outbox to the collection server.
 */
public class BatchUploader {

    private static final List<EventPayload> pending = new ArrayList<>();

    public static void add(EventPayload payload) {
        synchronized (pending) {
            pending.add(payload);
        }
    }

    public static void upload(Context context) {
        List<EventPayload> batch;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            // Copy and clear under the lock, so payloads added during the slow file write go into
            // the now empty list.
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        byte[] framed = frame(batch);
        synchronized (DataUploader.LOCK) {
            File outbox = DataUploader.getOutbox(context);
            FileOutputStream out = null;
            try {
                // Append mode, so batches from several calls accumulate until a successful send
                // deletes the file.
                out = new FileOutputStream(outbox, true);
                out.write(framed);
            } catch (IOException e) {
                // Put the batch back so the next upload tries again.
                synchronized (pending) {
                    // Index 0 keeps the failed batch ahead of anything added meanwhile, preserving
                    // the order.
                    pending.addAll(0, batch);
                }
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    public static void flush(Context context) {
        DataUploader.upload(context, "batch");
    }

    static byte[] frame(List<EventPayload> payloads) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (EventPayload payload : payloads) {
                byte[] buf = payload.toBytes();
                // Example: a 120-byte payload becomes the 4 bytes 00 00 00 78 followed by the 120
                // bytes.
                out.writeInt(buf.length);
                out.write(buf);
            }
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
