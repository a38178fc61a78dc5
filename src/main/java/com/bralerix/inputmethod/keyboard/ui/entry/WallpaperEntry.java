/*
 * Wallpaper entry that opens the wallpaper popup when tapped. Its icon and enabled state follow
 * whether a wallpaper exists. bind prepares two tinted copies of the entry's icon, and each
 * BG_MENU_OPEN event, posted by MenuSwitchEntry as the menu opens, chooses one. Until the first
 * such event the image keeps its layout state.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.background.BgAlbumManager;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.extra.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.logging.TraceLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WallpaperEntry extends EntryBase {

    private ImageView imageView;
    private Drawable enabledDrawable;
    private Drawable disabledDrawable;
    /**
     * Kept so the icon resource id is available when the tinted drawables are built.
     */
    private EntryModel entry;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            KeyboardViewHelper.openBoardSimple(PanelType.POPUP_WALLPAPER);
            TraceLogger.logEvent(viewHelper.getContext(), "keyboard_team_logo", "wallpaper", "click");
        }
    };

    @Override
    public void bind(EntryModel model) {
        viewHelper.setOnClickListener(clickListener);
        entry = model;
        imageView = viewHelper.find(R.id.entry_image_button).getImageView();
        // Both tints are made once per bind, so each menu open only swaps the drawables and does
        // not create new ones.
        enabledDrawable = FunViewFactory.createTintedDrawable(viewHelper.getContext(), entry.getResourceId(),
                R.color.primary_dark_color);
        disabledDrawable = FunViewFactory.createTintedDrawable(viewHelper.getContext(), entry.getResourceId(),
                R.color.whats_app_trans_color);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onUnbind() {
        // Calls EntryBase's empty onUnbind before removing this holder from EventBus.
        super.onUnbind();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        if (event.type == FunEvent.EventType.BG_MENU_OPEN) {
            if (BgAlbumManager.getInstance().hasWallpaper()) {
                imageView.setImageDrawable(enabledDrawable);
                viewHelper.setEnabled(true);
            } else {
                imageView.setImageDrawable(disabledDrawable);
                // Disabling the view keeps the popup from opening while no wallpaper exists.
                viewHelper.setEnabled(false);
            }
        }
    }
}
