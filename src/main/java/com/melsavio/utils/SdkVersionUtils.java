/*
 * Compares the running API level with named release codes. Each alternate-named method forwards to
 * the matching has-check.
 */
package com.melsavio.utils;

import android.os.Build;

public class SdkVersionUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHoneycombOrLater() {
        return hasHoneycomb();
    }

    public static boolean hasNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAtLeastNougat() {
        return hasNougat();
    }
}
