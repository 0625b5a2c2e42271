package com.melsavio.core.util;

import com.melsavio.loader.imageloader.U17NoSDCardException;

import java.io.IOException;

/**
 * File helpers under the names their callers use; the work is done by loader.imageloader.IoUtil.
 */
public class IoUtil {

    /**
     * Writes the content (encrypted when an Encrypt is given); a failure is only printed.
     */
    public static void saveFile(String dir, String fileName, byte[] content, boolean append, Encrypt encrypt) {
        try {
            com.melsavio.loader.imageloader.IoUtil.writeFile(dir, fileName, content, append, encrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean createFile(String dir, String fileName) throws IOException, U17NoSDCardException {
        return com.melsavio.loader.imageloader.IoUtil.createFileIfAbsent(dir, fileName);
    }
}
