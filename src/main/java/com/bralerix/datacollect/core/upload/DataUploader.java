/*
 * Owns the outbox file and sends it whole. upload first drains BatchUploader's pending list into
 * the file. Then, under LOCK, it reads the file into memory and posts it, deleting it only on
 * success, so a failed send leaves it for the next call.
 */
package com.bralerix.datacollect.core.upload;

import android.content.Context;

import com.bralerix.datacollect.server.CollectServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Sends collected data to the collection server. */
public class DataUploader {

    /**
     * Guards every read, append and delete of the outbox across both upload classes.
     */
    static final Object LOCK = new Object();

    static File getOutbox(Context context) {
        File dir = new File(context.getFilesDir(), "datacollect");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "outbox.bin");
    }

    /** Moves what is pending into the outbox and sends the outbox under the given channel. */
    public static void upload(Context context, String channel) {
        // Draining the in-memory list first puts everything logged up to now into this body.
        BatchUploader.upload(context);
        synchronized (LOCK) {
            File outbox = getOutbox(context);
            if (!outbox.exists() || outbox.length() == 0) {
                return;
            }
            // The whole outbox is read into one array sized from the file length cast to int.
            byte[] body = new byte[(int) outbox.length()];
            FileInputStream in = null;
            try {
                in = new FileInputStream(outbox);
                int read = 0;
                while (read < body.length) {
                    int n = in.read(body, read, body.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } catch (IOException e) {
                // A read error leaves the outbox in place for a later attempt.
                return;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // The outbox is kept until the server has accepted it.
            if (post(context, channel, body)) {
                outbox.delete();
            }
        }
    }

    /** Hands one request body to the server; true when it was accepted. */
    public static boolean post(Context context, String channel, byte[] body) {
        return CollectServer.getInstance().receive(channel, body);
    }
}
