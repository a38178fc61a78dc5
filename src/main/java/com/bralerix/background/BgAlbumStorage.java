/*
 * Static helpers that read and write background album data. Bundled albums come from assets under
 * bg_album/<name>/ and are listed in bg_album/bg_album_list.json; downloaded albums live in a
 * bg_album directory from IoUtils, with one subdirectory per album name and a separate
 * bg_album_list.json. That second list is mirrored by the static savedAlbums, which
 * loadSavedAlbumList fills and addAlbum extends and writes back whole, so it should be loaded
 * before any album is added. The selected album is stored as JSON under bg_album_config; IO errors
 * are printed, and callers get null or an empty list.
 */
package com.bralerix.background;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.model.app.BgAlbum;
import com.bralerix.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BgAlbumStorage {
    /**
     * saveAlbumList writes this list to disk as a whole, so any entry missing here is also missing
     * from the file after the next save.
     */
    private static List<BgAlbum> savedAlbums = new ArrayList<>();

    /**
     * Returns null when the asset cannot be opened or decoded; the stream is closed in every case.
     */
    public static Bitmap loadWallpaperBitmap(Context context, BgAlbum album, String filename) {
        Bitmap bitmap = null;
        AssetManager am = context.getAssets();
        InputStream stream = null;
        try {
            stream = am.open("bg_album/"+album.name+"/"+filename);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(stream);
        }
        return bitmap;
    }

    /**
     * Creates the folder if needed, so download tasks get an existing target path.
     */
    public static File getAlbumDirectory(Context context, BgAlbum album) {
        File directory = new File(getAlbumRootDirectory(context), album.name);
        IoUtils.makeDirs(directory);
        return directory;
    }

    public static String getCoverUrl(BgAlbum album) {
        // Always points into assets, whatever album.inner is.
        return "file:///android_asset/bg_album/"+album.name+"/"+album.cover.getCoverName();
    }

    /**
     * Returns an empty list when the asset is missing or cannot be parsed.
     */
    static List<BgAlbum> loadAlbumList(Context context) {
        List<BgAlbum> list = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open("bg_album/bg_album_list.json");
            List<BgAlbum> parsedList = LoganSquare.parseList(inputStream, BgAlbum.class);
            if (inputStream != null) {
                list.addAll(parsedList);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return list;
    }

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    public static Drawable loadBackgroundDrawable(Context context, BgAlbum album, String filename) {
        Drawable background = null;
        AssetManager am = context.getAssets();
        InputStream stream = null;
        try {
            stream = am.open("bg_album/"+album.name+"/"+filename);
            background = BitmapDrawable.createFromStream(stream,null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(stream);
        }
        return background;
    }

    /**
     * Parsed entries replace the content of savedAlbums, and the result is a copy of all of
     * savedAlbums. It returns an empty list when the file does not exist yet.
     */
    static List<BgAlbum> loadSavedAlbumList(Context context) {
        List<BgAlbum> list = new ArrayList<>();
        InputStream inputStream = null;
        try {
            // The root is created first so that saveAlbumList later has a parent directory.
            IoUtils.makeDirs(getAlbumRootDirectory(context));
            File file = getAlbumListFile(context);
            if (!IoUtils.isFileExists(file)) {
                // When there is no file yet, this returns an empty list and leaves savedAlbums
                // unchanged.
                return list;
            }
            inputStream = new FileInputStream(file);
            List<BgAlbum> parsedList = LoganSquare.parseList(inputStream, BgAlbum.class);
            if (parsedList != null) {
                savedAlbums.clear();
                savedAlbums.addAll(parsedList);
                list.addAll(savedAlbums);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return list;
    }

    public static File getAlbumRootDirectory(Context context) {
        return IoUtils.getDirectory(context, "bg_album");
    }

    public static void addAlbum(Context context, BgAlbum album) {
        // Writes only when the album is new by BgAlbum.equals, so repeated completions do not
        // duplicate entries.
        if (!savedAlbums.contains(album)) {
            savedAlbums.add(album);
            saveAlbumList(context);
        }
    }

    static Bitmap loadCachedBitmap(Context context, BgAlbum album, String filename) {
        File directory = getAlbumDirectory(context, album);
        File imageFile = new File(directory, filename);
        // decodeFile returns null for a missing or unreadable file instead of throwing.
        return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
    }

    static void saveCurrentAlbum(Context context, BgAlbum album) {
        // A serialization failure is printed and nothing is written.
        try {
            String serializedAlbum = LoganSquare.serialize(album);
            IoUtils.saveContent(context, "bg_album_config", serializedAlbum);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static Drawable createCachedDrawable(Context context, BgAlbum album, String filename) {
        // The drawable is created even when the bitmap is null.
        return new BitmapDrawable(context.getResources(),loadCachedBitmap(context, album, filename));
    }

    /**
     * Returns null when nothing is stored or parsing fails; init then picks the first bundled
     * album.
     */
    static BgAlbum loadCurrentAlbum(Context context) {
        String serializedAlbum = IoUtils.loadContent(context, "bg_album_config");
        if (!TextUtils.isEmpty(serializedAlbum)) {
            try {
                return LoganSquare.parse(serializedAlbum, BgAlbum.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static File getAlbumListFile(Context context) {
        return new File(getAlbumRootDirectory(context), "bg_album_list.json");
    }

    private static void saveAlbumList(Context context) {
        try {
            String serializedAlbum = LoganSquare.serialize(savedAlbums, BgAlbum.class);
            // Overwrites the file, since append is false, with the whole of savedAlbums.
            IoUtils.writeFile(getAlbumListFile(context), serializedAlbum, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
