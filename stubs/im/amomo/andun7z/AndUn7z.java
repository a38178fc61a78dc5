package im.amomo.andun7z;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the native 7z extractor, which can't be had here: the same call, done in Java with
 * commons-compress (and xz for LZMA). Extracts every entry of a .7z archive into a folder.
 */
public final class AndUn7z {

    /** Done. */
    public static final int OK = 0;
    /** The archive is missing or unreadable. */
    public static final int ERROR_ARCHIVE = 1;
    /** An entry could not be written, or would land outside the folder. */
    public static final int ERROR_OUTPUT = 2;

    private AndUn7z() {
    }

    /** Extracts archivePath into outDir (created if missing). Returns OK or an error code. */
    public static int extract7z(String archivePath, String outDir) {
        File archive = new File(archivePath);
        File out = new File(outDir);
        if (!archive.isFile()) {
            return ERROR_ARCHIVE;
        }
        if (!out.isDirectory() && !out.mkdirs()) {
            return ERROR_OUTPUT;
        }
        SevenZFile sevenZ = null;
        try {
            sevenZ = SevenZFile.builder().setFile(archive).get();
            String root = out.getCanonicalPath() + File.separator;
            SevenZArchiveEntry entry;
            while ((entry = sevenZ.getNextEntry()) != null) {
                File target = new File(out, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(root)) {
                    return ERROR_OUTPUT;
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        return ERROR_OUTPUT;
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    return ERROR_OUTPUT;
                }
                OutputStream os = new FileOutputStream(target);
                try {
                    if (entry.hasStream()) {
                        byte[] buffer = new byte[16 * 1024];
                        int read;
                        while ((read = sevenZ.read(buffer)) != -1) {
                            os.write(buffer, 0, read);
                        }
                    }
                } finally {
                    os.close();
                }
            }
            return OK;
        } catch (IOException e) {
            return ERROR_ARCHIVE;
        } finally {
            if (sevenZ != null) {
                try {
                    sevenZ.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
