/*
 * Keeps a process-wide allow-list of ids read from config. load replaces the whole set, and both
 * methods synchronize on the one instance, so a lookup never sees a half-filled set.
 */
package com.bralerix.datacollect.core.config;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.utils.ConfigUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The event and feature ids the collection config switches on (config key "event_filter", a
 * comma-separated list). Until load runs, or when the config names none, nothing is allowed.
 */
public class EventFilter {

    private static final EventFilter instance = new EventFilter();

    private final Set<String> allowed = new HashSet<>();

    public static EventFilter getInstance() {
        return instance;
    }

    public synchronized void load(Context context) {
        allowed.clear();
        String list = ConfigUtils.getString(context, "event_filter", "");
        if (TextUtils.isEmpty(list)) {
            return;
        }
        for (String id : list.split(",")) {
            // Entries are trimmed and lower-cased, but isAllowed compares the id as given, so
            // callers must pass lower-case ids; "A, b,," yields {a, b}.
            String trimmed = id.trim().toLowerCase(Locale.US);
            if (!trimmed.isEmpty()) {
                allowed.add(trimmed);
            }
        }
    }

    public synchronized boolean isAllowed(String eventId) {
        return allowed.contains(eventId);
    }
}
