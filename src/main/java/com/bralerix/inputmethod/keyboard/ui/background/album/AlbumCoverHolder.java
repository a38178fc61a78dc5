/*
 * Binds a BgAlbum to a cover cell. Glide loads the cover image, and a tag icon is shown only for
 * albums that have more than one photo.
 */
package com.bralerix.inputmethod.keyboard.ui.background.album;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.background.BgAlbumStorage;
import com.bralerix.inputmethod.keyboard.ui.holder.BaseViewHolder;
import com.bralerix.model.app.BgAlbum;

public class AlbumCoverHolder extends BaseViewHolder {
    @Override
    protected void onBind(Object o) {
        BgAlbum album = (BgAlbum) o;

        ImageView imageView = viewFinder.find(R.id.image_view).imageView();
        View iconView = viewFinder.find(R.id.iv_album_tag).view();


        // Inner albums take their cover address from BgAlbumStorage; the others use
        // album.cover.url. Both show the placeholder colour while loading and after an error.
        if (album.inner) {
            Glide.with(viewFinder.context())
                    .load(BgAlbumStorage.getCoverUrl(album))
                    .placeholder(R.color.image_place_holder)
                    .error(R.color.image_place_holder)
                    .into(imageView);
        } else {
            Glide.with(viewFinder.context())
                    .load(album.cover.url)
                    .placeholder(R.color.image_place_holder)
                    .error(R.color.image_place_holder)
                    .into(imageView);
        }

        if (album.hasMultiPhoto()) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the cell layout is the same
            // with or without the tag.
            iconView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void unbind() {

    }
}
