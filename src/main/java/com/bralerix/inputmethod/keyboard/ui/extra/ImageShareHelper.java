/*
 * Queries the media store for recent images or videos and turns each row into a GalleryModel. The
 * list is kept in a static field that the full-screen viewer reads back by index. showGallery and
 * closeGallery set isGalleryVisible together with opening or closing the POPUP_IMAGE panel.
 * shareImage first tries to commit the file straight into the editor and falls back to an
 * ACTION_SEND chooser.
 */
package com.bralerix.inputmethod.keyboard.ui.extra;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bralerix.inputmethod.keyboard.ui.model.GalleryModel;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.share.ContentCommitter;
import com.bralerix.utils.ErrorLogger;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's pictures or videos as gallery models, the full-screen viewer over them, and sending
 * one of them to the editor.
 */
public class ImageShareHelper {

    /**
     * Caps how many models one load keeps, however many rows the query returns.
     */
    private static final int MAX_ITEMS = 100;

    /** True while the full-screen viewer (POPUP_IMAGE) opened from the gallery is up. */
    public static boolean isGalleryVisible = false;

    private static List<GalleryModel> galleryModels = new ArrayList<>();

    /**
     * Reads the newest pictures (IMAGE) or videos (VIDEO) of the media store; they become the
     * models the gallery and the viewer show.
     */
    public static List<GalleryModel> loadGalleryModels(Context context, GalleryModel.Type type) {
        List<GalleryModel> models = new ArrayList<>();
        Uri uri = type == GalleryModel.Type.VIDEO
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Sorted newest first by DATE_ADDED, so the cap keeps the most recent items.
            cursor = resolver.query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            // The loop stops at the end of the cursor or once 100 models are kept; a null cursor
            // yields an empty list.
            while (cursor != null && cursor.moveToNext() && models.size() < MAX_ITEMS) {
                String path = cursor.getString(0);
                // Rows without a path are skipped, and index is taken from the list size so
                // indexes stay contiguous: rows A, empty, B give A index 0 and B index 1.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                GalleryModel model = new GalleryModel();
                model.filePath = path;
                model.name = cursor.getString(1);
                model.index = models.size();
                model.type = type;
                models.add(model);
            }
        } catch (Exception e) {
            ErrorLogger.logError("load gallery failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The static list is replaced even when the query failed, leaving it empty or holding only
        // the rows read before the error.
        galleryModels = models;
        return models;
    }

    public static List<GalleryModel> getGalleryModels() {
        return galleryModels;
    }

    /**
     * Opens the full-screen viewer at the given model.
     */
    public static void showGallery(int index) {
        isGalleryVisible = true;
        Intent intent = new Intent();
        intent.putExtra("image_index", index);
        KeyboardViewHelper.openBoard(PanelType.POPUP_IMAGE, intent);
    }

    public static void closeGallery() {
        isGalleryVisible = false;
        KeyboardViewHelper.closeBoard(PanelType.POPUP_IMAGE);
    }

    /**
     * Commits the file into the editor when it accepts the type; otherwise offers it to other apps
     * through the share sheet.
     */
    public static void shareImage(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // Guessed from the file name's extension; for example, photo.png gives image/png.
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        if (mime == null) {
            mime = "image/jpeg";
        }
        if (ContentCommitter.commitImage(context, file.getName(), mime, file)) {
            return;
        }
        try {
            // The file is wrapped in a content URI from the app's FileProvider so another app can
            // open it; FLAG_GRANT_READ_URI_PERMISSION passes that read access on.
            Uri uri = FileProvider.getUriForFile(context,
                    "com.nordara.keyboard.theme.realmadridcf.provider.files", file);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(mime);
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(send, null);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context here is not required to be an
            // Activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (Exception e) {
            ErrorLogger.logError("share image failed", e);
        }
    }
}
