package com.melsavio.comic.phone.push;

import android.content.Context;
import android.util.Log;

/**
 * Push stand-in: no push service is registered. init() only records that the app asked for push.
 */
public class PushManger {
    private static final String TAG = "PushManger";
    private static PushManger instance;

    private final Context context;
    private boolean initialized;

    private PushManger(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushManger getInstance(Context context) {
        if (instance == null) {
            instance = new PushManger(context);
        }
        return instance;
    }

    public void init() {
        if (!initialized) {
            initialized = true;
            Log.d(TAG, "push stand-in: no push service for " + context.getPackageName());
        }
    }
}
