/*
 * Renames the analytics facade and its parameter type for the GIF panel without adding any
 * behaviour.
 */
package com.bralerix.analytics;

/**
 * The analytics facade under the name the GIF panel uses; its events go the same way as
 * Analytics'.
 */
public class KAnalytics extends Analytics {

    public static class EventParams extends AnalyticsParams {
    }

    public static EventParams newParams() {
        return new EventParams();
    }
}
