/*
 * Shows the selected album's background on a view and prepares a blurred copy of it off the main
 * thread. onBind and each BG_ALBUM_BG_CHANGE event load the drawable, darken it, set it on the
 * view and queue a blur on a single-thread executor. The finished blur comes back through
 * view.post and is cached in blurredDrawable. getBackground returns that cache once it is ready,
 * and otherwise queues another blur and returns the plain drawable. The holder registers with
 * EventBus in onBind and unregisters in unbind.
 */
package com.bralerix.inputmethod.keyboard.ui.background;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.bralerix.background.BgAlbumManager;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.utils.BitmapUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumBackgroundHolder extends BaseViewHolder {
    /**
     * One worker thread, so queued blurs run one at a time in the order they were requested.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Drawable backgroundDrawable;
    /**
     * Null until a blur of the current backgroundDrawable has been stored on the view's thread,
     * and cleared each time a refresh is queued.
     */
    private BitmapDrawable blurredDrawable;

    /**
     * The cache is cleared first, so getBackground returns the plain drawable until the new blur
     * is stored.
     */
    private void refreshBackground(boolean isFromEvent) {
        blurredDrawable = null;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                createBlurredBackground();

                // This post is queued after the one that stores the blur, so BG_ALBUM_GENERATED
                // handlers run after blurredDrawable is set. The event is sent even when the blur
                // was skipped or failed.
                if (isFromEvent) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new FunEvent(FunEvent.EventType.BG_ALBUM_GENERATED));
                        }
                    });
                }
            }
        });
    }

    private void createBlurredBackground() {
        final Drawable source = backgroundDrawable;
        // The field is read once, so a background swapped in during the blur does not mix into
        // this run. An existing blur means there is nothing to do.
        if (blurredDrawable != null || source == null) {
            return;
        }

        // Only bitmap and nine-patch drawables are blurred; any other kind leaves blurredDrawable
        // null.
        if (!(source instanceof BitmapDrawable || source instanceof NinePatchDrawable)) {
            return;
        }


        // Before the first layout the view reports 0, so the keyboard's size is used instead.
        int bitmapWidth = view.getWidth();
        int bitmapHeight = view.getHeight();
        if (bitmapWidth == 0 || bitmapHeight == 0) {
            bitmapWidth = KeyboardViewHelper.getKeyboardWidth();
            bitmapHeight = KeyboardViewHelper.getKeyboardHeight();
        }

        // Blur a downscaled copy of the background
        int scaledBitmapWidth = (int) (bitmapWidth * 0.33333334F);
        // Each side is cut to a third: 1080 x 600 becomes 360 x 200. A side under 3 pixels gives
        // 0, createBitmap then throws, and the catch below leaves the blur unset.
        int scaledBitmapHeight = (int) (bitmapHeight * 0.33333334F);

        try {
            Bitmap blurSrc = Bitmap.createBitmap(scaledBitmapWidth, scaledBitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas blurCanvas = new Canvas(blurSrc);
            // A copy is drawn, so the view's own background keeps its bounds.
            Drawable copy = source.getConstantState().newDrawable(view.getResources());
            copy.setBounds(0, 0, blurCanvas.getWidth(), blurCanvas.getHeight());
            copy.draw(blurCanvas);

            Bitmap bitmap = BitmapUtils.blur(view.getContext(), blurSrc, 25f);
            final BitmapDrawable blurred = new BitmapDrawable(view.getResources(), bitmap);
            // Kept on the view's thread, and only while the background is still the one blurred:
            // a change meanwhile queued a blur of its own.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (source == backgroundDrawable) {
                        blurredDrawable = blurred;
                    }
                }
            });

            // The source is recycled only when blur returned a different bitmap, so the drawable
            // built above never wraps a recycled bitmap.
            if (bitmap != blurSrc) {
                blurSrc.recycle();
            }
        } catch (Exception e) {
            // On failure the background stays unblurred
        }

    }

    /**
     * Callers get the blur once it is ready. Otherwise a new blur is queued and the darkened plain
     * drawable is returned.
     */
    public Drawable getBackground() {
        if (blurredDrawable != null) {
            return blurredDrawable;
        } else {
            refreshBackground(false);
            return backgroundDrawable;
        }
    }

    @Override
    protected void onBind(Object o) {
        // The background is darkened before it is set on the view and before the blur is queued,
        // so the blur starts from the filtered drawable.
        backgroundDrawable = BgAlbumManager.getInstance().loadBackground(viewFinder.context());
        backgroundDrawable.setColorFilter(Color.parseColor("#33000000"), PorterDuff.Mode.DARKEN);
        view.setBackground(backgroundDrawable);

        refreshBackground(false);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unbind() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        // Runs on the main thread and ignores every other FunEvent type. Passing true makes the
        // refresh announce BG_ALBUM_GENERATED once it is done.
        if (event.type == FunEvent.EventType.BG_ALBUM_BG_CHANGE) {

            backgroundDrawable = BgAlbumManager.getInstance().loadBackground(viewFinder.context());
            backgroundDrawable.setColorFilter(Color.parseColor("#33000000"), PorterDuff.Mode.DARKEN);
            view.setBackground(backgroundDrawable);

            refreshBackground(true);
        }
    }

}
