/*
 * Converts dp to pixels with the display density: 16 dp at density 2.625 gives 42 px.
 */
package com.bralerix.utils;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** Density-independent pixels to whole pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
