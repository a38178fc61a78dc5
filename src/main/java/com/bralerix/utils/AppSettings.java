/*
 * Answers questions about the device and the app from several sources: a preference-backed random
 * id, the platform's Android id, the package manager, resources and Build fields for emoji
 * choices, and ActivityManager, the runtime, /proc and /sys for the performance report. Most
 * methods are independent reads. The two CPU-rate methods are the exception: each keeps the
 * counters of its previous call in static fields and returns the share of CPU time used between
 * two calls. The first call only sets the baseline, and the calls must be spaced apart for the
 * rate to mean anything.
 */
package com.bralerix.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.bralerix.IMEApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

/** Device, user and app facts. */
public final class AppSettings {

    /** Locales whose dictionary ships inside the app. */
    private static final String[] BUILT_IN_LOCALES = {"en_US", "en_GB"};

    /**
     * Baselines of getTotalCpuRate: the total and idle jiffies of the last /proc/stat read, zero
     * until its first call.
     */
    private static long lastCpuTotal;
    private static long lastCpuIdle;
    /**
     * Baselines of getAppCpuRate, kept apart from the device ones so calling one rate method does
     * not shorten the interval of the other.
     */
    private static long lastAppCpu;
    private static long lastAppCpuTotal;

    private AppSettings() {
    }

    /** A random id made on first use and kept in the preferences. */
    public static synchronized String getUserIdentifier(Context context) {
        // The method is synchronized so two first callers can't each create and store a different
        // id; an empty stored value is replaced like a missing one.
        String id = PrefUtils.getString(context, "pref_user_identifier", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PrefUtils.putString(context, "pref_user_identifier", id);
        }
        return id;
    }

    /** The device's Android id, or the user identifier where there is none. */
    public static String getIdentifier(Context context) {
        // When the platform returns null or an empty string, the preference-backed random id is
        // used instead.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getUserIdentifier(context) : id;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 asks for the basic package info only; a NameNotFoundException means the
            // package is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** A built-in language needs no download: its display name is one of the shipped locales'. */
    public static boolean isBuiltInLanguage(String displayName) {
        if (TextUtils.isEmpty(displayName)) {
            return false;
        }
        for (String locale : BUILT_IN_LOCALES) {
            // Checks each shipped locale's display names in order; a null or empty name was
            // already rejected above.
            if (LayoutUtils.getDisplayNames(locale).contains(displayName)) {
                return true;
            }
        }
        return false;
    }

    /** Heavier features (recent-emoji recommendations) are left out on low-RAM devices. */
    public static boolean isFeatureSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as not low-RAM, so the features stay on.
        return am == null || !am.isLowRamDevice();
    }

    // Emoji style.

    /** The app ships its own emoji images (emoji_<hex> drawables). */
    public static boolean hasThemeEmoji() {
        Context context = IMEApplication.getInstance();
        // getIdentifier returns 0 when the drawable is absent, so the presence of this one image
        // stands for the whole set.
        return context.getResources().getIdentifier("emoji_1f600", "drawable", context.getPackageName()) != 0;
    }

    /** The system font draws the Unicode 8 emoji (Android 6.0.1 and later). */
    public static boolean useEmojiEight() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Samsung devices draw their own emoji, which users expect. */
    public static boolean prefersSystemEmoji() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** From Android 7.0 the system emoji font has the skin tones and sequences the panel uses. */
    public static boolean hasSystemEmojiSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** The system font has a glyph for a recent emoji (U+1F970, Emoji 11). */
    public static boolean isSystemEmojiCapable() {
        // The version check comes first because Paint.hasGlyph exists only from API 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && new Paint().hasGlyph("\uD83E\uDD70");
    }

    /** Without emoji images of its own the app can only draw system emoji. */
    public static boolean requiresSystemEmoji() {
        return !hasThemeEmoji();
    }

    /** Android 9 and later draw system emoji in every app's text fields, so images would differ. */
    public static boolean forcesSystemEmoji() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    // Device state for the performance report.

    private static ActivityManager.MemoryInfo memoryInfo() {
        // When ActivityManager is missing the info keeps its zero fields, so the memory getters
        // return 0.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) IMEApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    /** Bytes of RAM of the device. */
    public static long getSystemTotalMem() {
        return memoryInfo().totalMem;
    }

    public static long getSystemAvailMem() {
        return memoryInfo().availMem;
    }

    /** Bytes the app's heap may grow to. */
    public static long getAppTotalMem() {
        return Runtime.getRuntime().maxMemory();
    }

    public static long getAppUsedMem() {
        Runtime runtime = Runtime.getRuntime();
        // This is the heap the runtime has claimed minus the free part of it, in bytes; for
        // example, 64 MB claimed with 16 MB free gives 48 MB.
        return runtime.totalMemory() - runtime.freeMemory();
    }

    public static long getAppFreeMem() {
        // This includes heap not yet claimed: with a 256 MB limit and 48 MB used it gives 208 MB.
        return getAppTotalMem() - getAppUsedMem();
    }

    /** The "Hardware" line of /proc/cpuinfo, else the build's hardware name. */
    public static String getCpuName() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The first line starting with either key and holding a colon wins, and its text
                // after the colon is trimmed. An IOException or no match falls through to
                // Build.HARDWARE.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    int colon = line.indexOf(':');
                    if (colon >= 0) {
                        return line.substring(colon + 1).trim();
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return Build.HARDWARE;
    }

    private static long readCpuFreq(String name) {
        // Reads cpu0 only; a missing file gives -1, and so does text that isn't a whole number
        // after trimming.
        String value = IoUtils.readString(new File("/sys/devices/system/cpu/cpu0/cpufreq/" + name));
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** kHz; -1 when the kernel does not tell. */
    public static long getCpuMaxFreq() {
        return readCpuFreq("cpuinfo_max_freq");
    }

    public static long getCpuMinFreq() {
        return readCpuFreq("cpuinfo_min_freq");
    }

    public static long getCpuCurFreq() {
        return readCpuFreq("scaling_cur_freq");
    }

    /** The cpu line of /proc/stat: {total, idle} jiffies, or null. */
    private static long[] readCpuTimes() {
        String stat = IoUtils.readString(new File("/proc/stat"));
        // The first line must be the aggregate "cpu " line; the trailing space tells it apart from
        // the per-core lines.
        if (stat == null || !stat.startsWith("cpu ")) {
            return null;
        }
        // Skips "cpu " and splits the rest of the first line on whitespace into the counters.
        String[] fields = stat.substring(4, stat.indexOf('\n') < 0 ? stat.length() : stat.indexOf('\n')).trim().split("\\s+");
        long total = 0;
        for (String field : fields) {
            total += Long.parseLong(field);
        }
        // Idle is the 4th counter plus the 5th when present. For example, "cpu 100 0 50 800 50"
        // gives total 1000 and idle 850. A non-number or fewer than four counters throws, and the
        // callers turn that into 0.
        long idle = fields.length > 4 ? Long.parseLong(fields[3]) + Long.parseLong(fields[4]) : Long.parseLong(fields[3]);
        return new long[]{total, idle};
    }

    /** Per cent of CPU time the device used since the previous call (0 on the first). */
    public static synchronized int getTotalCpuRate() {
        try {
            long[] times = readCpuTimes();
            if (times == null) {
                return 0;
            }
            long total = times[0] - lastCpuTotal;
            long idle = times[1] - lastCpuIdle;
            // A zero baseline marks the first call; the new counters are stored before returning
            // so the next call measures from here.
            boolean first = lastCpuTotal == 0;
            lastCpuTotal = times[0];
            lastCpuIdle = times[1];
            // For example, going from total 1000, idle 850 to total 1200, idle 950 gives deltas of
            // 200 and 100, so the rate is 50. A total that did not grow gives 0 rather than
            // dividing by zero.
            return first || total <= 0 ? 0 : (int) (100 * (total - idle) / total);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Per cent of CPU time this process used since the previous call (0 on the first). */
    public static synchronized int getAppCpuRate() {
        try {
            long[] times = readCpuTimes();
            String stat = IoUtils.readString(new File("/proc/" + Process.myPid() + "/stat"));
            if (times == null || stat == null) {
                return 0;
            }
            // Fields after the command name: utime and stime are the 12th and 13th.
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split("\\s+");
            // Splitting after the last ')' and the space that follows keeps a command name with
            // spaces or parentheses from shifting the fields; utime plus stime is the process's
            // CPU time in jiffies.
            long appCpu = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
            long total = times[0] - lastAppCpuTotal;
            long used = appCpu - lastAppCpu;
            boolean first = lastAppCpuTotal == 0;
            lastAppCpuTotal = times[0];
            lastAppCpu = appCpu;
            // The process time is measured against the summed time of all CPUs: going from total
            // 1000, app 40 to total 1200, app 70 gives 30 * 100 / 200 = 15.
            return first || total <= 0 ? 0 : (int) (100 * used / total);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Device and build facts for the about screen's hidden debug copy. */
    public static String getDebugInfo() {
        return "Manufacturer = " + Build.MANUFACTURER
                + "\nModel = " + Build.MODEL
                + "\nAndroid = " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
                + "\nLocale = " + Locale.getDefault()
                + "\nCPU = " + getCpuName();
    }
}
