/*
 * Binds a locally stored GIF entry into a media cell with Glide, with no spinner, no source label
 * and no load-stats events. The URL is chosen in the order gifUrl, mp4Url, then preViewUrl. After
 * a successful load, a gif_load trace event records the chosen size when it is positive.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.fun.item;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.model.keyboard.LocalGif;

public class LocalGifHolder extends MediaItemHolder<LocalGif> {

    protected void bindLocalGif(final LocalGif gif) {
        String url = null;
        int fileSize = 0;
        // A non-null but empty gifUrl still sets gifSize. If mp4Url is also missing, preViewUrl is
        // used while gifSize is kept.
        if (gif.gifUrl != null) {
            url = gif.gifUrl;
            fileSize = gif.gifSize;
        }
        if (TextUtils.isEmpty(url) && gif.mp4Url != null) {
            url = gif.mp4Url;
            fileSize = gif.mp4Size;
        }
        if (TextUtils.isEmpty(url)) {
            url = gif.preViewUrl;
        }
        final int finalFileSize = fileSize;
        // Without asGif, Glide may decode either a static image or an animated GIF, so the
        // listener is typed to GlideDrawable.
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(R.color.image_place_holder)
                .error(R.color.image_place_holder)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        // Failures are not reported. Returning false lets Glide show the error
                        // color.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        if (finalFileSize > 0) {
                            TraceLogger.logEventWithParams(imageView.getContext(), "keyboard_gif", "gif_load", "item", "size",
                                    String.valueOf(finalFileSize));
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    protected void bindMedia(LocalGif data) {
        bindLocalGif(data);
    }
}
