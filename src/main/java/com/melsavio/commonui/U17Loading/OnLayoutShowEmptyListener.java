package com.melsavio.commonui.U17Loading;

import android.view.View;

/**
 * Called once, when the empty view of a loading layout is first shown.
 */
public interface OnLayoutShowEmptyListener {
    void onFirstViewCreated(View rootView);
}
