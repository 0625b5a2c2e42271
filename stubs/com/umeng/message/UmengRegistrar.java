// Plain stand-in for the old Umeng push SDK (com.umeng.message). The served push SDK no longer
// has UmengRegistrar (and ships native code). Nothing is registered with a push service: the
// device gets a fixed local registration id, so the app's token upload runs.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    /** "local-" + the package name: a stand-in id, the same on every call. */
    public static String getRegistrationId(Context context) {
        return "local-" + context.getPackageName();
    }
}
