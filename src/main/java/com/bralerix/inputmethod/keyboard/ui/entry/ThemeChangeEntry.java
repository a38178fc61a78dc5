/*
 * Menu entry that switches the keyboard background to the next photo set and logs the new album
 * name. It only takes taps when more than one photo set exists.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.view.View;

import com.bralerix.analytics.Analytics;
import com.bralerix.background.BgAlbumManager;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.logging.TraceLogger;

public class ThemeChangeEntry extends BaseViewHolder {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The album name is read after advancing, so the log records the set just switched to.
            BgAlbumManager.getInstance().nextPhotoSet(viewHelper.getContext());
            Analytics.AnalyticsParams params = Analytics.newParams();
            params.put("name", BgAlbumManager.getInstance().getCurrentAlbumName());
            TraceLogger.logEventWithParams(viewHelper.getContext(), "keyboard_menu_bar", "theme_change", "click", params);
        }
    };

    @Override
    protected void onBind(Object data) {
        // With zero or one photo set there is nothing to cycle, so the listener is cleared and
        // taps do nothing.
        if (BgAlbumManager.getInstance().getPhotoSetCount() > 1) {
            viewHelper.setOnClickListener(clickListener);
        } else {
            viewHelper.setOnClickListener(null);
        }
    }

    @Override
    protected void onUnbind() {

    }

}
