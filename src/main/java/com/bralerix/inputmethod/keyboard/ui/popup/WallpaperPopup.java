/*
 * Asks whether to set the current keyboard background as the device wallpaper. OK loads the bitmap
 * from BgAlbumManager on a new thread, then posts back to the view's UI thread to apply it through
 * WallpaperManager. Success shows a message and logs the album name and wallpaper id, while
 * failure shows a message instead. Success, failure, cancel and back each end by closing the
 * POPUP_WALLPAPER board.
 */
package com.bralerix.inputmethod.keyboard.ui.popup;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.background.BgAlbumManager;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel.base.BoardState;
import com.bralerix.inputmethod.logging.TraceLogger;

import java.io.IOException;

public class WallpaperPopup extends BoardState {
    @Override
    public View onCreateView(ViewGroup parent) {
        // Inflated against the parent but not attached, so the root's layout attributes are
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_wallpaper, parent, false);
        view.setOnClickListener(clickListener);
        view.findViewById(R.id.ok).setOnClickListener(clickListener);
        view.findViewById(R.id.cancel).setOnClickListener(clickListener);
        return view;
    }


    @Override
    public boolean isShowing() {
        return view.isShown();
    }

    @Override
    public boolean onBackPressed() {
        closePopup();
        return true;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A click on the view with id root_layout closes the popup, the same as cancel.
                case R.id.root_layout:
                    closePopup();
                    break;
                case R.id.ok:
                    changeWallpaper();
                    break;
                case R.id.cancel:
                    closePopup();
                    break;
            }
        }
    };

    /**
     * A null bitmap and an IOException from setBitmap both lead to onWallpaperFailed.
     */
    private void applyWallpaper(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                WallpaperManager wm = WallpaperManager.getInstance(view.getContext());
                wm.setBitmap(bitmap);
                onWallpaperChanged();
            } catch (IOException e) {
                e.printStackTrace();
                onWallpaperFailed();
            }
        } else {
            onWallpaperFailed();
        }
    }

    private void closePopup() {
        KeyboardViewHelper.closeBoard(PanelType.POPUP_WALLPAPER);
    }

    private void changeWallpaper() {
        KeyboardViewHelper.showMessage("Changing Wallpaper", 1);
        // The bitmap load runs off the UI thread; view.post brings the result back, so setBitmap,
        // the messages and closing all run on the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = BgAlbumManager.getInstance().getCurrentWallpaper();
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        applyWallpaper(bitmap);
                    }
                });
            }
        };
        thread.start();
    }

    private void onWallpaperChanged() {
        KeyboardViewHelper.showMessage("Wallpaper Changed Successfully", 1);
        // logging
        Analytics.AnalyticsParams params = Analytics.getParams();
        // Both logged values come from BgAlbumManager's current selection, the same source as the
        // bitmap.
        params.put("name", BgAlbumManager.getInstance().getCurrentAlbumName());
        params.put("wallpaper_id", BgAlbumManager.getInstance().getCurrentWallpaperId());
        TraceLogger.logEvent(view.getContext(), "keyboard_logo_settings", "set_home_screen", "click", params);
        closePopup();
    }

    private void onWallpaperFailed() {
        KeyboardViewHelper.showMessage("Failed to Change Wallpaper", 1);
        closePopup();
    }


}
