/*
 * Binds an online sticker image into a cell with Glide and reports load progress over EventBus.
 * Before the request it posts a FUN_GIF_LOAD_UPDATE record with the category position, the sticker
 * id and 1. The request listener posts the same kind of record with 3 on failure and 2 on success.
 * unbind clears the Glide request for the view when the cell is released.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.fun.item;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.background.ThemeManager;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.inputmethod.keyboard.ui.stats.LoadTimeStats;
import com.bralerix.model.keyboard.OnlineStickerObject;
import com.bralerix.utils.BitmapUtils;
import com.bralerix.widget.RatioImageView;

import org.greenrobot.eventbus.EventBus;

public class FunStickerHolder extends FunItemHolder {
    /**
     * Tinted placeholder built on the first bind and reused for both the loading and the error
     * state. The tint read on that first bind stays for all later binds of this holder.
     */
    private Drawable placeholder;
    private RatioImageView imageView;

    @Override
    protected void bind(final FunItemModel model) {
        imageView = (RatioImageView) viewHelper.findView(R.id.image_view).getView();
        // Returning here skips both the request and the stats event, and imageView stays null for
        // the later unbind.
        if (imageView == null) {
            return;
        }
        imageView.setRatio(1.2F);

        int tintColor = ThemeManager.getInstance().getIntOrZero("emojiBaseContainerColor");
        if (placeholder == null) {
            placeholder = BitmapUtils.getTintedDrawable(viewHelper.getActivityContext(),
                    R.drawable.keyboard_sticker_default, tintColor);
        }

        EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUN_GIF_LOAD_UPDATE,
                new LoadTimeStats.LoadRecord(model.categoryModel.getPosition(),
                        ((OnlineStickerObject) model.dataItem).id,
                        1)));
        // The URL comes from dataItem.getString(). DiskCacheStrategy.SOURCE caches the downloaded
        // original data.
        Glide.with(viewHelper.getActivityContext())
                .load(model.dataItem.getString())
                .placeholder(placeholder)
                .error(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String url, Target<GlideDrawable> target, boolean isFirstResource) {
                        EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUN_GIF_LOAD_UPDATE,
                                new LoadTimeStats.LoadRecord(model.categoryModel.getPosition(),
                                        ((OnlineStickerObject) model.dataItem).id,
                                        3)));
                        // Returning false lets Glide go on to show the error placeholder.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String url, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUN_GIF_LOAD_UPDATE,
                                new LoadTimeStats.LoadRecord(model.categoryModel.getPosition(),
                                        ((OnlineStickerObject) model.dataItem).id,
                                        2)));
                        // Returning false lets Glide set the loaded drawable on the view.
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    protected void unbind() {
        // Cancels any pending load into this view so a recycled cell does not receive the old
        // sticker.
        Glide.clear(imageView);
    }
}
