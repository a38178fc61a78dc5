/*
 * Gallery menu entry: its content counts as available only while READ_EXTERNAL_STORAGE is granted.
 * Opening it asks ImageShareHelper to load the chosen media type, then opens the gallery popup
 * board.
 */
package com.bralerix.inputmethod.keyboard.ui.module.entry;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.bralerix.inputmethod.keyboard.ui.extra.ImageShareHelper;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.model.GalleryModel;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;

/**
 * Opens the gallery popup over the phone's pictures (MENU_GALLERY_IMAGE) or videos
 * (MENU_GALLERY_VIDEO).
 */
public class GalleryEntry extends ContentEntry {

    @Override
    protected boolean hasContent() {
        return ContextCompat.checkSelfPermission(viewHelper.getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void openContent() {
        // Only a non-null model of type MENU_GALLERY_VIDEO picks videos; every other entry, a null
        // model included, gets images.
        GalleryModel.Type type = model != null
                && model.entryType() == EntryModel.EntryType.MENU_GALLERY_VIDEO
                ? GalleryModel.Type.VIDEO : GalleryModel.Type.IMAGE;
        // Loading is requested before the popup opens.
        ImageShareHelper.loadGalleryModels(viewHelper.getContext(), type);
        KeyboardViewHelper.openBoardSimple(PanelType.POPUP_GALLERY);
    }
}
