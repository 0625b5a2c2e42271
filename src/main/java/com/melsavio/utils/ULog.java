package com.melsavio.utils;

import android.util.Log;

import com.melsavio.configs.U17AppCfg;

/**
 * Logging over android.util.Log. Debug output (debug, log, d, print) is written only while
 * U17AppCfg.DEBUG is on; errors always are.
 */
public class ULog {
    private static final String DEFAULT_TAG = "melsavio";

    public static void debug(String tag, String msg) {
        if (U17AppCfg.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void print(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void logError(String msg) {
        error(DEFAULT_TAG, msg);
    }
}
