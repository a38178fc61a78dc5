/*
 * Lists background albums in a two-column grid with a close button, seeding it with the albums
 * BgAlbumManager already holds and then appending albums fetched from the server. createView
 * builds the view, fills the adapter and starts the request through loadAlbums. The response
 * callback adds only albums missing from the manager's list. onEnter registers on the EventBus and
 * onClose unregisters and cancels any pending request. Board events either redraw the grid cells
 * or repaint the board background.
 */
package com.bralerix.inputmethod.keyboard.ui.board;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.background.BgAlbumManager;
import com.bralerix.inputmethod.keyboard.ui.adapter.BgAlbumAdapter;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.board.base.BoardState;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.keyboard.ui.extra.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.view.emoji.content.KikaRecyclerView;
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

public class BoardBgAlbum extends BoardState {

    private BgAlbumAdapter albumAdapter;
    private Call<ResultData<BgAlbum.BgAlbumList>> albumCall;

    @Override
    public View createView(ViewGroup parent) {
        Context context = parent.getContext();
        View rootView = LayoutInflater.from(context).inflate(R.layout.board_bg_album, parent, false);
        // The board covers the keys at their height; the container only wraps its content.
        rootView.getLayoutParams().height = KeyboardViewHelper.getTopHeight();
        rootView.setBackground(KeyboardViewHelper.getInputBoard().getBackgroundDrawable());

        ImageButton backToKeyboard = (ImageButton) rootView.findViewById(R.id.back_to_keyboard);
        FunViewFactory.setButtonIconStates(parent.getContext(), backToKeyboard, R.drawable.ic_board_gallery_close, ContextCompat.getColor(parent.getContext(), R.color.whats_app_msg_color), ContextCompat.getColor(parent.getContext(), R.color.primary_color));
        backToKeyboard.setOnClickListener(backClickListener);

        KikaRecyclerView recyclerView = (KikaRecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(parent.getContext(), 2));
        // spanSize must match the two columns given to the GridLayoutManager above, so the
        // decoration spaces each row of two cells; the spacing is 8 dp converted to pixels.
        int spanSize = 2;
        int spacing = DisplayUtils.dpToPx(parent.getContext(), 8.0F);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanSize, spacing, true));

        // The manager's albums are copied into a new list, so the list handed to the adapter is
        // not the manager's own list object.
        List<BgAlbum> list = new ArrayList<>();
        list.addAll(BgAlbumManager.getInstance().getAlbums());
        albumAdapter = new BgAlbumAdapter(parent.getContext(), list);
        recyclerView.setAdapter(albumAdapter);
        // The request runs asynchronously; the grid shows only the local albums until the response
        // arrives.
        loadAlbums();
        return rootView;
    }

    @Override
    public void onEnter(Intent intent) {
        super.onEnter(intent);
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean isViewShown() {
        return rootView.isShown();
    }

    @Override
    public void onActivate() {

    }

    @Override
    public void onClose() {
        // albumCall is null when createView never ran, since only loadAlbums assigns it.
        if (albumCall != null) {
            albumCall.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shared by the close button; it asks KeyboardViewHelper to close the BOARD_BG_ALBUM panel,
     * which is this board's own type.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardViewHelper.closeBoard(PanelType.BOARD_BG_ALBUM);
        }
    };

    private void loadAlbums() {
        albumCall = RequestManager.getInstance().getApiService().getBgAlbums();
        albumCall.enqueue(new RequestManager.RequestCallback<ResultData<BgAlbum.BgAlbumList>>() {
            @Override
            public void success(Response<ResultData<BgAlbum.BgAlbumList>> response, ResultData<BgAlbum.BgAlbumList> data) {
                // A response missing any level of the nesting leaves the grid unchanged.
                if (data == null || data.data == null || data.data.bgAlbumList == null) {
                    return;
                }
                List<BgAlbum> albums = data.data.bgAlbumList;

                // only append albums that are not already in the local list
                List<BgAlbum> currentList = BgAlbumManager.getInstance().getAlbums();
                List<BgAlbum> tempList = new ArrayList<>();
                for (BgAlbum album : albums) {
                    if (!currentList.contains(album)) {
                        tempList.add(album);
                    }
                }

                // Called even when tempList is empty.
                albumAdapter.addAlbums(tempList);
            }

            @Override
            public void onError() {
                // Both failure paths only defer to RequestCallback's default handling, and the
                // grid keeps its local albums.
                super.onError();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FunEvent event) {
        if (event.type == FunEvent.EventType.BG_ALBUM_BG_CHANGE) {
            // Rebinds every cell against the changed background without changing the list itself.
            albumAdapter.notifyDataSetChanged();
        } else if (event.type == FunEvent.EventType.BG_ALBUM_GENERATED) {
            rootView.setBackground(KeyboardViewHelper.getInputBoard().getBackgroundDrawable());
        }
    }
}
