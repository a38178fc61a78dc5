/*
 * Holds one process-wide settings object whose public field callers read and may overwrite; the
 * default interval is 24 hours.
 */
package com.bralerix.datacollect.core.config;

import java.util.concurrent.TimeUnit;

/** Collection settings. */
public class CollectConfig {

    private static final CollectConfig instance = new CollectConfig();

    /** Shortest time between two meta reports of the same kind within one session. */
    public long metaInterval = TimeUnit.HOURS.toMillis(24);

    public static CollectConfig getInstance() {
        return instance;
    }
}
