package com.melsavio.commonui.callback;

import android.os.Bundle;

/**
 * Button clicks of NewDialogTwoButton: confirm is the positive (right) button, cancel the
 * negative (left) one. Each gets the bundle the dialog supplies for that button.
 */
public interface NewDialogTwoButtonCallback {
    void onDialogConfirm(Bundle data);

    void onDialogCancel(Bundle data);
}
