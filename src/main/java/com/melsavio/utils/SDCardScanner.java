/*
 * Wraps StatFs for a single path. The float variants return the same long byte counts widened to
 * float.
 */
package com.melsavio.utils;

import android.os.StatFs;

/**
 * Total and free bytes of the volume holding a path (0 when it cannot be read).
 */
public class SDCardScanner {

    public static long getTotalSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            // Block count times block size is computed as long. A missing or unreadable path makes
            // StatFs throw, which yields 0.
            return (long) stat.getBlockCount() * stat.getBlockSize();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long getAvailableSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            return (long) stat.getAvailableBlocks() * stat.getBlockSize();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static float getTotalBytes(String path) {
        return getTotalSize(path);
    }

    public static float getAvailableBytes(String path) {
        return getAvailableSize(path);
    }
}
