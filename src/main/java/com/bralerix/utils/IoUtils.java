/*
 * Small file helpers around the app's files and cache directories. Writes and copies create
 * missing parent directories first, and they report IOExceptions through ErrorLogger before
 * returning false; reads return null on failure without reporting. Streams are always closed in
 * finally through closeQuietly. Text is UTF-8 throughout, and saveContent, loadContent and
 * removeString keep one file per key in the "content" directory under the files directory.
 */
package com.bralerix.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/** File helpers. None of them throws: failures are logged and reported by the return value. */
public final class IoUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // An IOException from close is dropped so cleanup in finally blocks can't replace
                // the method's own result or exception.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean fileExists(File file) {
        return exists(file);
    }

    public static boolean isFileExists(File file) {
        return exists(file);
    }

    /** Creates the directory and its parents; true when it exists afterwards. */
    public static boolean makeDirs(File directory) {
        // Returns true if the path already is a directory or mkdirs made it; a null path or an
        // existing regular file at that path gives false.
        return directory != null && (directory.isDirectory() || directory.mkdirs());
    }

    public static boolean deleteFile(File file) {
        // A file that is already gone counts as deleted, so repeating the call still gives true;
        // only a null file or a failed delete gives false.
        return file != null && (!file.exists() || file.delete());
    }

    /** Deletes the directory with everything in it. */
    public static boolean deleteDirectory(File directory) {
        if (directory == null || !directory.exists()) {
            // Nothing to delete counts as success.
            return true;
        }
        // listFiles gives null for a regular file or an unreadable directory; then only the final
        // delete is tried.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Children are removed depth first and their results are not checked; the
                    // final delete of the directory itself fails if any remain, and that result is
                    // what the method returns.
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return directory.delete();
    }

    /** The app's private files directory. */
    public static File getDirectory(Context context) {
        return context.getFilesDir();
    }

    /** A named subdirectory of the app's files directory, created if missing. */
    public static File getDirectory(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        makeDirs(dir);
        return dir;
    }

    /** A named subdirectory of the app's cache directory, created if missing. */
    public static File getCacheDirectory(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        makeDirs(dir);
        return dir;
    }

    public static File getStickerDirectory(Context context) {
        return getDirectory(context, "sticker");
    }

    /** Where the language pack archive of a locale is downloaded to. */
    public static File getLanguageCacheFile(Context context, String locale) {
        // For example, locale de_DE gives language/de_DE.7z under the cache directory, with the
        // language directory made if missing.
        return new File(getCacheDirectory(context, "language"), locale + ".7z");
    }

    /** Where the language pack of a locale is unpacked. */
    public static File getLanguageSaveFolder(Context context, String locale) {
        // Only the language parent directory is created; the locale folder itself is not created
        // here.
        return new File(getDirectory(context, "language"), locale);
    }

    public static boolean writeString(File file, String content, boolean append) {
        FileOutputStream out = null;
        try {
            File parent = file.getParentFile();
            // A bare file name has no parent, so nothing is created for it.
            if (parent != null) {
                makeDirs(parent);
            }
            // append true adds to the end of the file; false replaces any earlier content.
            out = new FileOutputStream(file, append);
            out.write(content.getBytes(UTF8));
            return true;
        } catch (IOException e) {
            ErrorLogger.logException(e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean writeFile(File file, String content, boolean append) {
        return writeString(file, content, append);
    }

    /** The whole file as UTF-8 text, or null when it can't be read. */
    public static String readString(File file) {
        if (!exists(file)) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The whole file is held in memory at once, so this fits small text files.
            return new String(readAll(in), UTF8);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream; a read of 0 bytes just loops again.
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
    }

    /** Copies a file; an existing target is replaced only with overwrite. */
    public static boolean copyFile(File source, File target, boolean overwrite) {
        if (!exists(source)) {
            return false;
        }
        // An existing target without overwrite is left untouched and reported as false, with
        // nothing logged.
        if (target.exists() && !overwrite) {
            return false;
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            File parent = target.getParentFile();
            if (parent != null) {
                makeDirs(parent);
            }
            in = new FileInputStream(source);
            // append false truncates the target before the copy.
            out = new FileOutputStream(target, false);
            copy(in, out);
            return true;
        } catch (IOException e) {
            ErrorLogger.logException(e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Copies an asset of the app to the given path. */
    public static boolean copyAsset(Context context, String assetName, String targetPath) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File target = new File(targetPath);
            File parent = target.getParentFile();
            if (parent != null) {
                makeDirs(parent);
            }
            in = context.getAssets().open(assetName);
            // Unlike copyFile, this always replaces an existing target.
            out = new FileOutputStream(target, false);
            copy(in, out);
            return true;
        } catch (IOException e) {
            ErrorLogger.logException(e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static File getContentFile(Context context, String key) {
        // The key is used as the file name inside the content directory, which getDirectory
        // creates on each call.
        return new File(getDirectory(context, "content"), key);
    }

    /** Stores a text under a key (one file per key in the app's files). */
    public static boolean saveContent(Context context, String key, String content) {
        return writeString(getContentFile(context, key), content, false);
    }

    /** The text stored under the key, or null. */
    public static String loadContent(Context context, String key) {
        return readString(getContentFile(context, key));
    }

    public static boolean saveString(Context context, String key, String content) {
        return saveContent(context, key, content);
    }

    public static String loadString(Context context, String key) {
        return loadContent(context, key);
    }

    public static boolean removeString(Context context, String key) {
        // A key that was never stored gives true, because deleteFile counts a missing file as
        // deleted.
        return deleteFile(getContentFile(context, key));
    }
}
