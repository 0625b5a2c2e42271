package com.melsavio.commonui.callback;

import android.os.Bundle;

/**
 * Result of a dialog or page action, handed back as a Bundle.
 */
public interface CustomCallback {
    void onCallback(Bundle bundle);
}
