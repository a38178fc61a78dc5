/*
 * Shows a GIF panel: it requests the tag list from the server, puts a local "recent" tag in front,
 * and hands that one list to both the tag indicator and the pager adapter, whose pages are
 * GifGridView grids. The tab to open is chosen from tagFilter, the key of the last selected tab,
 * falling back to the first server tag. onShow, onTabSelected and onHide share the ignoreTagChange
 * flag so that the tab change that follows a show is not logged as a switch. Picking a GIF reports
 * it and forwards it, with tagFilter-based analytics, to GifSender.
 */
package com.bralerix.inputmethod.keyboard.gif;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.analytics.KAnalytics;
import com.bralerix.analytics.KAnalytics.EventParams;
import com.bralerix.inputmethod.keyboard.OnlineView;
import com.bralerix.inputmethod.keyboard.session.InputSessionState;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.board.FunEmojiBoard;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.keyboard.views.GifGridView;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.model.keyboard.gif.GifTag;
import com.bralerix.request.RequestManager;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.tracking.EventTracker;
import com.bralerix.widget.viewpagerindicator.IndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.PageItem;
import com.bralerix.widget.viewpagerindicator.TagIndicatorAdapter;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class GifView extends OnlineView<GifTag> implements ErrorView.OnRetryListener, GifGridView.OnGifSelectedListener {
    /**
     * Sent as the "from" analytics value for every GIF sent from this view, and handed to each
     * page's grid.
     */
    private String source = "gif_cg";
    private Call<ResultData<GifTag.GifTagList>> tagRequest;
    /**
     * Key of the most recently selected tag, null until a tab is selected; it picks the starting
     * tab when tags arrive and is sent as both "input" and "tag" in send analytics.
     */
    private String tagFilter;
    /**
     * Set by onShow and cleared by the first onTabSelected after it or by onHide, so one tab
     * change per show skips the switch_tag log.
     */
    private boolean ignoreTagChange = false;
    /**
     * Grid column count, set in onShow before pages are built; it also divides the page width to
     * size each cell.
     */
    private int spanCount;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected IndicatorAdapter createIndicatorAdapter() {
        return new TagIndicatorAdapter();
    }

    @Override
    protected OnlineView.ContentPagerAdapter createViewPagerAdapter() {
        return new GifTagAdapter();
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_gif";
    }

    @Override
    protected void initPages() {
        // Tapping this container returns the keyboard to the emoji board's emoji tab; onShow hides
        // it again on every show.
        contentView = findViewById(R.id.emoji_search_shortcut_container);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FunEmojiBoard emojiBoard = (FunEmojiBoard) KeyboardViewHelper.getBoard(PanelType.BOARD_EMOJI);
                if (emojiBoard != null) {
                    emojiBoard.selectEmojiTab();

                    TraceLogger.log(getContext(), "keyboard_gif", "gif_search_back", "item");
                }
            }
        });
    }


    @Override
    protected void loadData() {
        showLoading();
        tagRequest = RequestManager.getInstance().getApi().fetchGifTags(RequestManager.getAppKey(), "WA");
        tagRequest.enqueue(new RequestManager.RequestCallback() {
            @Override
            public void success(Response response, Object data) {
                handleResult(response, (ResultData<GifTag.GifTagList>) data);
            }

            public void handleResult(Response response, ResultData<GifTag.GifTagList> data) {
                // Once hasLoaded is set, a late reply is ignored and cannot replace the tags
                // already shown.
                if (!hasLoaded) {
                    if (data != null && data.data != null && data.data.tagList != null) {
                        showContent();
                        GifTag recentTag = new GifTag();
                        recentTag.name = getResources().getString(R.string.gif_recent);
                        recentTag.key = "recent";
                        // The recent tag sits at index 0, so server tags start at 1; the position
                        // choice below relies on this.
                        data.data.tagList.add(0, recentTag);

                        ((TagIndicatorAdapter) getIndicatorAdapter()).setTags(data.data.tagList);

                        getViewPagerAdapter().setItems(data.data.tagList);
                        loadEndTime = SystemClock.elapsedRealtime();

                        // A currentPosition of -1 leaves the selection untouched and the indicator
                        // is not moved.
                        if (currentPosition != -1) {

                            // Size 1 means the server list was empty and only the recent tag
                            // remains, so it is the only choice.
                            if (data.data.tagList.size() == 1) {
                                currentPosition = 0;
                            } else if (!TextUtils.isEmpty(tagFilter)) {
                                // Linear search for tagFilter's key: with tags [recent, a, b] and
                                // tagFilter "b" the loop counts recent and a and stops at 2; with
                                // no match it counts all three and reaches 3, which the check
                                // below turns into 1.
                                currentPosition = 0;
                                for (GifTag item : data.data.tagList) {
                                    if (item != null && !TextUtils.isEmpty(item.key) && item.key.equals(tagFilter)) {
                                        break;
                                    } else {
                                        currentPosition += 1;
                                    }
                                }
                                if (currentPosition >= data.data.tagList.size()) {
                                    currentPosition = 1;
                                }
                            } else {
                                // With no filter yet, the first server tag opens rather than
                                // recent.
                                currentPosition = 1;
                            }
                            getIndicator().setCurrentItem(currentPosition);
                        }
                    } else if (!hasLoaded) {
                        // The response arrived but held no tag list.
                        showErrorMessage();
                    }
                }
            }

            @Override
            public void clientError(Response response, RequestManager.Error error, String errorBody) {
                // Every failure kind shows the retryable error, unless content is already shown.
                retryLoad();
            }

            @Override
            public void serverError(Response response, String errorBody) {
                retryLoad();
            }

            @Override
            public void networkError(IOException e) {
                retryLoad();
            }

            @Override
            public void unexpectedError(Throwable t) {
                retryLoad();
            }

            @Override
            public void unauthenticated(Response response) {
                retryLoad();
            }
        });
    }

    private void retryLoad() {
        if (!hasLoaded) {
            showRetryableError();
        }
    }

    @Override
    protected void onDetach() {
        // Cancels a tag request still in flight when the view is detached.
        if (tagRequest != null && !tagRequest.isCanceled()) {
            tagRequest.cancel();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        ignoreTagChange = true;

        // Portrait gets two columns and landscape three; pages built after this use the value.
        if (InputSessionState.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 2;
        } else {
            spanCount = 3;
        }
        TraceLogger.log(getContext(), "keyboard_gif", "show", "item");
        EventTracker.getInstance().logEvent("keyboard_gif_show", null, 2);

        getIndicator().setVisibility(VISIBLE);
        getIndicatorAdapter().setSelectedPosition(-1);
        contentView.setVisibility(GONE);

    }


    @Override
    public void onHide() {
        super.onHide();
        ignoreTagChange = false;
    }

    @Override
    public void onLocalGifSelected(LocalGif gif, int position, GifGridView.ItemHolder holder) {
        EventParams params = KAnalytics.newParams();
        params.put("from", source);
        params.put("input", tagFilter);
        params.put("i", String.valueOf(position));
        params.put("tag", tagFilter);
        GifSender.send(getContext(), gif, holder, params);
    }

    @Override
    public void onGifSelected(Gif gif, int position, String source, GifGridView.ItemHolder holder) {
        // Both renditions are required because their URLs and sizes are copied below; a GIF
        // missing either is dropped without any message.
        if (gif == null || gif.gif == null || gif.mp4 == null) {
            return;
        }
        final String packageName;
        // When hosted by MessageShareActivity the report names a fixed package instead of the
        // current editor's package.
        if (!(host instanceof MessageShareActivity)) {
            packageName = LatinIME.getInstance().getCurrentInputEditorInfo().packageName;
        } else {
            packageName = "com.facebook.orca";
        }
        String lang = SubtypeSwitcher.getInstance().getCurrentSubtype().getLanguage();
        // The source parameter shadows the field and goes only to this report; the analytics below
        // use the field through this.source.
        RequestManager.getInstance().getApi().reportGifSend(gif.sourceId, packageName, lang.toLowerCase(), gif.index, source, RequestManager.getAppKey())
                .enqueue(RequestManager.getDefaultCallback());
        LocalGif localGif = new LocalGif();
        localGif.gifUrl = gif.gif.url;
        localGif.mp4Url = gif.mp4.url;
        // The source URL is set to the MP4 URL, not the GIF one.
        localGif.gifSourceUrl = localGif.mp4Url;
        localGif.preViewUrl = gif.preview;
        localGif.gifSize = gif.gif.fileSize;
        localGif.mp4Size = gif.mp4.fileSize;
        EventParams params = KAnalytics.newParams();
        params.put("from", this.source);
        params.put("input", tagFilter);
        params.put("i", String.valueOf(position));
        params.put("tag", tagFilter);
        GifSender.send(getContext(), localGif, holder, params);
    }

    public class GifTagAdapter extends ContentPagerAdapter<GifTag> {
        @Override
        public Object instantiateItem(ViewGroup viewGroup, int pos) {
            GifTag gifTag = items.get(pos);
            // Each page is a grid bound to one tag key; the grid is both added to the pager
            // container and returned as the page object.
            GifGridView gifGridView = new GifGridView(host, gifTag.key, 1, source);
            gifGridView.setListener(GifView.this);
            gifGridView.setSpanCount(spanCount);
            // Integer division: for example, pageWidth 10 with spanCount 3 gives 3.
            gifGridView.setSide(pageWidth / spanCount);
            gifGridView.setTag(pos);
            gifGridView.setColor(labelColor);
            // Only the page at currentPosition loads when it is created; other pages are built
            // without loading.
            if (pos == currentPosition) {
                gifGridView.load();
            }
            viewGroup.addView(gifGridView);
            return gifGridView;
        }

    }

    @Override
    public void onTabSelected(PageItem tag, int pos, boolean byClick) {
        if (tag instanceof GifTag) {
            GifTag gifTag = (GifTag) tag;

            if (byClick) {
                EventParams params = KAnalytics.newParams();
                params.put("i", String.valueOf(pos));
                params.put("tag", gifTag.name);
                TraceLogger.log(getContext(), "keyboard_gif", "category", "item", params);
            }

            // Consumes the flag, so only the first change after onShow goes unlogged.
            if (ignoreTagChange) {
                ignoreTagChange = false;
            } else {
                TraceLogger.log(getContext(), getKAELayout(), "switch_tag", "item", "type", byClick ? "click" : "slide");
            }

            viewPager.setCurrentItem(pos);
            // Recorded after the pager moves, so later tag loads and send analytics use this tag's
            // key.
            tagFilter = gifTag.key;
        }
    }
}
