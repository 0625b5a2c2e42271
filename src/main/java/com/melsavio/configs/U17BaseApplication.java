package com.melsavio.configs;

import android.app.Application;
import android.content.Intent;

/**
 * Base of the application class: hands the application to U17AppCfg and can restart the app.
 */
public class U17BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        U17AppCfg.init(this);
    }

    /**
     * Restarts the app from its launcher activity in a fresh task.
     */
    public void start() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
