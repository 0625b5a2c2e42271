/*
 * Reads zip archives one entry at a time with ZipInputStream. unzip passes each file entry to a
 * caller's handler, which must read the shared stream before returning, because the next
 * getNextEntry moves past that entry. unzipFile writes the entries to disk itself, creating
 * directories as needed, and refuses any entry whose resolved path leaves the target directory.
 */
package com.melsavio.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileUtil {

    /**
     * Receives each file entry of a zip, with the target directory.
     */
    public static abstract class UnzipFileHandlerBase {
        public abstract void handleEntry(InputStream is, String path, ZipEntry ze) throws IOException;
    }

    /**
     * Hands every file entry of the zip to the handler; directory entries are skipped.
     */
    public static void unzip(File zipFile, String path, UnzipFileHandlerBase handler) throws IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    // The handler gets the archive stream positioned at this entry's data. If the
                    // handler closes the stream, later entries cannot be read.
                    handler.handleEntry(zis, path, entry);
                }
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Extracts every file entry of the zip into the directory.
     */
    public static void unzipFile(File zipFile, String dir) throws IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            // Canonical paths resolve .. segments and symbolic links, so the test below compares
            // real locations.
            String base = new File(dir).getCanonicalPath();
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                String outPath = out.getCanonicalPath();
                // An entry such as ../x resolves outside base and aborts the whole extraction,
                // while files already written stay. The appended separator stops a sibling such as
                // /data/out2 from matching base /data/out.
                if (!outPath.equals(base) && !outPath.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    int count;
                    // Reads only the current entry, and read returns -1 at the entry's end.
                    while ((count = zis.read(buffer)) > 0) {
                        os.write(buffer, 0, count);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            zis.close();
        }
    }
}
