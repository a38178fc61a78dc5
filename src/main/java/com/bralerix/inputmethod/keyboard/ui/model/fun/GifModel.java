/*
 * Supplies GIF content to the fun panel: fetchCategories requests tags from the server and builds
 * a category list headed by a locally made recent tag, and fetchItems sends the recent key to the
 * local GIF cache and any other key to a remote GIF request. Every item model built here gets the
 * same click listener, which turns a clicked item into a LocalGif and hands it to GifCache.share
 * with analytics parameters. The latest tag and GIF requests are kept in mCall and mDataCall so
 * the cancel methods can abort them. The GifStats sender is shared by both fetch paths and records
 * category load time and per-request search outcomes.
 */
package com.bralerix.inputmethod.keyboard.ui.model.fun;

import android.os.SystemClock;
import android.view.View;

import com.android.inputmethod.latin.SubtypeSwitcher;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.IMEApplication;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.gif.GifCache;
import com.bralerix.inputmethod.keyboard.gif.GifShareCallback;
import com.bralerix.inputmethod.keyboard.ui.stats.GifStats;
import com.bralerix.inputmethod.keyboard.ui.stats.StatsBase;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.model.keyboard.gif.GifTag;
import com.bralerix.request.RequestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GifModel extends FunContentModel {

    /**
     * Created once in the constructor and used both by fetchCategories and by every Callback
     * instance.
     */
    private final GifStats mGifEventSender;

    @Override
    public StatsBase getEventSender()
    {
        return mGifEventSender;
    }

    GifModel() {
        mGifEventSender = new GifStats();
    }

    /**
     * Each fetch overwrites these fields, so the cancel methods only reach the most recently
     * started request.
     */
    private Call<ResultData<GifTag.GifTagList>> mCall;
    private Call<ResultData<Gif.GifList>> mDataCall;
    /**
     * Sent as the "from" analytics value by both click paths, for remote and for cached GIFs.
     */
    private final String mFrom = "gif_cg";

    /**
     * Shared by every item model from both fetch paths, it dispatches on the runtime type of the
     * item's data and ignores any other type.
     */
    private FunItemModel.OnItemClickListener mOnGifClickListener = new FunItemModel.OnItemClickListener() {

        private void onGifItemClick(final int index, final FunItemModel item) {
            Gif gif = (Gif) item.dataItem;
            // Both the GIF and the MP4 rendition must be present, and if either is missing the
            // click does nothing at all, with no report and no share.
            if (gif != null && gif.gif != null && gif.mp4 != null) {
                String language = SubtypeSwitcher.getInstance().getCurrentSubtype().getLanguage();

                // The share report is queued before sharing starts and does not depend on whether
                // the share later succeeds.
                RequestManager.getInstance().getApi().reportShare(gif.sourceId
                        , "com.facebook.orca",
                        language.toLowerCase(),
                        gif.index,
                        item.categoryModel.getKey(),
                        RequestManager.getSessionId()
                ).enqueue(RequestManager.getReportCallback());
                LocalGif localGif = new LocalGif();
                localGif.gifUrl = gif.gif.url;
                localGif.mp4Url = gif.mp4.url;
                // The source URL is set to the MP4 address, not the GIF address.
                localGif.gifSourceUrl = localGif.mp4Url;
                localGif.preViewUrl = gif.preview;
                localGif.gifSize = gif.gif.fileSize;
                localGif.mp4Size = gif.mp4.fileSize;

                Analytics.AnalyticsParams params = Analytics.newParams();
                params.put("from", mFrom);
                params.put("input", item.categoryModel.getKey());
                // Here "i" is the clicked position, while "input" and "tag" both carry the
                // category key.
                params.put("i", String.valueOf(index));
                params.put("tag", item.categoryModel.getKey());
                GifCache.share(IMEApplication.getInstance(), localGif, mShareCallback, params);
            }
        }

        // Cached items are already LocalGif objects, so no share report is sent and no conversion
        // is needed.
        private void onLocalGifItemClick(final int index, final FunItemModel item) {
            LocalGif localGif = (LocalGif) item.dataItem;
            if (localGif != null) {
                Analytics.AnalyticsParams params = Analytics.newParams();
                params.put("from", mFrom);
                params.put("input", item.categoryModel.getKey());
                params.put("i", String.valueOf(index));
                params.put("tag", item.categoryModel.getKey());
                GifCache.share(IMEApplication.getInstance(), localGif, mShareCallback, params);
            }
        }

        @Override
        public void onItemClick(View itemView, int index, FunItemModel item) {
            if (item.dataItem instanceof Gif) {
                onGifItemClick(index, item);
            } else if (item.dataItem instanceof LocalGif) {
                onLocalGifItemClick(index, item);
            }

        }

        @Override
        public boolean onItemLongClick(View itemView, int index, FunItemModel item) {
            return false;
        }
    };

    /**
     * Every callback body is empty, so the outcome of a share has no effect on this model.
     */
    private GifShareCallback mShareCallback = new GifShareCallback() {
        @Override
        public void onPreShare() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFailed() {

        }
    };

    /**
     * Unlike cancelFetchItems, this keeps the reference in mCall after cancelling it.
     */
    @Override
    public void cancelFetchCategories() {
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }
    }

    @Override
    public void cancelFetchItems() {
        if (mDataCall != null && !mDataCall.isCanceled()) {
            mDataCall.cancel();
        }
        mDataCall = null;
    }

    @Override
    public void fetchCategories(final OnFetchCategoriesFinishListener listener) {
        // With a null listener no request is made, so the error callbacks below always run with a
        // non-null listener.
        if (listener != null) {
            int sessionId = RequestManager.getSessionId();
            mCall = RequestManager.getInstance().getApi().fetchGifTags(sessionId, "WA");
            mCall.enqueue(new RequestManager.RequestCallback<ResultData<GifTag.GifTagList>>() {
                @Override
                public void success(Response<ResultData<GifTag.GifTagList>> response, ResultData<GifTag.GifTagList> data) {
                    // If the tag list arrives but is empty, the listener still gets a list holding
                    // only the recent tag, and only missing data is treated as an error.
                    if (data != null && data.data != null && data.data.tagList != null) {
                        ArrayList<FunCategoryModel> models = new ArrayList<>();
                        models.add(createRecentTag());

                        // Numbering starts at 1 because index 0 belongs to the recent tag, so tags
                        // "cat" and "dog" become recent at 0, CAT at 1 and DOG at 2, each keeping
                        // its original key.
                        int index = 1;
                        for (GifTag gifTag : data.data.tagList) {
                            FunCategoryModel tagModel = new FunCategoryModel(FunCategoryModel.PresentType.TEXT, index, gifTag.key, gifTag.key.toUpperCase(), getColumnCount());
                            models.add(tagModel);
                            ++index;
                        }

                        listener.onFetchCategoryFinish(models);
                        // The end time is recorded only when categories were delivered, never on
                        // any error path.
                        mGifEventSender.setEndTime(SystemClock.elapsedRealtime());
                    } else {
                        listener.onFetchCategoryError();
                    }
                }

                @Override
                public void unauthenticated(Response<ResultData<GifTag.GifTagList>> response) {
                    if (listener != null) {
                        listener.onFetchCategoryError();
                    }
                }

                @Override
                public void clientError(Response<ResultData<GifTag.GifTagList>> response, RequestManager.Error error, String errorBody) {
                    if (listener != null) {
                        listener.onFetchCategoryError();
                    }
                }

                @Override
                public void serverError(Response<ResultData<GifTag.GifTagList>> response, String errorBody) {
                    if (listener != null) {
                        listener.onFetchCategoryError();
                    }
                }

                @Override
                public void networkError(IOException e) {
                    if (listener != null) {
                        listener.onFetchCategoryError();
                    }
                }

                @Override
                public void unexpectedError(Throwable throwable) {
                    if (listener != null) {
                        listener.onFetchCategoryError();
                    }
                }
            });
        }
    }

    @Override
    public void fetchItems(FunCategoryModel model, OnItemFetchedListener listener) {
        // If either the model or the listener is null, nothing is fetched and no callback fires.
        if (model != null && listener != null) {
            if (isRecentModel(model)) {
                fetchRecentData(model, listener);
            } else {
                String language = SubtypeSwitcher.getInstance().getCurrentSubtype().getLanguage();
                // Every remote fetch asks for the first page with the fixed "base" argument and
                // the current subtype's language in lower case.
                mDataCall = RequestManager.getInstance().getApi().fetchGifs(model.getKey(),
                        language.toLowerCase(),
                        1,
                        "base",
                        RequestManager.getSessionId());
                // Each request gets its own Callback, which holds the category, the listener and
                // the start time.
                mDataCall.enqueue(new Callback(model, listener));
            }
        }
    }

    @Override
    public void fetchRecentData(FunCategoryModel model, OnItemFetchedListener listener) {
        if (model != null && listener != null) {
            List<FunItemModel> models = new ArrayList<>();

            List<LocalGif> localGifList = GifCache.getLocalGifs();
            if (localGifList != null) {
                for (LocalGif gif : localGifList) {
                    FunItemModel itemModel = new FunItemModel(model, gif, 6);
                    itemModel.setOnItemClickListener(mOnGifClickListener);
                    models.add(itemModel);
                }
            }

            // A null or empty cache is reported as an empty result, not as an error.
            if (models.size() == 0) {
                listener.onResultEmpty();
            } else {
                listener.onFetchFinish(models);
            }
        }
    }

    /**
     * The key "recent" is what isRecentModel matches, and only the shown label is localized and
     * upper-cased.
     */
    private FunCategoryModel createRecentTag() {
        String localizedRecent = IMEApplication.getInstance().getResources().getString(R.string.gif_recent).toUpperCase();
        return new FunCategoryModel(FunCategoryModel.PresentType.TEXT, 0, "recent", localizedRecent, getColumnCount());
    }

    /**
     * The column count is read from resources on every call and is not cached.
     */
    private int getColumnCount() {
        return IMEApplication.getInstance().getResources().getInteger(R.integer.fun_gif_column_count);
    }

    private boolean isRecentModel(FunCategoryModel model) {
        return "recent".equals(model.getKey());
    }

    /**
     * One instance per GIF request, reporting to the listener first and then to the stats sender
     * on every outcome.
     */
    class Callback extends RequestManager.RequestCallback<ResultData<Gif.GifList>> {
        private FunCategoryModel mFunCategoryModel;
        private long mStartTime;
        private OnItemFetchedListener mListener;


        public Callback(FunCategoryModel model, OnItemFetchedListener listener) {
            mFunCategoryModel = model;
            // Wall-clock start time, which reportSearchResult receives so it can measure the
            // request.
            mStartTime = System.currentTimeMillis();
            mListener = listener;
        }

        @Override
        public void success(Response<ResultData<Gif.GifList>> response, ResultData<Gif.GifList> data) {
            // An empty resource list counts as a fetch error, unlike the recent path, which
            // reports an empty result instead.
            if (data != null && data.data != null && data.data.resources != null
                    && data.data.resources.size() > 0) {
                List<FunItemModel> models = new ArrayList<>();
                for (Gif gif : data.data.resources) {
                    FunItemModel itemModel = new FunItemModel(mFunCategoryModel, gif, 5);
                    itemModel.setOnItemClickListener(mOnGifClickListener);
                    models.add(itemModel);
                }

                mListener.onFetchFinish(models);
                // The result-show event is sent only when items were actually delivered.
                mGifEventSender.reportResultShow(mFunCategoryModel.getKey());
            } else {
                mListener.onFetchError();
            }

            // This runs for both branches above, so an empty success is still reported with code 0
            // and no message.
            mGifEventSender.reportSearchResult(0, mFunCategoryModel.getKey(), mStartTime, null);
        }

        @Override
        public void unauthenticated(Response<ResultData<Gif.GifList>> response) {
            mListener.onFetchError();

            // The failure paths report different codes: the HTTP status for unauthenticated and
            // server errors, error.code for client errors, -1 for network failures and -2 for
            // unexpected errors.
            mGifEventSender.reportSearchResult(response.code(), mFunCategoryModel.getKey(), mStartTime, "unauthenticated");
        }

        @Override
        public void clientError(Response<ResultData<Gif.GifList>> response, RequestManager.Error error, String errorBody) {
            mListener.onFetchError();

            mGifEventSender.reportSearchResult(error.code, mFunCategoryModel.getKey(), mStartTime, errorBody);
        }

        @Override
        public void serverError(Response<ResultData<Gif.GifList>> response, String errorBody) {
            mListener.onFetchError();

            mGifEventSender.reportSearchResult(response.code(), mFunCategoryModel.getKey(), mStartTime, errorBody);
        }

        @Override
        public void networkError(IOException e) {
            mListener.onFetchError();

            mGifEventSender.reportSearchResult(-1, mFunCategoryModel.getKey(), mStartTime, e.getMessage());
        }

        @Override
        public void unexpectedError(Throwable throwable) {
            mListener.onFetchError();

            mGifEventSender.reportSearchResult(-2, mFunCategoryModel.getKey(), mStartTime, throwable.getMessage());
        }
    }
}
