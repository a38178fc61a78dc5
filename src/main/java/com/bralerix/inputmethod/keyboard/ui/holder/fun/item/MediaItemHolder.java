package com.bralerix.inputmethod.keyboard.ui.holder.fun.item;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.widget.RatioFrameLayout;

/**
 * Base for media cells. It looks up the shared views and the position, then hands the typed item
 * to bindMedia.
 */
public abstract class MediaItemHolder<T> extends FunItemHolder {
    protected ProgressBar spinner;
    protected AppCompatImageView imageView;
    protected View sourceBackground;
    protected AppCompatTextView sourceView;

    private FunItemModel item;

    protected int getPosition() {
        return item.categoryModel.getPosition();
    }

    @Override
    protected void bind(FunItemModel model) {
        // Stored before bindMedia because getPosition reads it, including later from load
        // callbacks.
        item = model;

        RatioFrameLayout rootLayout = (RatioFrameLayout) viewHelper.getView();
        rootLayout.setRatio(1.6363636F);
        sourceBackground = viewHelper.findView(R.id.source_bg).getView();
        sourceView = (AppCompatTextView) viewHelper.findView(R.id.source).getView();
        spinner = (ProgressBar) viewHelper.findView(R.id.pw_spinner).getView();
        // All view fields are set before bindMedia, since subclasses use them at once.
        imageView = (AppCompatImageView) viewHelper.findView(R.id.image_view).getView();
        //noinspection unchecked
        bindMedia((T) item.dataItem);
    }

    protected abstract void bindMedia(T data);

    @Override
    protected void unbind() {
        // Cancels the image request so a recycled cell does not show a late result.
        Glide.clear(imageView);
    }
}
