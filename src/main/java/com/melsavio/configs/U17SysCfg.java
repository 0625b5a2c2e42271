package com.melsavio.configs;

import android.content.Context;
import android.provider.Settings;

public class U17SysCfg {

    /**
     * Read through the application context, whatever context is passed.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(U17AppCfg.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
