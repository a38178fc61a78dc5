package com.bralerix.inputmethod.keyboard.gif;

import android.content.Context;

import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.views.GifGridView;
import com.bralerix.model.keyboard.LocalGif;

/**
 * Sends a GIF picked in a GIF grid; the cell shows its spinner while the GIF is on its way.
 */
public final class GifSender {

    private GifSender() {
    }

    public static void send(Context context, LocalGif gif, final GifGridView.ItemHolder holder,
                            Analytics.AnalyticsParams params) {
        GifCache.share(context, gif, new GifShareCallback() {
            @Override
            public void onPreShare() {
                if (holder != null) {
                    holder.setSending(true);
                }
            }

            @Override
            public void onFinish() {
                if (holder != null) {
                    holder.setSending(false);
                }
            }

            @Override
            public void onFailed() {
                if (holder != null) {
                    holder.setSending(false);
                }
            }
        }, params);
    }
}
