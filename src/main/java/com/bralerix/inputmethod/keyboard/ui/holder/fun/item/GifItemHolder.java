/*
 * Binds a remote GIF into a media cell. It shows the spinner and the source label, picks a URL in
 * the order tinyGif, full gif, then preview, and loads it with Glide as a GIF. Load progress goes
 * out as FUN_GIF_LOAD_UPDATE events carrying the category position and the GIF id: 1 before the
 * request, 3 on failure and 2 on success. After a successful load, a gif_load trace event records
 * the file size when it is positive.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.fun.item;

import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.stats.LoadTimeStats;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.model.keyboard.gif.Gif;

import org.greenrobot.eventbus.EventBus;

public class GifItemHolder extends MediaItemHolder<Gif> {

    protected void bindGif(final Gif gif) {
        spinner.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(gif.source)) {
            // The source label is shown only when a source is present.
            sourceBackground.setVisibility(View.VISIBLE);
            sourceView.setText(gif.source);
        } else {
            sourceBackground.setVisibility(View.GONE);
            // The text is cleared as well, so a reused cell does not keep the previous item's
            // source.
            sourceView.setText("");
        }
        // Example: if tinyGif is null and the full gif has a URL with size 2048, that URL and 2048
        // are used. If tinyGif has an empty URL and gif is null, the preview URL is used but
        // fileSize keeps tinyGif's size.
        String url = null;
        int fileSize = 0;
        if (gif.tinyGif != null) {
            url = gif.tinyGif.url;
            fileSize = gif.tinyGif.fileSize;
        }
        if (TextUtils.isEmpty(url) && gif.gif != null) {
            url = gif.gif.url;
            fileSize = gif.gif.fileSize;
        }
        if (TextUtils.isEmpty(url)) {
            url = gif.preview;
        }
        EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUN_GIF_LOAD_UPDATE,
                new LoadTimeStats.LoadRecord(getPosition(), gif.id, 1)));
        // Final copy so the listener can capture it.
        final int finalFileSize = fileSize;
        Glide.with(imageView.getContext())
                .load(url)
                .asGif()
                .placeholder(R.color.transparent)
                .error(R.color.image_place_holder)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .listener(new RequestListener<String, GifDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GifDrawable> target,
                                               boolean isFirstResource) {
                        EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUN_GIF_LOAD_UPDATE,
                                new LoadTimeStats.LoadRecord(getPosition(), gif.id, 3)));
                        // Both outcomes hide the spinner. Returning false leaves setting the image
                        // or the error color to Glide.
                        spinner.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        EventBus.getDefault().post(new FunEvent(FunEvent.EventType.FUN_GIF_LOAD_UPDATE,
                                new LoadTimeStats.LoadRecord(getPosition(), gif.id, 2)));
                        spinner.setVisibility(View.GONE);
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
    protected void bindMedia(Gif data) {
        bindGif(data);
    }
}
