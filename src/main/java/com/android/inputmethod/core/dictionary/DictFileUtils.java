/*
 * Builds the on-disk paths of dictionary files under the app's private files directory. The
 * overload taking only a Context computes a path. The DictDownloadData overload also makes sure
 * the locale directory exists, so a download can write straight to it.
 */
package com.android.inputmethod.core.dictionary;

import android.content.Context;

import com.bralerix.model.app.DictDownloadData;

import java.io.File;

/**
 * Where dictionary files live: files/dicts/&lt;locale&gt;/&lt;type&gt;_&lt;subType&gt;.dict.
 */
public final class DictFileUtils {
    private DictFileUtils() {
    }

    public static File getDictDir(Context context) {
        return new File(context.getFilesDir(), "dicts");
    }

    /**
     * Example: locale "en_US", type 0, subType 0 gives files/dicts/en_US/0_0.dict. No directory is
     * created here.
     */
    public static String getDictFilePath(Context context, String locale, int type, int subType) {
        File dir = new File(getDictDir(context), locale);
        return new File(dir, type + "_" + subType + ".dict").getAbsolutePath();
    }

    /** Where a downloaded dictionary is stored; the directory is created. */
    public static String getDictFilePath(Context context, DictDownloadData data) {
        String path = getDictFilePath(context, data.locale, data.type, data.subType);
        File dir = new File(path).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
