// Plain stand-in for the Weibo SDK's log helper (com.sina.weibo.sdk.utils). The served Weibo SDK
// has no utils package (and ships native code). It writes to the Android log.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
