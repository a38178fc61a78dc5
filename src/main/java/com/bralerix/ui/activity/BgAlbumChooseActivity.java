/*
 * Lets the user pick a keyboard background album from a two-column grid and try the keyboard in an
 * inline text field. Albums held by BgAlbumManager show at once, then a network request appends
 * the ones not known locally. A floating button opens and closes the try field, and
 * tryKeyboardShown records which state it is in. A local keyboard-hidden broadcast collapses the
 * field, and a background-change event reopens it. Done and back both log the album and start
 * NavigationActivity, passing on any silent-push extras, then finish.
 */
package com.bralerix.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.background.BgAlbumManager;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.holder.ViewBinder;
import com.bralerix.inputmethod.keyboard.ui.background.album.AlbumCoverHolder;
import com.bralerix.inputmethod.keyboard.ui.background.album.AlbumDownloadHolder;
import com.bralerix.inputmethod.keyboard.ui.background.album.AlbumSelectHolder;
import com.bralerix.inputmethod.keyboard.ui.view.emoji.content.KikaRecyclerView;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.manager.PremiumManager;
import com.bralerix.model.app.BgAlbum;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.utils.DisplayUtils;
import com.bralerix.widget.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class BgAlbumChooseActivity extends BaseActivity implements View.OnClickListener {

    private FloatingActionButton fab;
    private EditText inputField;
    private KikaRecyclerView recyclerView;
    private BgAlbumAdapter adapter;
    private Call<ResultData<BgAlbum.BgAlbumList>> albumCall;
    /**
     * The button's bottom margin from the layout, read once in onCreate and restored whenever the
     * field collapses.
     */
    private int bottomMargin;
    private KeyboardHiddenReceiver keyboardHiddenReceiver;
    /**
     * showTryKeyboard and hideTryKeyboard act only when this flag actually changes, so repeated
     * calls do nothing.
     */
    private boolean tryKeyboardShown = false;
    /**
     * Kept so completeSetup can copy the silent-push extras from the launching intent.
     */
    private Intent launchIntent;

    public static Intent createIntent(Activity activity) {
        return new Intent(activity, BgAlbumChooseActivity.class);
    }

    @Override
    public String getScreenName() {
        return "BgAlbumChooseActivity";
    }

    @Override
    public void onBackPressed() {
        completeSetup();
    }

    @Override
    public void onClick(View v) {
        // While the field is closed, PremiumManager may show its dialog in place of opening the
        // field.
        if (v.getId() == R.id.fab) {
            if (!tryKeyboardShown) {
                if (PremiumManager.getInstance().shouldShowDialog(this)) {
                    PremiumManager.getInstance().showDialog(this);
                } else {
                    showTryKeyboard();
                }
            } else {
                hideTryKeyboard();
            }
        } else if (v.getId() == R.id.tv_done) {
            completeSetup();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_theme);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        inputField = (EditText) findViewById(R.id.input);
        recyclerView = (KikaRecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        int spacing = DisplayUtils.dpToPx(this, 8);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, true));
        fab.setOnClickListener(this);
        fab.setImageResource(R.drawable.ic_show_try_keyboard);
        // Margins are read and changed only when the button sits in a CoordinatorLayout; otherwise
        // bottomMargin stays 0 and every margin step is skipped.
        if (fab.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            bottomMargin = params.bottomMargin;
        }
        inputField.setHint(getResources().getString(R.string.text_try_keyboard, getString(R.string.english_ime_name_short)));
        // Created once here, registered in onStart and unregistered in onStop, so it only hears
        // broadcasts while the screen is visible.
        keyboardHiddenReceiver = new KeyboardHiddenReceiver();
        launchIntent = getIntent();
        loadAlbums();
        TraceLogger.logClick(this, "theme_choose",
                "show", "show");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_done, menu);
        MenuItem doneItem = menu.findItem(R.id.done);
        // The Done item uses an action view, so the click listener goes on its tv_done child
        // rather than through onOptionsItemSelected.
        if (doneItem != null) {
            View actionView = doneItem.getActionView();
            View doneView = actionView.findViewById(R.id.tv_done);
            doneView.setOnClickListener(this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an album request that is still in flight when the screen is destroyed.
        if (albumCall != null) {
            albumCall.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        // Redraws every cell because the selection may have moved, then opens the try field so the
        // new background can be tested.
        if (event.type == FunEvent.EventType.BG_ALBUM_BG_CHANGE) {
            adapter.notifyDataSetChanged();
            showTryKeyboard();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordara.keyboard.theme.realmadridcf.KEYBOARD_HIDDEN");
        // Broadcast and EventBus registration are paired with onStop, so events arrive only
        // between start and stop.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(keyboardHiddenReceiver, intentFilter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(keyboardHiddenReceiver);
        EventBus.getDefault().unregister(this);
    }

    private void loadAlbums() {
        // A new list is built so later adapter additions go into it, not into the list getAlbums
        // returned.
        List<BgAlbum> albums = new ArrayList<>();
        albums.addAll(BgAlbumManager.getInstance().getAlbums());
        for (BgAlbum album : albums) {
            album.from = "bg_setup";
        }
        adapter = new BgAlbumAdapter(this, albums);
        recyclerView.setAdapter(adapter);
        // Local albums are already on screen; the request can only append to them.
        requestAlbums();
    }

    private void requestAlbums() {
        albumCall = RequestManager.getInstance().getApi().fetchBgAlbums();
        albumCall.enqueue(new RequestManager.RequestCallback() {

            /**
             * Adds the loaded albums that are not yet known locally
             */
            public void onAlbumsLoaded(Response<ResultData<BgAlbum.BgAlbumList>> response,
                ResultData<BgAlbum.BgAlbumList> result) {
                // A null result, data or list leaves the grid unchanged.
                if (result != null && result.data != null && result.data.bgAlbumList != null) {
                    List<BgAlbum> currentAlbums = result.data.bgAlbumList;
                    List<BgAlbum> localAlbums = BgAlbumManager.getInstance().getAlbums();
                    List<BgAlbum> updateAlbums = new ArrayList<>();
                    for (BgAlbum album : currentAlbums) {
                        // Membership uses BgAlbum's equals. Example: with A and B held locally and
                        // B and C from the server, only C is tagged and appended.
                        if (!localAlbums.contains(album)) {
                            album.from = "bg_setup";
                            updateAlbums.add(album);
                        }
                    }
                    adapter.addItems(updateAlbums);
                }
            }

            @Override
            public void onError() {
                super.onError();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void success(Response response, Object data) {
                // The callback's untyped data is cast to the album result type before handling.
                onAlbumsLoaded(response, (ResultData<BgAlbum.BgAlbumList>) data);
            }
        });

    }

    /**
     * Opening raises the button by the field's minimum height, gives the field 8 dp elevation,
     * focuses it and toggles the soft input. Example: a 16 px margin and a 48 px minimum height
     * give a bottom margin of 64 px.
     */
    private void showTryKeyboard() {
        if (!tryKeyboardShown) {
            tryKeyboardShown = true;
            fab.setImageResource(R.drawable.ic_hide_try_keyboard);
            inputField.setVisibility(View.VISIBLE);
            inputField.requestFocus();
            if (fab.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin,
                        bottomMargin + inputField.getMinimumHeight());
            }
            ViewCompat.setElevation(inputField, DisplayUtils.dpToPx(getApplicationContext(), 8));
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the current soft-input state; hideTryKeyboard calls it again
            // to flip it back.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void hideTryKeyboard() {
        if (tryKeyboardShown) {
            collapseTryKeyboard();
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Resets the flag, icon, margin and field visibility but leaves the soft input alone; the
     * hidden-keyboard receiver uses only this step.
     */
    private void collapseTryKeyboard() {
        tryKeyboardShown = false;
        fab.setImageResource(R.drawable.ic_show_try_keyboard);
        if (fab.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
        }
        inputField.setVisibility(View.GONE);
    }

    private void completeSetup() {
        // Logs the current album name with the done click before leaving.
        Analytics.AnalyticsParams params = Analytics.newParams();
        params.put("theme_name", BgAlbumManager.getInstance().getCurrentAlbumName());
        TraceLogger.logClickEvent(this, "theme_choose", "done", "click", params);
        hideTryKeyboard();
        Intent intent = NavigationActivity.createIntent(this, "setup");
        // Silent-push extras are passed on only when the launch intent set from_silent_push; count
        // and text are copied as strings, or null if absent.
        if (launchIntent != null && launchIntent.getBooleanExtra("from_silent_push", false)) {
            intent.putExtra("from_silent_push", true);
            intent.putExtra("from_silent_push_count", launchIntent.getStringExtra("from_silent_push_count"));
            intent.putExtra("from_silent_push_text", launchIntent.getStringExtra("from_silent_push_text"));
        }
        startActivity(intent);
        // Finishing removes this screen, so going back from NavigationActivity does not return
        // here.
        finish();
    }


    private class KeyboardHiddenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            collapseTryKeyboard();
        }
    }


    /**
     * Each cell inflates one item layout and attaches cover, selection and download holders to it;
     * rows come from the list passed in.
     */
    public class BgAlbumAdapter extends KikaRecyclerView.ItemAdapter<BgAlbum> {
        private final Context context;

        public BgAlbumAdapter(Context context, List<BgAlbum> bgAlbumList) {
            this.context = context;
            this.dataList = bgAlbumList;
        }

        @Override
        protected ViewBinder onCreateBinder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_bg_album, parent, false);
            return new ViewBinder(rootView)
                    .attach(new AlbumCoverHolder())
                    .attach(new AlbumSelectHolder())
                    .attach(new AlbumDownloadHolder());
        }
    }
}
