package com.melsavio.commonui.U17Loading;

/**
 * Called when the user taps the error view of a loading layout.
 */
public interface OnLayoutErrorRetryListener {
    void onRetry();
}
