/*
 * Measures how panel categories load. onLoadStart opens a session per category type, holding its
 * tag and start time. FUN_GIF_LOAD_UPDATE events from EventBus store each item's status in that
 * session and stamp the first successful load. onLoadFinish turns the session into counts and a
 * time-to-first-item, logs them once, and drops the session. onShow registers for events and
 * starts a panel clock, and onExit logs the panel time up to setEndTime and unregisters, so calls
 * are expected in show-then-exit pairs.
 */
package com.bralerix.inputmethod.keyboard.ui.stats;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.logging.TraceLogger;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class LoadTimeStats extends StatsBase {

    protected long sessionStartTime = 0;
    protected long endTime = 0;
    /**
     * Sessions are keyed by the category type given to onLoadStart. A second start for the same
     * type replaces the open session.
     */
    private SparseArray<LoadSession> loadSessions = new SparseArray<>();

    @Override
    public void onLoadFinish(int type) {
        LoadSession session = loadSessions.get(type);
        // Finishing a type that was never started, or was already finished, does nothing.
        if (session == null) return;
        Analytics.AnalyticsParams params = session.params;
        long startTime = session.startTime;
        if (params != null) {
            long firstLoadedTime = session.firstLoadedTime;
            // For example, a start at 5000 ms and a first loaded item at 5800 gives
            // SessionTime_first_loaded 800. If nothing has loaded yet, the key is left out.
            if (firstLoadedTime > 0 && startTime > 0) {
                params.put("SessionTime_first_loaded", String.valueOf(firstLoadedTime - startTime));
            }

            Map<Object, Integer> loadStatus = session.loadStatus;
            if (loadStatus != null && loadStatus.size() > 0) {
                // Counts are per distinct key, because a later update for a key overwrites its
                // earlier status. For example, {a:2, b:3, c:1} gives load_count 3, success 1 and
                // failed 1; any status other than 2 or 3 counts only toward load_count.
                int loadCount = loadStatus.size();
                int loadSuccessCount = 0;
                int loadFailedCount = 0;
                // status 2 means loaded, 3 means failed
                for (Integer value : loadStatus.values()) {
                    if (value == 2) {
                        loadSuccessCount++;
                    } else if (value == 3) {
                        loadFailedCount++;
                    }
                }
                params.put("load_count", String.valueOf(loadCount));
                params.put("load_success_count", String.valueOf(loadSuccessCount));
                params.put("load_failed_count", String.valueOf(loadFailedCount));
            }
        }
        // The load report is logged only when there is something in the params and the subclass
        // supplies a non-empty event name.
        if (params != null && params.toBundle().size() > 0 && !TextUtils.isEmpty(getEventName())) {
            TraceLogger.logPageParams(IMEApplication.getInstance(), getEventName(),
                    "load_time", "page", params);
        }
        // Removing the session makes each start report at most once, and updates arriving later
        // for that type are ignored.
        loadSessions.remove(type);
    }

    @Override
    public void onLoadStart(int type, String tagName) {
        LoadSession session = new LoadSession();
        session.params = new Analytics.AnalyticsParams();
        session.params.put("tag", tagName);
        session.startTime = SystemClock.elapsedRealtime();
        loadSessions.put(type, session);
    }

    /**
     * 设置页面的结束时刻
     */
    public void setEndTime(long time) {
        endTime = time;
    }

    @Override
    public void onShow() {
        super.onShow();
        sessionStartTime = SystemClock.elapsedRealtime();
        // The guard matters because onShow can run again while still registered, and EventBus
        // rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onExit() {
        // This needs both a show time and an end time set through setEndTime. For example, shown
        // at 2000 with an end of 2600 logs 600. Both are then reset so the next session starts
        // from zero.
        if (sessionStartTime > 0 && endTime > 0) {
            TraceLogger.logActionWithKeyValue(IMEApplication.getInstance(), getEventName(), "load_tagname", "page", "SessionTime_tagname", String.valueOf(endTime - sessionStartTime));
        }
        sessionStartTime = 0;
        endTime = 0;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        if (event.type == FunEvent.EventType.FUN_GIF_LOAD_UPDATE) {
            LoadRecord record = (LoadRecord) event.data;
            // record.index is the category type and matches the session key. Updates for a type
            // with no open session are dropped.
            LoadSession session = loadSessions.get(record.index);
            if (session == null) {
                return;
            }
            Map<Object, Integer> loadStatus = session.loadStatus;
            loadStatus.put(record.key, record.status);
            // Status 2 is the loaded state that onLoadFinish counts. Only the first one sets
            // firstLoadedTime.
            if (record.status == 2) {
                if (session.firstLoadedTime == 0) {
                    session.firstLoadedTime = SystemClock.elapsedRealtime();
                }
            }
        }
    }

    private class LoadSession {
        Analytics.AnalyticsParams params;
        long startTime = 0;
        long firstLoadedTime = 0;
        Map<Object, Integer> loadStatus = new HashMap<>();
    }

    /**
     * This is the payload of FUN_GIF_LOAD_UPDATE: the category type, the item key and its status,
     * where 2 counts as loaded and 3 as failed in onLoadFinish.
     */
    public static class LoadRecord {
        public LoadRecord(int type, Object key, int status) {
            this.index = type;
            this.key = key;
            this.status = status;
        }
        public Object key;
        public int status;
        public int index;
    }
}
