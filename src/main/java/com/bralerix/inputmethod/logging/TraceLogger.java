package com.bralerix.inputmethod.logging;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.datacollect.core.common.CollectUtils;
import com.bralerix.inputmethod.keyboard.settings.ReportManager;
import com.bralerix.inputmethod.keyboard.service.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.ServiceType;
import com.bralerix.subtype.SubtypeContainer;
import com.bralerix.utils.ErrorLogger;

import java.util.Date;
import java.util.Vector;

public class TraceLogger extends Analytics {

    private static boolean usChecked = false;
    private static boolean usCached = false;

    public static void logMetrics(final Context ctx, final int goodNum, final int badNum, final int total) {
        // The checks short-circuit, so the locale is read only when the region and date checks
        // pass. Touch points are recorded only when all three hold.
        if (isUsRegion() && isRnnTraceEnabled() && isEnglishUs()) {
            ReportManager rm = ServiceManager.getService(ServiceType.SERVICE_LOG);
            rm.addTouchPoint(goodNum, badNum, total);
        }
    }

    public static void logSuggestions(final Context context, final int typeId, final boolean probable, final Vector<String> suggestions, final int total) {
        ReportManager rm = ServiceManager.getService(ServiceType.SERVICE_LOG);
        rm.addCandidates(typeId, probable, suggestions, total);
    }

    public static void logEvent(final Context ctx, final AnalyticsParams params) {
        ReportManager rm = ServiceManager.getService(ServiceType.SERVICE_LOG);
        rm.reportBundle(params.getParams());
    }

    public static void logInputEvent(Context ctx, String rawText, String inputText, String label, int tag, String source, String category, EditorInfo info, AnalyticsParams params) {
        // Editor fields are added only when both params and info are present. The caller's params
        // object is modified.
        if (params != null && info != null) {
            params.put("inputType", String.valueOf(info.inputType));
            params.put("imeOptions", String.valueOf(info.imeOptions));
        }
        ReportManager rm = ServiceManager.getService(ServiceType.SERVICE_LOG);
        // The tag becomes a string, and category and source are joined as "category,source". Null
        // params pass a null bundle.
        rm.queueEvent(rawText, inputText, label, tag + "", category + "," + source, params != null ? params.getParams() : null);
    }

    public static void logMessage(Context ctx, String msg) {
        ReportManager.logEvent(ctx, msg);
    }

    // Tracing is only active up to a fixed cut-off date.
    private static boolean isRnnTraceEnabled() {
        // This uses the deprecated Date constructor: the year counts from 1900, the month from 0,
        // and the result is in the device's local time zone. Once the current time passes it,
        // tracing stays off.
        Date targetDate = new Date(117, 6, 6);
        Date theDate = new Date(System.currentTimeMillis());
        if (theDate.after(targetDate)) {
            if (ErrorLogger.isEnabled("isRnnTraceOpen")) {
                Log.e("isRnnTraceOpen", "after 2017-07-06");
            }
            return false;
        }
        return true;
    }

    private static boolean isEnglishUs() {
        // The locale must equal "en_US", ignoring case. Any other locale disables tracing.
        String language = SubtypeContainer.getInstance().getCurrentSubtype().getLocale();
        if (!language.equalsIgnoreCase("en_US")) {
            if (ErrorLogger.isEnabled("isRnnTraceOpen")) {
                Log.e("isRnnTraceOpen", "not en_US");
            }
            return false;
        }
        return true;
    }

    // The region check runs once; later calls return the cached result.
    private static boolean isUsRegion() {
        // The result lasts for the life of the process. A change of country is not seen until
        // restart.
        if (usChecked) return usCached;
        usChecked = true;
        String mcc = CollectUtils.getCountry(IMEApplication.getInstance());
        if (!mcc.equalsIgnoreCase("US")) {
            if (ErrorLogger.isEnabled("isRnnTraceOpen")) {
                Log.e("isRnnTraceOpen", "not US");
            }
            usCached = false;
            return usCached;
        }

        usCached = true;
        return usCached;
    }
}
