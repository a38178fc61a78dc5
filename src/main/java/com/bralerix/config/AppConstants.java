/*
 * Holds fixed string keys and identifiers used by the app and the collection agent. The class only
 * carries constants.
 */
package com.bralerix.config;

public final class AppConstants {

    /** Preference key recording that the emoji-app promotion tip was shown. */
    public static final String PROMOTION_KEY = "pref_promotion_emoji_app_shown";

    /** Distribution channel reported with the collected data. */
    public static final String CHANNEL = "google_play";

    /** Version of the collection agent and the app key it reports under. */
    public static final String COLLECT_SDK_VERSION = "1.0";
    public static final String COLLECT_APP_ID = "com.nordara.keyboard.theme.realmadridcf";

    /**
     * The private constructor keeps this a constants-only holder that cannot be instantiated.
     */
    private AppConstants() {
    }
}
