/*
 * Lists background albums in a keyboard recycler view. Each row is inflated from one layout and
 * bound by three holders, for the cover, the selection and the download state. The list given to
 * the constructor becomes the adapter's data, and addAlbums appends to it through the base
 * adapter.
 */
package com.bralerix.inputmethod.keyboard.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.inputmethod.keyboard.ui.background.album.AlbumCoverHolder;
import com.bralerix.inputmethod.keyboard.ui.background.album.AlbumDownloadHolder;
import com.bralerix.inputmethod.keyboard.ui.background.album.AlbumSelectHolder;
import com.bralerix.inputmethod.keyboard.ui.holder.ViewBinder;
import com.bralerix.inputmethod.keyboard.ui.view.emoji.content.KikaRecyclerView;
import com.bralerix.model.app.BgAlbum;

import java.util.List;

public class BgAlbumAdapter extends KikaRecyclerView.ItemAdapter<BgAlbum> {

    private final Context context;

    public BgAlbumAdapter(Context context, List<BgAlbum> data) {
        this.context = context;
        // The list is stored by reference, so the caller and the adapter share it.
        dataList = data;
    }

    @Override
    protected ViewBinder onCreateBinder(ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false, so the row takes the recycler view's
        // layout params while the recycler view still decides when to add it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_bg_album, parent, false);
        return new ViewBinder(itemView)
                .attach(new AlbumCoverHolder())
                .attach(new AlbumSelectHolder())
                .attach(new AlbumDownloadHolder());
    }

    /** Appends albums after the ones shown. */
    public void addAlbums(List<BgAlbum> albums) {
        addItems(albums);
    }
}
