/*
 * Plain data holder for one gallery entry with its name, file path, position, thumbnail, selection
 * flag and kind, where the Type enum maps each kind, image or video, to its drawable icon.
 */
package com.bralerix.inputmethod.keyboard.ui.model;

import android.graphics.Bitmap;

import com.nordara.keyboard.theme.realmadridcf.R;

public class GalleryModel {
    public enum Type {
        IMAGE(R.drawable.ic_board_gallery_img),
        VIDEO(R.drawable.ic_board_gallery_video);

        int iconId;

        Type(int iconId) {
            this.iconId = iconId;
        }

        public int getIconId() {
            return iconId;
        }
    }

    public String name;
    public String filePath;
    public int index;
    public Bitmap thumbnail;
    public boolean isSelect = false;
    public Type type;
}
