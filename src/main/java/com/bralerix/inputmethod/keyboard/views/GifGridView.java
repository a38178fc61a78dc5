/*
 * Loads one tag's GIFs into a two-column grid held by SearchBaseView. load attaches the adapter,
 * shows the loading state and calls loadData, which either reads the local cache for the "recent"
 * key or enqueues a single server request. A non-empty reply fills the item list through setItems;
 * an empty reply or any failure shows the error view with retry. The items are either Gif or
 * LocalGif objects, and binding and tapping branch on that type. Scrolling pauses and resumes
 * image loads, and release cancels any request still pending.
 */
package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.SubtypeSwitcher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.SearchBaseView;
import com.bralerix.inputmethod.keyboard.gif.GifCache;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.request.RequestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One GIF tag page: a grid of the tag's GIFs from the server, or of the cached GIFs for the
 * "recent" tag. A tap hands the GIF to the listener.
 */
public class GifGridView extends SearchBaseView implements ScrollListener {

    public interface OnGifSelectedListener {
        void onGifSelected(Gif gif, int position, String source, ItemHolder holder);

        void onLocalGifSelected(LocalGif gif, int position, ItemHolder holder);
    }

    /**
     * The views of one grid cell; the holder is passed to the listener so it can show progress on
     * the tapped cell.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final View spinner;
        final View sourceBackground;
        final TextView sourceView;

        ItemHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            spinner = itemView.findViewById(R.id.pw_spinner);
            sourceBackground = itemView.findViewById(R.id.source_bg);
            sourceView = (TextView) itemView.findViewById(R.id.source);
        }

        /** Shows the spinner while the GIF is being sent. */
        public void setSending(boolean sending) {
            spinner.setVisibility(sending ? View.VISIBLE : View.GONE);
        }
    }

    private String key;
    private int page;
    private String source;
    private OnGifSelectedListener listener;
    private int side;
    /**
     * The request in flight, or null; while it is set, loadData returns early, so repeated loads
     * never start two requests.
     */
    private Call<ResultData<Gif.GifList>> call;
    /**
     * Each setItems replaces the whole list, so it holds either server Gifs or cached LocalGifs
     * from one load.
     */
    private final List<Object> items = new ArrayList<>();

    public GifGridView(Context context, String key, int page, String source) {
        super(context);
        this.key = key;
        this.page = page;
        this.source = source;
        setOnScrollListener(this);
    }

    private class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.keyboard_gif_item, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final ItemHolder holder = (ItemHolder) viewHolder;
            final Object item = items.get(position);
            // Sets the height only when positive; a value set after cells were bound takes effect
            // as they are bound again.
            if (side > 0) {
                holder.itemView.getLayoutParams().height = side;
            }
            String url;
            if (item instanceof Gif) {
                Gif gif = (Gif) item;
                // Prefers the tiny rendition's url, then the full GIF's url, then the preview; a
                // Gif with neither tinyGif nor gif loads its preview.
                url = gif.tinyGif != null && !TextUtils.isEmpty(gif.tinyGif.url) ? gif.tinyGif.url
                        : gif.gif != null ? gif.gif.url : gif.preview;
                // The source badge shows only for server GIFs that name a source.
                holder.sourceBackground.setVisibility(TextUtils.isEmpty(gif.source) ? View.GONE : View.VISIBLE);
                holder.sourceView.setText(gif.source);
            } else {
                url = ((LocalGif) item).gifUrl;
                holder.sourceBackground.setVisibility(View.GONE);
            }
            // A recycled holder may still show a spinner from an earlier send, so it is reset on
            // every bind.
            holder.setSending(false);
            // Loads the url as an animated GIF, caching the source data on disk, with a
            // placeholder colour while loading and on failure.
            Glide.with(getContext()).load(url).asGif()
                    .placeholder(R.color.image_place_holder)
                    .error(R.color.image_place_holder)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.imageView);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after binding still gets the
                    // tap.
                    if (listener == null) {
                        return;
                    }
                    if (item instanceof Gif) {
                        listener.onGifSelected((Gif) item, position, source, holder);
                    } else {
                        listener.onLocalGifSelected((LocalGif) item, position, holder);
                    }
                }
            });
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Clears the cell's pending load, so a recycled cell does not receive an image meant
            // for its earlier item.
            Glide.clear(((ItemHolder) holder).imageView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        return new GifAdapter();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // Two columns unless setSpanCount changes them.
        return new GridLayoutManager(context, 2);
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_gif";
    }

    public void setListener(OnGifSelectedListener listener) {
        this.listener = listener;
    }

    public void setSpanCount(int spanCount) {
        // Zero or negative counts are ignored and the current count stays.
        if (spanCount > 0) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
        }
    }

    /** Height of a cell in px; 0 keeps the cell's own ratio. */
    public void setSide(int side) {
        this.side = side;
    }

    public void load() {
        ensureAdapterAttached();
        showLoading();
        loadData();
    }

    private void setItems(List<?> list) {
        // Replaces the items rather than appending, so the grid always shows exactly the latest
        // result.
        items.clear();
        items.addAll(list);
        getAdapter().notifyDataSetChanged();
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        // With scrollToLast set, the grid jumps to the end after it is filled.
        if (scrollToLast) {
            scrollToBottom();
        }
    }

    @Override
    protected void loadData() {
        // The recent tag never touches the network; an empty cache shows the empty message with no
        // retry.
        if ("recent".equals(key)) {
            List<LocalGif> localGifs = GifCache.getLocalGifs();
            if (localGifs.isEmpty()) {
                hideLoading();
                recyclerView.setVisibility(View.GONE);
                errorView.showEmpty();
            } else {
                setItems(localGifs);
            }
            return;
        }
        if (call != null) {
            return;
        }
        // The time from here to a successful response goes into eventParams as SessionTime.
        loadStartTime = SystemClock.elapsedRealtime();
        // The current subtype's language, lower-cased, is sent with the key and page given to the
        // constructor.
        String language = SubtypeSwitcher.getInstance().getCurrentSubtype().getLanguage();
        call = RequestManager.getInstance().getApi().fetchGifs(key, language.toLowerCase(), page,
                "base", RequestManager.getSessionId());
        call.enqueue(new RequestManager.RequestCallback<ResultData<Gif.GifList>>() {
            @Override
            public void success(Response<ResultData<Gif.GifList>> response, ResultData<Gif.GifList> data) {
                // Cleared first, so that a retry or a later load can start a new request.
                call = null;
                // A reply without resources, or with an empty list, counts as a failure and offers
                // retry.
                if (data != null && data.data != null && data.data.resources != null
                        && !data.data.resources.isEmpty()) {
                    eventParams = Analytics.newParams();
                    eventParams.put("tag", key);
                    eventParams.put("SessionTime", String.valueOf(SystemClock.elapsedRealtime() - loadStartTime));
                    setItems(data.data.resources);
                } else {
                    showErrorWithRetry();
                }
            }

            @Override
            public void onError() {
                // networkError and unexpectedError both come here, so every failure ends the same
                // way.
                call = null;
                showErrorWithRetry();
            }

            @Override
            public void networkError(IOException e) {
                onError();
            }

            @Override
            public void unexpectedError(Throwable t) {
                onError();
            }
        });
    }

    @Override
    public void release() {
        // Cancels the pending request and clears call before the base release runs.
        if (call != null) {
            call.cancel();
            call = null;
        }
        super.release();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Loading stops while the list flies and resumes once it rests or is dragged.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            Glide.with(getContext()).pauseRequests();
        } else {
            Glide.with(getContext()).resumeRequests();
        }
    }
}
