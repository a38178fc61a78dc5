/*
 * Keeps one shared state for keyboard background albums: the list of known albums, the selected
 * album, its active photo set and a decoded background drawable that stays cached until the
 * selection changes. init has to run first, because it sets the context that preference writes and
 * logging use, loads bundled and then saved albums, and restores the stored selection. Selecting
 * an album or stepping to another photo set goes through applyAlbum, which drops the cached
 * drawable, stores the album, stamps the change time and posts an event so the next
 * getCurrentDrawable call decodes afresh. A download enqueues one task per album, and the nested
 * listener updates the album list and selects the album when its task completes.
 */
package com.bralerix.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nordara.keyboard.theme.realmadridcf.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.analytics.Analytics.AnalyticsParams;
import com.bralerix.download.DownloadInfo;
import com.bralerix.download.DownloadListener;
import com.bralerix.download.DownloadManager;
import com.bralerix.download.DownloadTask;
import com.bralerix.inputmethod.keyboard.ui.event.FunEvent;
import com.bralerix.inputmethod.logging.TraceLogger;
import com.bralerix.model.app.BgAlbum;
import com.bralerix.model.app.BgAlbum.PhotoSet;
import com.bralerix.utils.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class BgAlbumManager {
    /**
     * One day, 86,400,000 ms; checkWallpaperChange compares the time since
     * pref_wallpaper_change_time against it.
     */
    private static final long WALLPAPER_CHANGE_INTERVAL = TimeUnit.DAYS.toMillis(1);
    /**
     * Eight hours, 28,800,000 ms; once this much time has passed since pref_bg_change_time, which
     * applyAlbum rewrites, checkBgChange moves to the next photo set.
     */
    private static final long BG_CHANGE_INTERVAL = TimeUnit.HOURS.toMillis(8);
    /**
     * Set by init and used by the download callback, by applyAlbum's preference write and by both
     * time checks, so all of these need init to have run.
     */
    private Context context;
    /**
     * Reused by getCurrentDrawable until applyAlbum sets it back to null.
     */
    private Drawable cachedDrawable;
    private BgAlbum currentAlbum;

    /**
     * Null after another album is selected, until getCurrentDrawable or nextPhotoSet picks a set;
     * the wallpaper and id getters return nothing while it is null.
     */
    private PhotoSet currentPhotoSet;

    /**
     * Holds bundled albums, saved downloaded albums and albums whose download was started;
     * isDownloading reports membership in this list, so the callback removes an album when its
     * download stops without finishing.
     */
    private List<BgAlbum> albums = new ArrayList<>();

    /**
     * Registered on each download task next to the caller's listener and tied to one album:
     * cancel, pause and error drop the album from the list, and completion marks it downloaded,
     * saves it and selects it.
     */
    public class DownloadCallback implements DownloadListener {
        private final BgAlbum album;
        public DownloadCallback(BgAlbum album) {
            this.album = album;
        }
        @Override
        public void onStarted(DownloadTask downloadTask, DownloadInfo downloadInfo) {

        }

        @Override
        public void onCanceled(DownloadTask downloadTask, DownloadInfo downloadInfo) {
            albums.remove(album);
        }

        @Override
        public void onError(DownloadTask downloadTask, DownloadInfo downloadInfo, int error) {
            albums.remove(album);
            // Only logs the failure; the error code is not passed on.
            TraceLogger.logSimpleEvent(context,"keyboard_theme","download_failed","item");
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {

        }

        @Override
        public void onPaused(DownloadInfo downloadInfo) {
            albums.remove(album);
        }

        @Override
        public void onWaiting(DownloadInfo downloadInfo) {

        }

        @Override
        public void onCompleted(DownloadTask downloadTask, DownloadInfo downloadInfo) {
            album.downloaded = true;
            // The album joins the saved list before it is selected, so it is already stored when
            // applyAlbum persists it as the current album.
            BgAlbumStorage.addAlbum(context, album);
            applyAlbumSelection(context, album);
        }
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this class, with
     * no explicit locking.
     */
    private static class InstanceHolder {
        private static final BgAlbumManager INSTANCE = new BgAlbumManager();
    }
    private BgAlbumManager() {

    }

    public static BgAlbumManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * currentPhotoSet is only set by getCurrentDrawable or nextPhotoSet, and cleared when another
     * album is selected, so this returns null until one of them has run for the current album.
     * The wallpaper id is recorded only after a successful decode.
     */
    public Bitmap getCurrentWallpaper() {
        Bitmap bitmap = null;
        if (currentAlbum != null && currentPhotoSet != null && currentPhotoSet.wallpaper != null) {
            String filename = currentPhotoSet.getWallpaperName(currentAlbum.inner);
            if (!TextUtils.isEmpty(filename)) {
                // Bundled albums read the file from assets under the album name; downloaded ones
                // decode it from the album directory on disk.
                if (currentAlbum.inner) {
                    bitmap = BgAlbumStorage.loadWallpaperBitmap(context, currentAlbum,filename);
                } else {
                    bitmap = BgAlbumStorage.loadCachedBitmap(context, currentAlbum, filename);
                }

            }
            if (bitmap != null) {
                currentAlbum.currentWallpaperId = currentPhotoSet.wallpaper.id;
            }
        }
        return bitmap;
    }

    /**
     * Bundled albums from assets come first in the list, then the saved downloaded ones. When no
     * selection was stored, the first bundled album is chosen; if there are no bundled albums
     * either, currentAlbum stays null and getCurrentDrawable falls back to the default resource.
     */
    public void init(Context context) {
        this.context = context;
        List<BgAlbum> coreAlbums = BgAlbumStorage.loadAlbumList(context);
        albums.addAll(coreAlbums);
        List<BgAlbum> extraAlbums = BgAlbumStorage.loadSavedAlbumList(context);
        albums.addAll(extraAlbums);
        currentAlbum = BgAlbumStorage.loadCurrentAlbum(context);
        if (currentAlbum == null && coreAlbums.size() > 0) {
            currentAlbum = coreAlbums.get(0);
        }
    }

    private void applyAlbum(Context context) {
        // The cache has to be cleared here, otherwise getCurrentDrawable would keep returning the
        // old background after the change event is posted.
        cachedDrawable = null;
        BgAlbumStorage.saveCurrentAlbum(context, currentAlbum);
        PrefUtils.putLong(this.context,"pref_bg_change_time", System.currentTimeMillis());
        EventBus.getDefault().post(new FunEvent(FunEvent.EventType.BG_ALBUM_BG_CHANGE));
    }

    public void applyAlbumSelection(Context context, BgAlbum album) {
        // Does nothing when the album equals the current one, so reselecting it neither resets the
        // photo set nor logs an event.
        if (!isCurrentAlbum(album)) {
            this.currentAlbum = album;
            this.currentPhotoSet = null;
            applyAlbum(context);
            AnalyticsParams analyticsParams = Analytics.newParams();
            analyticsParams.put("name", album.name);
            TraceLogger.logEvent(this.context,"keyboard_theme","apply","item",analyticsParams);
        }
    }

    public void downloadAlbum(Context context, BgAlbum album, DownloadListener listener) {
        // Skipped when the download manager already holds a task named after the album. For each
        // photo set the keyboard background URL and then the wallpaper URL are collected, skipping
        // null or empty ones; two sets with both images give four URLs in one task that saves into
        // the album directory.
        if (!isDownloaded(album)) {
            List<String> urls = new ArrayList<>();
            for (PhotoSet set : album.photoSet) {
                if (set.keyboardBg != null && !TextUtils.isEmpty(set.keyboardBg.url)) {
                    urls.add(set.keyboardBg.url);
                }
                if (set.wallpaper != null && !TextUtils.isEmpty(set.wallpaper.url)) {
                    urls.add(set.wallpaper.url);
                }
            }
            File directory = BgAlbumStorage.getAlbumDirectory(context, album);
            // The task is named album.name, the same key that isDownloaded looks up.
            DownloadTask downloadTask = DownloadManager.getInstance().createTask(album.name, directory.getAbsolutePath(), urls);
            downloadTask.addListener(listener);
            downloadTask.addListener(new DownloadCallback(album));
            DownloadManager.getInstance().enqueue(downloadTask);
            // Prevents a second entry when the album is already listed, for example a bundled one.
            if (!albums.contains(album)) {
                albums.add(album);
            }
            AnalyticsParams analyticsParams = Analytics.newParams();
            analyticsParams.put("name", album.name);
            TraceLogger.logEvent(this.context,"keyboard_theme","download","item",analyticsParams);
        }
    }

    public boolean isCurrentAlbum(BgAlbum album) {
        // Null on either side gives false; otherwise BgAlbum.equals decides.
        return currentAlbum != null && album != null && currentAlbum.equals(album);
    }

    public Drawable getCurrentDrawable(Context context) {
        // Returns the cached drawable while one exists. Otherwise it looks for the photo set whose
        // id matches currentPhotoSetId; with no stored id it takes the first set and records that
        // set's id. If a stored id matches no set, filename stays null and currentPhotoSet keeps
        // its previous value.
        if (cachedDrawable != null) {
            return cachedDrawable;
        }

        if (currentAlbum != null) {
            if (currentAlbum.photoSet != null && currentAlbum.photoSet.size() > 0) {
                String filename = null;
                if (!TextUtils.isEmpty(currentAlbum.currentPhotoSetId)) {
                    for (PhotoSet photoSet : currentAlbum.photoSet) {
                        if (TextUtils.equals(photoSet.id, currentAlbum.currentPhotoSetId)) {
                            currentPhotoSet = photoSet;
                            filename = currentPhotoSet.getKeyboardBgName(currentAlbum.inner);
                            break;
                        }
                    }
                } else {
                    currentPhotoSet = currentAlbum.photoSet.get(0);
                    currentAlbum.currentPhotoSetId = currentAlbum.photoSet.get(0).id;
                    filename = currentAlbum.photoSet.get(0).getKeyboardBgName(currentAlbum.inner);
                }

                if (!TextUtils.isEmpty(filename)) {
                    if (currentAlbum.inner) {
                        cachedDrawable = BgAlbumStorage.loadBackgroundDrawable(context, currentAlbum, filename);
                    } else {
                        cachedDrawable = BgAlbumStorage.createCachedDrawable(context, currentAlbum, filename);
                    }

                }
            }
        }

        // When nothing was decoded or there is no album, the bundled keyboard_background resource
        // is used and cached too, so the result is never null.
        if (cachedDrawable == null) {
            cachedDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.keyboard_background));
        }

        return cachedDrawable;
    }

    public boolean hasWallpaper() {
        // Runs the same checks as getCurrentWallpaper without decoding anything.
        return currentAlbum != null && currentPhotoSet != null && currentPhotoSet.wallpaper != null
                && !TextUtils.isEmpty(currentPhotoSet.getWallpaperName(currentAlbum.inner));
    }

    public boolean isDownloaded(BgAlbum album) {
        // Depends only on the download manager holding a task under the album's name, not on
        // album.downloaded.
        return DownloadManager.getInstance().getTask(album.name) != null;
    }

    public void changeWallpaper() {
    }

    public void nextPhotoSet(Context context) {
        // The loop counts the sets before the one matching currentPhotoSetId; with no match it
        // ends at size, and the increment then wraps to 0. With three sets and the current one at
        // index 2, the index becomes 3 and wraps to 0; at index 0 it becomes 1. applyAlbum runs
        // only when the id changed, so a one-set album keeps its cache and change time.
        if (currentAlbum != null && currentAlbum.photoSet != null && currentAlbum.photoSet.size() > 0) {
            String oldId = currentAlbum.currentPhotoSetId;
            int selectedIndex = 0;
            for (PhotoSet photoSet : currentAlbum.photoSet) {
                if (!TextUtils.equals(photoSet.id, currentAlbum.currentPhotoSetId)) {
                    selectedIndex++;
                } else {
                    break;
                }
            }
            selectedIndex++;
            if (selectedIndex > currentAlbum.photoSet.size() - 1) {
                selectedIndex = 0;
            }
            currentPhotoSet = currentAlbum.photoSet.get(selectedIndex);
            currentAlbum.currentPhotoSetId = currentAlbum.photoSet.get(selectedIndex).id;
            if (!TextUtils.equals(currentAlbum.currentPhotoSetId, oldId)) {
                applyAlbum(context);
            }
        }
    }

    public void checkWallpaperChange() {
        long lastChangeTime = PrefUtils.getLong(context,"pref_wallpaper_change_time");
        // Zero means no time was stored yet: the first call only records the current time, which
        // starts the interval.
        if (lastChangeTime == 0) {
            PrefUtils.putLong(context,"pref_wallpaper_change_time", System.currentTimeMillis());
        } else {
            if (System.currentTimeMillis() - lastChangeTime >= WALLPAPER_CHANGE_INTERVAL) {
                changeWallpaper();
            }
        }
    }

    public void checkBgChange() {
        long lastChangeTime = PrefUtils.getLong(context,"pref_bg_change_time");
        // As in checkWallpaperChange, the first call only records the time and does not switch
        // sets.
        if (lastChangeTime == 0) {
            PrefUtils.putLong(context,"pref_bg_change_time", System.currentTimeMillis());
        } else {
            if (System.currentTimeMillis() - lastChangeTime >= BG_CHANGE_INTERVAL) {
                nextPhotoSet(context);
            }
        }
    }

    public int getPhotoSetCount() {
        return currentAlbum != null && currentAlbum.photoSet != null ? currentAlbum.photoSet.size() : 0;
    }

    public List<BgAlbum> getAlbums() {
        // Returns the live list, so callers see additions and removals made by downloads.
        return albums;
    }

    public String getCurrentAlbumName() {
        return currentAlbum != null ? currentAlbum.name : "";
    }

    public String getCurrentWallpaperId() {
        // Empty until getCurrentWallpaper has decoded a wallpaper for the current album.
        if (currentAlbum == null || currentPhotoSet == null || TextUtils.isEmpty(currentAlbum.currentWallpaperId)) {
            return "";
        }
        return currentAlbum.currentWallpaperId;
    }

    // The names the album holders use for the methods above.

    public Drawable loadBackground(Context context) {
        return getCurrentDrawable(context);
    }

    public void download(Context context, BgAlbum album, DownloadListener listener) {
        downloadAlbum(context, album, listener);
    }

    /** An album not downloaded yet is in the list only while its download runs. */
    public boolean isDownloading(BgAlbum album) {
        return albums.contains(album);
    }

    public void select(Context context, BgAlbum album) {
        applyAlbumSelection(context, album);
    }

    public boolean isSelected(BgAlbum album) {
        return isCurrentAlbum(album);
    }

    public String getCurrentKeyboardBgId() {
        // Empty until a photo set has been picked, and also when that set has no keyboard
        // background.
        if (currentAlbum == null || currentPhotoSet == null || currentPhotoSet.keyboardBg == null) {
            return "";
        }
        return currentPhotoSet.keyboardBg.id;
    }
}
