/*
 * Static helpers that classify image URLs by file-name suffix, detect WebP data from its header
 * bytes, and drain an input stream into a byte array while closing it.
 */
package com.melsavio.loader.imageloader;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageFormatUtil {

    public static final int TYPE_NONE = -1;
    public static final int TYPE_05 = 0;
    public static final int TYPE_50 = 1;
    public static final int TYPE_OTHER = 2;

    /**
     * Matching is case-sensitive on the end of the string: "p/cover05.jpg" gives TYPE_05,
     * "p/cover50.jpg" gives TYPE_50, "cover.JPG" or "cover05.png" gives TYPE_OTHER, and null or
     * empty gives TYPE_NONE.
     */
    public static int getImageType(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl))
            return TYPE_NONE;
        else if (imageUrl.endsWith("05.jpg"))
            return TYPE_05;
        else if (imageUrl.endsWith("50.jpg"))
            return TYPE_50;
        else {
            return TYPE_OTHER;
        }
    }

    /**
     * Whether the bytes are in webP format
     *
     * @param bytes image data
     * @return true if webp format already
     */
    public static boolean isWebp(byte[] bytes) {
        // Needs more than 12 bytes, so a bare 12-byte header returns false.
        return bytes != null && bytes.length > 12
                && bytes[0] == 'R' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == 'F'
                && bytes[8] == 'W' && bytes[9] == 'E' && bytes[10] == 'B' && bytes[11] == 'P';
    }

    /**
     * Reads the stream fully into bytes and closes it.
     *
     * @param is steam
     * @return buffer
     */
    public static byte[] readAll(InputStream is) {
        // 读出流
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        byte[] cache = new byte[1024];
        int num;
        try {
            while ((num = is.read(cache)) >= 0) {
                bos.write(cache, 0, num);
                bos.flush();
            }
            // The 1024-byte scratch buffer is replaced by the whole content.
            cache = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                is.close();
                // After a read failure the bytes gathered so far are returned rather than null.
                cache = bos.toByteArray();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                is.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return cache;
    }
}
