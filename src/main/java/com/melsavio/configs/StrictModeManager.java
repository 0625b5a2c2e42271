package com.melsavio.configs;

import android.util.Log;

/**
 * Development switch: when enabled, callers rethrow what they would otherwise swallow. Off in
 * this build.
 */
public class StrictModeManager {
    private static final String TAG = "StrictModeManager";
    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isStrictModeEnabled() {
        return enabled;
    }

    public static void reportException(Exception e, String message) {
        Log.w(TAG, message, e);
        if (enabled) {
            throw new RuntimeException(message, e);
        }
    }
}
