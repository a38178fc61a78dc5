/*
 * Computes MD5 and renders it as 32 lower-case hex characters, either of a string's UTF-8 bytes or
 * of a file read in 8 KB chunks. digestFile does the file work for both the whole-file and the
 * first-64 KB variants; the other file methods are aliases of those two.
 */
package com.bralerix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as lower-case hex: of a string (for file names) or of a file's content. */
public final class FileNameHasher {

    /** How much of a file partMd5 reads. */
    private static final int PART_SIZE = 64 * 1024;

    private FileNameHasher() {
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked so callers of hash need no handler.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] digest) {
        StringBuilder builder = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking after the shift drops sign extension: a byte of all ones is -1, shifts to -1
            // and masks to 15, which gives "f". forDigit gives lower-case letters.
            builder.append(Character.forDigit((b >> 4) & 0xf, 16));
            builder.append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }

    public static String hash(String text) {
        return toHex(newDigest().digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    /** MD5 of at most the first limit bytes of the file; null when it can't be read. */
    private static String digestFile(File file, long limit) {
        // A null, missing or non-regular file, such as a directory, gives null.
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = newDigest();
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            long remaining = limit;
            int n;
            // Each read asks for at most what is left of the limit, so no byte past it is hashed.
            // The loop ends at the limit or at end of file, where read returns -1. An empty file
            // gives the digest of no bytes.
            while (remaining > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) > 0) {
                digest.update(buffer, 0, n);
                remaining -= n;
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static String getFileMd5(File file) {
        // Long.MAX_VALUE means no limit in practice: the file is read to its end.
        return digestFile(file, Long.MAX_VALUE);
    }

    public static String md5(File file) {
        return getFileMd5(file);
    }

    public static String getMd5(File file) {
        return getFileMd5(file);
    }

    /** MD5 of the first 64 KB only: a quick fingerprint of a large file. */
    public static String partMd5(File file) {
        return digestFile(file, PART_SIZE);
    }

    public static String getPartMd5(File file) {
        return partMd5(file);
    }
}
