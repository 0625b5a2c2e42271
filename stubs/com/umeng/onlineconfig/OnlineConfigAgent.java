// Plain stand-in for Umeng online config (com.umeng.onlineconfig), a remote-config service that
// no registry serves. It fetches nothing and knows no parameter.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void updateOnlineConfig(Context context) {
    }

    /** Always "": no remote parameter is set. */
    public String getConfigParams(Context context, String key) {
        return "";
    }
}
