// Plain stand-in for the old Umeng push SDK (com.umeng.message). The served push SDK no longer
// has UmengRegistrar (and ships native code). No device is ever registered.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    /** Always "": the device has no push registration. */
    public static String getRegistrationId(Context context) {
        return "";
    }
}
