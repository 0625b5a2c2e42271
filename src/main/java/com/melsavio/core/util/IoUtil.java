package com.melsavio.core.util;

/**
 * Writing of downloaded files for callers that do not handle I/O errors; the work is done by
 * loader.imageloader.IoUtil.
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
}
