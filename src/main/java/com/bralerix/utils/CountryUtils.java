/*
 * Hands the application context to CollectUtils.getCountry and returns its answer unchanged.
 */
package com.bralerix.utils;

import com.bralerix.IMEApplication;
import com.bralerix.datacollect.core.common.CollectUtils;

public final class CountryUtils {

    private CountryUtils() {
    }

    /** Upper-case country code of the network, the SIM or the default locale. */
    public static String getCountry() {
        return CollectUtils.getCountry(IMEApplication.getInstance());
    }
}
