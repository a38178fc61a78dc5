package com.android.inputmethod.latin;

import android.text.TextUtils;

import java.io.File;

/**
 * Class holding a tuple of filename, offset and length.
 *
 * This is used to represent data portions in a file.
 */
public final class AssetFileAddress {
    public final String filename;
    public final long offset;
    public final long length;

    public AssetFileAddress(final String fn, final long off, final long len) {
        filename = fn;
        offset = off;
        length = len;
    }

    /**
     * Creates and returns an instance of this class with a given file.
     *
     * @param file the file.
     * @return the created object, or null if it is not a file.
     */
    public static AssetFileAddress fromFile(final File file) {
        // Directories and nonexistent paths give null rather than an instance.
        if (!file.isFile()) return null;
        // The whole file is covered: offset 0, length as reported by File.length().
        return new AssetFileAddress(file.getAbsolutePath(), 0, file.length());
    }

    /**
     * Creates and returns an instance of this class with a given file path.
     *
     * @param path the name of the file.
     * @return the created object.
     */
    public static AssetFileAddress fromPath(final String path) {
        // Null or empty path returns null before any File is created.
        if (TextUtils.isEmpty(path)) return null;
        return fromFile(new File(path));
    }

    @Override
    public String toString() {
        return "AssetFileAddress{"
                + "filename='" + filename + '\''
                + ", offset=" + offset
                + ", length=" + length
                + '}';
    }
}
