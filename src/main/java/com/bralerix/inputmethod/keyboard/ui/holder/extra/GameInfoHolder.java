/*
 * Shows a swipeable list of game entries in a pager with left and right arrow buttons and a
 * progress spinner. bindModel looks up the views, starts loadGameInfo and subscribes to the event
 * bus. The network result goes through showGameInfo, which builds a new adapter and jumps to the
 * entry the data marks as current. When the request fails or returns no list, the bundled JSON
 * asset takes the same path. selectedPage tracks the visible page and currentIndex the data's
 * current entry, and the loading flag blocks arrow clicks and refreshes until showGameInfo
 * finishes. unbind cancels the pending request and unsubscribes.
 */
package com.bralerix.inputmethod.keyboard.ui.holder.extra;

import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import com.bluelinelabs.logansquare.LoganSquare;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.ui.adapter.GameInfoPagerAdapter;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.model.ExtraModel;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.model.app.GameInfo;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class GameInfoHolder extends ExtraHolderBase implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private View leftButton, rightButton;
    private GameInfoPagerAdapter pagerAdapter;
    private ProgressBar progressBar;
    private int currentIndex;
    private int selectedPage;
    private Call<ResultData<GameInfo.GameInfoList>> gameInfoCall;
    private boolean loading;
    /**
     * Maps team name strings to logo drawables. A lookup hits only when the name matches a key
     * exactly, accents and abbreviations included. The map is static, so it is filled once and
     * shared by every holder.
     */
    public static Map<String, Integer> teamLogos = new ArrayMap<>();

    static {
        teamLogos.put("Alavés", R.drawable.ic_logo_alaves);
        teamLogos.put("At. Madrid", R.drawable.ic_logo_atmadrid);
        teamLogos.put("Athletic Club", R.drawable.ic_logo_athletic);
        teamLogos.put("Bayern Munich", R.drawable.ic_logo_bayern);
        teamLogos.put("Betis", R.drawable.ic_logo_betis);
        teamLogos.put("Celta", R.drawable.ic_logo_celta);
        teamLogos.put("Chelsea", R.drawable.ic_logo_chelsea);
        teamLogos.put("Deportivo", R.drawable.ic_logo_deportivo);
        teamLogos.put("Eibar", R.drawable.ic_logo_eibar);
        teamLogos.put("Espanyol", R.drawable.ic_logo_espanyol);
        teamLogos.put("FC Barcelona", R.drawable.ic_logo_barcelona);
        teamLogos.put("Getafe", R.drawable.ic_logo_getafe);
        teamLogos.put("Juventus", R.drawable.ic_logo_juventus);
        teamLogos.put("Las Palmas", R.drawable.ic_logo_palmas);
        teamLogos.put("Leganés", R.drawable.ic_logo_leganes);
        teamLogos.put("Levante", R.drawable.ic_logo_levante);
        teamLogos.put("Liverpool", R.drawable.ic_logo_liverpool);
        teamLogos.put("Málaga", R.drawable.ic_logo_malaga);
        teamLogos.put("Man. United", R.drawable.ic_logo_manunited);
        teamLogos.put("Manchester City", R.drawable.ic_logo_manchestercity);
        teamLogos.put("Olympiacos", R.drawable.ic_logo_olympiacos);
        teamLogos.put("PSG", R.drawable.ic_logo_psg);
        teamLogos.put("R. Sociedad", R.drawable.ic_logo_sociedad);
        teamLogos.put("Real Madrid", R.drawable.ic_logo_realmadrid);
        teamLogos.put("Roma", R.drawable.ic_logo_roma);
        teamLogos.put("Sevilla", R.drawable.ic_logo_sevilla);
        teamLogos.put("Sporting CP", R.drawable.ic_logo_sportingcp);
        teamLogos.put("Tottenham", R.drawable.ic_logo_tottenham);
        teamLogos.put("Valencia", R.drawable.ic_logo_valencia);
        teamLogos.put("Villarreal", R.drawable.ic_logo_villarreal);
    }

    /**
     * Sets loading before the request so arrow clicks and refresh events are ignored until
     * showGameInfo clears it. The call is kept in gameInfoCall so unbind can cancel it.
     */
    private void loadGameInfo() {
        loading = true;
        showProgress();
        gameInfoCall = RequestManager.getInstance().getApi().getGameInfo();
        // Error and failure both fall back to the bundled asset after the base callback runs, and
        // success goes through handleResult.
        gameInfoCall.enqueue(new RequestManager.RequestCallback() {
            @Override
            public void onError() {
                super.onError();
                loadFallbackInfo();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                loadFallbackInfo();
            }

            public void handleResult(Response<ResultData<GameInfo.GameInfoList>> response, ResultData<GameInfo.GameInfoList> data) {
                // A missing response body, payload or list all count as no data, so the asset is
                // shown instead of an empty pager.
                if (data == null || data.data == null || data.data.list == null) {
                    loadFallbackInfo();
                } else {
                    showGameInfo(data.data);
                }
            }

            @Override
            public void success(Response response, Object result) {
                handleResult(response, (ResultData) result);
            }
        });
    }

    /**
     * currentIndex and selectedPage both start at the data's current index, so a refresh event
     * right after loading reloads instead of scrolling back.
     */
    private void showGameInfo(GameInfo.GameInfoList gameInfoList) {
        hideProgress();
        currentIndex = gameInfoList.current;
        selectedPage = gameInfoList.current;
        // Removing before adding keeps the holder registered only once on the pager, even when a
        // refresh calls this method again.
        viewPager.removeOnPageChangeListener(this);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new GameInfoPagerAdapter(viewHelper.getContext(), gameInfoList.list);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectedPage);
        loading = false;
    }

    private void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the list from the asset default_game_info.json with LoganSquare and shows it through
     * the same path as network data. On an IOException only the spinner is hidden. The stream is
     * closed in finally whether parsing succeeds or not.
     */
    private void loadFallbackInfo() {
        hideProgress();
        AssetManager assetManager = viewHelper.getContext().getAssets();
        InputStream is = null;
        try {
            is = assetManager.open("default_game_info.json");
            GameInfo.GameInfoList gameInfoList = LoganSquare.parse(is, GameInfo.GameInfoList.class);
            showGameInfo(gameInfoList);
        } catch (IOException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.INVISIBLE);
        } finally {
            IoUtils.close(is);
        }
    }

    @Override
    protected void unbind() {
        super.unbind();
        // Cancelling keeps the callback from touching views after this holder is unbound. The
        // subscription made in bindModel is released here too.
        if (gameInfoCall != null) {
            gameInfoCall.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void bindModel(ExtraModel model) {
        viewPager = viewHelper.findView(R.id.view_pager).asViewPager();
        leftButton = viewHelper.findView(R.id.left).asView();
        rightButton = viewHelper.findView(R.id.right).asView();
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        progressBar = viewHelper.findView(R.id.progress_bar).asProgressBar();
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(viewHelper.getContext(), R.color.primary_color),
                PorterDuff.Mode.SRC_IN);
        loadGameInfo();
        // EventBus rejects a second registration of the same subscriber, so unbind must run before
        // this holder is bound again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // Updates the arrow buttons for the given page and logs it.
    @Override
    public void onPageSelected(int position) {
        selectedPage = position;
        // With 5 pages, position 0 disables only the left arrow and position 4 disables only the
        // right arrow. Positions 1 to 3 enable both.
        if (selectedPage == 0) {
            leftButton.setEnabled(false);
            rightButton.setEnabled(true);
        } else if (selectedPage == pagerAdapter.getCount() -1) {
            rightButton.setEnabled(false);
            leftButton.setEnabled(true);
        } else {
            leftButton.setEnabled(true);
            rightButton.setEnabled(true);
        }
        Analytics.AnalyticsParams params = Analytics.newParams();
        params.put("page", String.valueOf(position));
        // is_current records whether the shown page is the entry the data marked as current; for
        // example, position 3 with currentIndex 3 logs true.
        params.put("is_current", String.valueOf(position == currentIndex));
        TraceLogger.logEventWithCategory(viewHelper.getContext(), "keyboard_game_info", "page_select", "item", params);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                if (pagerAdapter != null && !loading) {
                    // Stepping selectedPage and then moving the pager keeps the two in step. The
                    // bounds checks stop at the first and last pages, and nothing happens before
                    // an adapter exists or while loading.
                    if (selectedPage > 0) {
                        --selectedPage;
                        viewPager.setCurrentItem(selectedPage);
                    }
                }
                break;
            case R.id.right:
                if (pagerAdapter != null && !loading) {
                    if (selectedPage < pagerAdapter.getCount() - 1) {
                        ++selectedPage;
                        viewPager.setCurrentItem(selectedPage);
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        if (event.type == FunEvent.EventType.BG_GAME_REFRESH) {
            // A refresh first scrolls back to the current entry if the user has paged away. Only
            // when already on it and not loading does it hide the pager and fetch the list again.
            // So a refresh on page 5 with currentIndex 2 animates to page 2, and a second refresh
            // reloads.
            if (currentIndex != selectedPage) {
                viewPager.setCurrentItem(currentIndex, true);
            } else if (!loading) {
                viewPager.setVisibility(View.INVISIBLE);
                loadGameInfo();
            }
        }
    }
}
