/*
 * Returns one identifier per app install: the first call writes a random UUID string to a file in
 * the app's files directory, reads it back and caches the text in a static field, so later calls
 * skip the disk. Every access holds the class lock. If writing or reading throws, the stack trace
 * is printed and the cached value is returned, which is still null if this was the first attempt.
 */
package com.melsavio.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {

    private static final String FILE_NAME = "ACRA-INSTALLATION";
    /**
     * Shared by all callers. It is null until the file has been read once.
     */
    private static String cachedInstallationId;

    // To use this class, it needs to call this method to get installationId
    public static String getInstallationId(Context context) {
        synchronized (Installation.class) {
            if (cachedInstallationId != null) {
                return cachedInstallationId;
            }
            try {
                File installation = new File(context.getFilesDir(), FILE_NAME);
                // The file is written only when it is absent, so one UUID stays in use across
                // restarts until the file is removed.
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                cachedInstallationId = readInstallationFile(installation);
                return cachedInstallationId;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cachedInstallationId;
        }
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The buffer is sized from the file length. A 36-character UUID written with the default
        // charset gives a 36-byte array.
        byte[] bytes = new byte[(int) installation.length()];
        try {
            f.readFully(bytes);
        } finally {
            f.close();
        }
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        try {
            String id = UUID.randomUUID().toString();
            out.write(id.getBytes());
        } finally {
            out.close();
        }
    }
}
