/*
 * Constants shared by the collection code: the minimum gap between periodic uploads, in
 * milliseconds, and the preferences file name.
 */
package com.bralerix.datacollect.core.common;

import java.util.concurrent.TimeUnit;

public final class CollectConstants {

    /** Shortest time between two periodic ("normal") uploads. */
    public static final long NORMAL_UPLOAD_INTERVAL = TimeUnit.MINUTES.toMillis(30);

    /** SharedPreferences file of the collection state. */
    public static final String PREFS_NAME = "data_collect";

    private CollectConstants() {
    }
}
