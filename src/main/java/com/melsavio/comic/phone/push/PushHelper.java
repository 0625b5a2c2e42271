package com.melsavio.comic.phone.push;

import android.util.Log;

/**
 * Push stand-in: no push service is connected, so binding the signed-in user's id as the push
 * alias (and removing it on sign-out) only logs.
 */
public class PushHelper {
    public static final String ALIAS_TYPE = "melsavio_user_id";
    private static final String TAG = "PushHelper";

    private static PushHelper instance;

    public static synchronized PushHelper getInstance() {
        if (instance == null) {
            instance = new PushHelper();
        }
        return instance;
    }

    public void addAlias(String alias, String type) {
        Log.d(TAG, "push stand-in: alias " + alias + " (" + type + ") not sent");
    }

    public void removeAlias(String alias, String type) {
        Log.d(TAG, "push stand-in: alias " + alias + " (" + type + ") not removed remotely");
    }
}
