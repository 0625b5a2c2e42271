/*
 * Checks whether primary external storage is mounted read-write and returns its root path.
 */
package com.melsavio.utils;

import android.os.Environment;

public class SDCardHelper {

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
