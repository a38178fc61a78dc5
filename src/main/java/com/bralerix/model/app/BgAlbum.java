/*
 * Holds one background album, its cover and photo sets, in fields that LoganSquare maps to and
 * from JSON with the listed keys. The inner flag decides whether a photo's file name comes from
 * its name or from its URL through DownloadTask. equals and hashCode use only the name, so albums
 * can be matched by name in sets and lists.
 */
package com.bralerix.model.app;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.download.DownloadTask;

import java.util.List;

/**
 * A background album: a cover and one or more photo sets, each a keyboard background plus an
 * optional wallpaper. Bundled albums ("inner") name asset files; downloaded ones name URLs whose
 * files are saved under the last path segment. Albums are equal when their names are.
 */
@JsonObject
public class BgAlbum {

    @JsonField(name = "name")
    public String name;
    @JsonField(name = "cover")
    public Cover cover;
    @JsonField(name = "photo_set")
    public List<PhotoSet> photoSet;
    /**
     * Decides how fileName resolves the photos of this album.
     */
    @JsonField(name = "inner")
    public boolean inner;
    @JsonField(name = "downloaded")
    public boolean downloaded;
    /**
     * Ids of the chosen photo set and wallpaper; both are written only when non-null.
     */
    @JsonField(name = "current_photo_set_id")
    public String currentPhotoSetId;
    @JsonField(name = "current_wallpaper_id")
    public String currentWallpaperId;
    /** Screen that lists the album ("bg_setup" for the setup chooser); not serialized. */
    public String from = "keyboard";

    public boolean hasMultiPhoto() {
        // A null or single-entry list counts as one photo at most.
        return photoSet != null && photoSet.size() > 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // TextUtils.equals treats two null names as equal, so two unnamed albums are equal.
        return TextUtils.equals(name, ((BgAlbum) o).name);
    }

    @Override
    public int hashCode() {
        // Matches equals: it hashes only the name, and a null name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "BgAlbum{name=" + name + ", inner=" + inner + ", downloaded=" + downloaded + '}';
    }

    /** File name of a photo: the asset name for bundled albums, else the saved download's name. */
    static String fileName(Photo photo, boolean inner) {
        if (photo == null) {
            // A missing photo has no file name, so a set without a wallpaper gives null here.
            return null;
        }
        // Bundled albums use the stored name as it is. Downloaded ones derive the name from the
        // URL, so the name field is not used for them.
        return inner ? photo.name : DownloadTask.getFileName(photo.url);
    }

    @JsonObject
    public static class Photo {
        @JsonField(name = "id")
        public String id;
        @JsonField(name = "url")
        public String url;
        @JsonField(name = "name")
        public String name;
    }

    @JsonObject
    public static class Cover {
        @JsonField(name = "url")
        public String url;
        @JsonField(name = "name")
        public String name;

        /**
         * Returns the name field as stored, whether or not the album is inner.
         */
        public String getCoverName() {
            return name;
        }
    }

    @JsonObject
    public static class PhotoSet {
        @JsonField(name = "id")
        public String id;
        @JsonField(name = "keyboard_bg")
        public Photo keyboardBg;
        @JsonField(name = "wallpaper")
        public Photo wallpaper;

        /**
         * The caller passes the album's inner flag, because a photo set does not hold it.
         */
        public String getKeyboardBgName(boolean inner) {
            return fileName(keyboardBg, inner);
        }

        public String getWallpaperName(boolean inner) {
            return fileName(wallpaper, inner);
        }
    }

    /** The server's album list: {"bg_album_list": [...]}. */
    @JsonObject
    public static class BgAlbumList {
        @JsonField(name = "bg_album_list")
        public List<BgAlbum> bgAlbumList;
    }
}
