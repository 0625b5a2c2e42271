package com.melsavio.commonui.callback;

/**
 * Button clicks of DialogTwoButton.
 */
public interface DialogTwoButtonCallback {
    void onNegativeClick();

    void onPositiveClick(int arg);
}
