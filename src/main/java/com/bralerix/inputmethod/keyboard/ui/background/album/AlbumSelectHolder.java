/*
 * Shows whether a BgAlbum is the selected background and lets the user select it. A selected album
 * gets a highlighted container and a check icon. Only downloaded albums get a click listener,
 * which logs a trace and calls BgAlbumManager.select.
 */
package com.bralerix.inputmethod.keyboard.ui.background.album;

import android.view.View;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.background.BgAlbumManager;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.model.app.BgAlbum;

public class AlbumSelectHolder extends BaseViewHolder {

    private BgAlbum album;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.AnalyticsParams params = Analytics.newParams();
            params.put("theme_name", album.name);
            // "bg_setup" logs under theme_choose, and any other origin logs under keyboard_theme.
            switch (album.from) {
                case "bg_setup":
                    TraceLogger.traceWithParams(viewFinder.context(), "theme_choose", "click", "click", params);
                    break;
                default:
                    TraceLogger.traceWithParams(viewFinder.context(), "keyboard_theme", "click", "click", params);
                    break;
            }

            BgAlbumManager.getInstance().select(viewFinder.context(), album);
        }
    };


    @Override
    protected void onBind(Object o) {
        album = (BgAlbum) o;

        View outer = viewFinder.find(R.id.select_container).view();
        View iconView = viewFinder.find(R.id.ic_select).view();

        if (BgAlbumManager.getInstance().isSelected(album)) {
            outer.setBackgroundResource(R.drawable.bg_album_selected);
            iconView.setVisibility(View.VISIBLE);
        } else {
            // Unselected albums lose the container background. Selected ones get it back, also
            // on a recycled row that had lost it.
            outer.setBackground(null);
            iconView.setVisibility(View.INVISIBLE);
        }

        // An album not yet downloaded has its listener cleared, so a recycled row cannot select
        // it.
        if (album.downloaded) {
            outer.setOnClickListener(clickListener);
        } else {
            outer.setOnClickListener(null);
        }

    }

    @Override
    protected void unbind() {

    }

}
