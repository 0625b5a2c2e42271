// Plain stand-in for the QQ SDK (com.tencent.tauth), a sign-in/share service that no registry
// serves. It behaves as if QQ were not installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {
    /** Non-zero result: the conversation could not be opened. */
    private static final int ERROR_NOT_INSTALLED = -1;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int startWPAConversation(Activity activity, String uin, String sigContent) {
        return ERROR_NOT_INSTALLED;
    }

    public int startWPAConversation(Activity activity, String type, String uin, String sigContent) {
        return ERROR_NOT_INSTALLED;
    }

    public boolean joinQQGroup(Activity activity, String key) {
        return false;
    }
}
