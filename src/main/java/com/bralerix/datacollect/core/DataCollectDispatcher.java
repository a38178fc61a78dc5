/*
 * Moves analytics work from any thread onto one background "data_collect" HandlerThread. Public
 * post methods wrap their arguments in a Message whose code picks a branch in DispatchHandler, and
 * each branch then calls AgentService with the stored application context. init must run first
 * because every post method uses the static handler it creates. EVENT_SEND events are gathered in
 * the shared events list, packed as length-prefixed byte blocks, uploaded and cleared. Meta
 * reports are rate-limited per trigger type using a cached session id and saved timestamps, and
 * most failures are re-posted as EVENT_ERROR messages.
 */
package com.bralerix.datacollect.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.bralerix.datacollect.core.common.CollectConstants;
import com.bralerix.datacollect.core.common.CollectUtils;
import com.bralerix.datacollect.core.common.StackTraceUtils;
import com.bralerix.datacollect.core.config.CollectConfig;
import com.bralerix.datacollect.core.config.EventFilter;
import com.bralerix.datacollect.core.upload.BatchUploader;
import com.bralerix.datacollect.core.upload.DataUploader;
import com.bralerix.datacollect.core.state.CollectState;
import com.bralerix.datacollect.core.state.model.EventPayload;
import com.bralerix.datacollect.service.AgentService;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据分发器
 */
public class DataCollectDispatcher {

    /**
     * Message codes matched by the switch in handleMessage, so each must stay distinct; a code
     * with no case is ignored.
     */
    private static final int EVENT_INIT_AGENT = 1000;
    private static final int EVENT_NORMAL = 1001;
    private static final int EVENT_ERROR = 1002;
    private static final int EVENT_META  = 1003;
    private static final int EVENT_UPLOAD  = 1004;
    private static final int EVENT_SEND  = 1005;

    /**
     * Application context set once by init; the handler branches read it, so they do nothing
     * useful before init.
     */
    private static Context context;
    private static DispatchHandler handler;
    /**
     * Only handleEventV2 and uploadEvents touch these, both on the handler thread; each upload
     * adds one payload and clears the list afterwards.
     */
    private static List<EventPayload> events = new ArrayList<EventPayload>();
    private static EventPayload event = null;
    /**
     * Cached copy of the saved session id, loaded lazily and compared with CollectState's current
     * session in handleMetaEvent.
     */
    private static String sessionId = null;
    private static long lastMetaTimestamp = 0L;

    private static class DispatchHandler extends Handler {

        DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Each case casts message.obj to the type its poster stored, so a message sent with
            // the wrong obj type throws ClassCastException on the handler thread.
            switch (message.what) {
                case EVENT_INIT_AGENT:
                    initAgent();
                    break;
                case EVENT_NORMAL:
                    sendNormal((String) message.obj);
                    break;
                case EVENT_ERROR:
                    sendError((Throwable) message.obj);
                    break;
                case EVENT_META:
                    handleMetaEvent((Bundle) message.obj);
                    break;
                case EVENT_UPLOAD:
                    handleUpload((UploadRecord) message.obj);
                    break;
                case EVENT_SEND:
                    handleEventV2((EventRecord) message.obj);
                    break;
            }
        }
    }

    /**
     * Carries the four postUpload arguments as a single Message obj for handleUpload.
     */
    private static class UploadRecord {

        public String source;
        public String eventId;
        public String eventLabel;
        public Bundle bundle;
    }

    /**
     * Carries the arguments for handleEventV2; extra is forwarded to AgentService.uploadEvents in
     * its appId position.
     */
    private static class EventRecord {

        public String source;
        public String eventId;
        public String eventLabel;
        public String extra;
        public String tags;
        public Bundle bundle;
    }

    /**
     * Sets the context and the handler thread that every post below needs, then starts the
     * agent. Later calls do nothing.
     */
    public static synchronized void init(Context ctx) {
        // The null check makes repeat calls no-ops, and synchronized keeps two concurrent first
        // calls from starting two threads.
        if (handler != null) {
            return;
        }
        context = ctx.getApplicationContext();
        HandlerThread thread = new HandlerThread("data_collect");
        thread.start();
        handler = new DispatchHandler(thread.getLooper());
        // Queued before any event posted afterwards, so the looper runs initAgent ahead of them.
        handler.sendEmptyMessage(EVENT_INIT_AGENT);
    }

    /** Queues one event (source, id, label and parameters) for the agent. */
    public static void postUpload(String source, String eventId, String eventLabel, Bundle bundle) {
        UploadRecord record = new UploadRecord();
        record.source = source;
        record.eventId = eventId;
        record.eventLabel = eventLabel;
        record.bundle = bundle;
        handler.sendMessage(handler.obtainMessage(EVENT_UPLOAD, record));
    }

    /** Queues a meta report; its "launch_type" tells keyboard, app, setup or broadcast apart. */
    public static void postMeta(Bundle bundle) {
        handler.sendMessage(handler.obtainMessage(EVENT_META, bundle));
    }

    /** Uploads on the handler thread, after everything queued before this call. */
    public static void postFlush(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                uploadData(context);
            }
        });
    }

    /**
     * Treats the feature name as an event id and applies the same enabled and filter checks.
     */
    public static boolean isFeatureEnabled(Context context, String feature) {
        return isEventEnabled(context, feature);
    }

    /**
     * Runs uploadData on the caller's thread, unlike postFlush.
     */
    public static void flush(Context context) {
        uploadData(context);
    }

    public static void schedule(Context context) {
        scheduleNormalUpload(context);
    }

    public static void scheduleNormalUpload(Context context) {
        if (context == null) {
            return;
        }
        final Context appCtx = context.getApplicationContext();
        long current = SystemClock.elapsedRealtime();
        // Skips if the last normal upload is within the interval in either direction; for example,
        // with last at 10,000 ms and now at 10,000 plus the interval minus 1, it returns. Math.abs
        // means a stored time ahead of the clock is also measured by distance.
        if (Math.abs(CollectState.lastNormalUploadTime - current) < CollectConstants.NORMAL_UPLOAD_INTERVAL) {
            return;
        }
        DataUploader.upload(appCtx, "normal");
        // The timestamp is stored only after DataUploader.upload returns without throwing.
        CollectState.lastNormalUploadTime = current;
    }

    /**
     * 上传事件数据
     */
    private static void uploadEvents(Context context,
                                      String eventId,
                                      String eventLabel,
                                      String source,
                                      String appId,
                                      String tags,
                                      Bundle bundle) {
        try {
            List<byte[]> bytes = new ArrayList<byte[]>();
            int total = 0;
            for (EventPayload payload : events) {
                byte[] buf = payload.toBytes();
                // Each payload takes a 4-byte length prefix plus its bytes; payloads of 10 and 20
                // bytes give 4 + 10 + 4 + 20 = 38.
                total += 4;
                total += buf.length;
                bytes.add(buf);
            }
            ByteBuffer buff = ByteBuffer.allocate(total);
            for (byte[] b : bytes) {
                // ByteBuffer defaults to big-endian, so each length is written high byte first.
                buff.putInt(b.length);
                buff.put(b);
            }
            // The buffer was allocated at exactly the total size, so the backing array is filled
            // completely; an empty list yields a zero-length array.
            byte[] bt = buff.array();
            AgentService.uploadEvents(context,
                    eventId,
                    eventLabel,
                    source,
                    bt,
                    appId,
                    tags,
                    bundle);
        } catch (Exception e) {
            // Failures are queued as EVENT_ERROR rather than thrown to the handler thread.
            postError(e);
        }
    }

    /**
     * 处理上传数据事件
     */
    public static void handleMetaEvent(Bundle bundle) {
        // Returns silently when init has not set the context, collection is disabled or there is
        // no bundle.
        if (CollectUtils.hasEmpty(new Object[]{context}) || !CollectState.isEnabled(context)
                || bundle == null) {
            return;
        }
        try {
            String trigger = bundle.getString("launch_type");
            if (sessionId == null) {
                sessionId = CollectUtils.getSavedSessionId(context);
            }
            long current = System.currentTimeMillis();
            // Same session: reports go through only when the interval since the last report of
            // their kind has passed. Keyboard uses its own time; app, setup and broadcast share
            // appMetaTime. With metaInterval M, a second keyboard report less than M after the
            // saved time does nothing.
            if (sessionId.equals(CollectState.getSessionId())) {
                if ("keyboard".equalsIgnoreCase(trigger)
                    && Math.abs(CollectState.getKeyboardMetaTime() - current)
                        >= CollectConfig.getInstance().metaInterval) {
                    AgentService.updateMeta(context, bundle);
                    AgentService.logEvent(context,
                                    "meta_event",
                                    "meta_event",
                                    "item", null);
                    // Only the saved keyboard time is written here; the app branch updates both
                    // CollectState.appMetaTime and its saved copy.
                    CollectUtils.saveKeyboardMetaTime(context, current);
                } else if (("app".equalsIgnoreCase(trigger)
                                || "setup".equalsIgnoreCase(trigger)
                                || "broadcast".equalsIgnoreCase(trigger))
                        && Math.abs(CollectState.appMetaTime - current)
                                    >= CollectConfig.getInstance().metaInterval) {
                    AgentService.updateMeta(context, bundle);
                    AgentService.logEvent(context,
                                    "meta_event",
                                    "meta_event_app",
                                    "item", null);
                    CollectState.appMetaTime = current;
                    CollectUtils.saveAppMetaTime(context, current);
                }
            } else {
                // New session: the report is sent with no interval check, and the new session id
                // is adopted and saved, so later reports in this session take the rate-limited
                // branch. A null or other launch_type matches no branch in either path.
                if ("keyboard".equalsIgnoreCase(trigger)) {
                    AgentService.updateMeta(context, bundle);
                    sessionId = CollectState.getSessionId();
                    CollectUtils.saveSessionId(context, sessionId);
                    AgentService.logEvent(context,
                                    "meta_event",
                                    "meta_event",
                                    "item", null);
                    CollectUtils.saveKeyboardMetaTime(context, current);
                } else if ("app".equalsIgnoreCase(trigger)
                            || "setup".equalsIgnoreCase(trigger)
                            || "broadcast".equalsIgnoreCase(trigger)) {
                    AgentService.updateMeta(context, bundle);
                    sessionId = CollectState.getSessionId();
                    CollectUtils.saveSessionId(context, sessionId);
                    AgentService.logEvent(context,
                                    "meta_event",
                                    "meta_event_app",
                                    "item", null);
                    CollectState.appMetaTime = current;
                    CollectUtils.saveAppMetaTime(context, current);
                }
            }
        } catch (Exception e) {
            postError(e);
        }
    }

    /**
     * Handled by sendNormal on the handler thread.
     */
    public static void postEvent(final String eventId) {
        Message msg = handler.obtainMessage(EVENT_NORMAL);
        msg.obj = eventId;
        handler.sendMessage(msg);
    }

    /**
     * Called from the catch blocks in this class; sendError swallows its own failures, so error
     * reporting does not post further errors.
     */
    public static void postError(final Throwable e) {
        Message msg = handler.obtainMessage(EVENT_ERROR);
        msg.obj = e;
        handler.sendMessage(msg);
    }

    /**
     * Debug mode bypasses every check. Otherwise collection must be enabled, the id non-empty and
     * the lowercased id allowed by the filter, so "Click_Key" is checked as "click_key". Any
     * exception yields false.
     */
    public static boolean isEventEnabled(Context context, String eventId) {
        if (!CollectState.debugMode) {
            try {
                return CollectState.isEnabled(context)
                        && !CollectUtils.hasEmpty(new Object[]{eventId})
                        && EventFilter.getInstance().isAllowed((eventId.toLowerCase()));
            } catch (Exception e) {
                postError(e);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Runs on the handler thread; if collection is disabled at this point, neither the filter nor
     * the agent is set up, and nothing here retries.
     */
    private static void initAgent() {
        if (CollectState.isEnabled(context)) {
            EventFilter.getInstance().load(context);
            AgentService.init(context);
        }
    }

    /**
     * A null context is a no-op; BatchUploader.upload runs before BatchUploader.flush.
     */
    public static void uploadData(Context context) {
        if (context != null) {
            if (CollectUtils.isLogEnabled("AgentService")) {
                Log.v("AgentService", "uploadData be called");
            }
            BatchUploader.upload(context);
            BatchUploader.flush(context);
        }
    }

    /**
     * Logs only events that pass isInvalidEvent while collection is enabled; logging failures
     * become EVENT_ERROR messages.
     */
    private static void handleUpload(UploadRecord recorder) {
        if (!CollectUtils.isInvalidEvent(context,
                            recorder.source,
                            recorder.eventId,
                            recorder.eventLabel)
                && CollectState.isEnabled(context)) {
            try {
                AgentService.logEvent(context,
                                recorder.source,
                                recorder.eventId,
                                recorder.eventLabel,
                                recorder.bundle);
            } catch (Exception e) {
                postError(e);
            }
        }
    }

    /**
     * Also rejects an id that is blank after trimming, such as "   ".
     */
    private static void handleEventV2(EventRecord recorder) {
        if (CollectUtils.isInvalidEvent(context,
                            recorder.source,
                            recorder.eventId,
                            recorder.eventLabel)
                || recorder.eventId.trim().length() == 0
                || !CollectState.isEnabled(context)) {
            return;
        }
        // Stamps the payload with type "event", the current session id and wall-clock time.
        event = new EventPayload("event", recorder.source, recorder.eventId, recorder.eventLabel,
                recorder.bundle, CollectState.getSessionId(), System.currentTimeMillis());
        if (event != null) {
            events.add(event);
        }
        uploadEvents(context,
                    recorder.eventId,
                    recorder.eventLabel,
                    recorder.source,
                    recorder.extra,
                    recorder.tags,
                    recorder.bundle);
        // Clearing here keeps each upload limited to its own payload.
        events.clear();
        event = null;
    }

    /**
     * Applies the same debug bypass, enabled check, non-empty id test and lowercase filter lookup
     * as isEventEnabled.
     */
    public static boolean isEventAllowed(Context context, String eventId) {
        if (!CollectState.debugMode) {
            try {
                return CollectState.isEnabled(context)
                        && !CollectUtils.hasEmpty(new Object[]{eventId})
                        && EventFilter.getInstance().isAllowed((eventId.toLowerCase()));
            } catch (Exception e) {
                postError(e);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Logs the event id with its String.hashCode as text and "1"; for "a" the second argument is
     * "97". Failures are swallowed.
     */
    private static void sendNormal(String eventId) {
        if (CollectUtils.hasEmpty(new Object[]{context, eventId})
                || !CollectState.isEnabled(context)) {
            return;
        }
        try {
            AgentService.logMessage(context,
                            eventId,
                            String.valueOf(eventId.hashCode()),
                            "1");
        } catch (Exception e) {

        }
    }

    /**
     * Logs the error name with the full stack trace; failures here are swallowed, not re-posted.
     */
    private static void sendError(Throwable throwable) {
        if (CollectUtils.hasEmpty(new Object[]{context, throwable})
                || !CollectState.isEnabled(context)) {
            return;
        }
        try {
            AgentService.logMessage(context,
                            CollectState.getErrorName(throwable),
                            StackTraceUtils.getStackTrace(throwable),
                            "1");
        } catch (Exception e) {

        }
    }
}
