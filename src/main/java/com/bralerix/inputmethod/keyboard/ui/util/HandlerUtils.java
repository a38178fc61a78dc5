/*
 * Wraps Handler posting. The "single" forms remove every pending message with the same what before
 * sending. The short forms always pass 0 as arg2; only the last form takes arg2, an optional
 * "single" flag and a delay.
 */
package com.bralerix.inputmethod.keyboard.ui.util;

import android.os.Handler;
import android.os.Message;

/**
 * Posting messages to a Handler. The "single" forms first drop pending messages of the same what,
 * so at most one of them waits.
 */
public final class HandlerUtils {
    private HandlerUtils() {
    }

    public static void sendSingleMessage(Handler handler, int what) {
        // removeMessages(what) drops pending messages of that what whatever their args or obj. For
        // example, two quick calls leave one message in the queue.
        handler.removeMessages(what);
        handler.sendEmptyMessage(what);
    }

    public static void sendSingleMessage(Handler handler, int what, int arg1, Object obj) {
        handler.removeMessages(what);
        // arg2 is always 0 in this form.
        handler.sendMessage(handler.obtainMessage(what, arg1, 0, obj));
    }

    public static void sendMessage(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    public static void sendMessage(Handler handler, int what, int arg1) {
        handler.sendMessage(handler.obtainMessage(what, arg1, 0));
    }

    public static void sendMessage(Handler handler, int what, int arg1, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, arg1, 0, obj));
    }

    /** Sends after delayMillis; with single, pending messages of the same what are dropped. */
    public static void sendMessage(Handler handler, int what, int arg1, int arg2, Object obj,
                                   boolean single, long delayMillis) {
        // With single false, each call adds another delayed message, so several may be pending at
        // once.
        if (single) {
            handler.removeMessages(what);
        }
        Message message = handler.obtainMessage(what, arg1, arg2, obj);
        // A delay of 0 queues the message like an immediate send.
        handler.sendMessageDelayed(message, delayMillis);
    }
}
