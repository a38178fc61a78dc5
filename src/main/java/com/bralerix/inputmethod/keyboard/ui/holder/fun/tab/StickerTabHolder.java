/*
 * Shows a sticker category tab as an image loaded with Glide from the string in the model's
 * resource data. The sticker_loading drawable is shown while loading and on error, and unbind
 * clears that load.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.fun.tab;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunCategoryModel;

public class StickerTabHolder extends FunTabHolder {

    private ImageView imageView;

    @Override
    protected void bindTab(FunCategoryModel model) {
        Drawable defaultIcon = ContextCompat.getDrawable(viewHelper.getContext(), R.drawable.sticker_loading);
        imageView = viewHelper.createImageView();
        Glide.with(viewHelper.getContext())
                .load((String) model.getResData())
                .placeholder(defaultIcon)
                .error(defaultIcon)
                .into(imageView);
    }

    @Override
    protected void unbind() {
        // Clearing cancels any pending load, so a reused image view does not receive a late image.
        Glide.clear(imageView);
    }
}
