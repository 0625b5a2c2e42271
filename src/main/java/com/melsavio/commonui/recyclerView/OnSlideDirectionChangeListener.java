package com.melsavio.commonui.recyclerView;

/**
 * Called when the scroll direction of a list changes.
 */
public interface OnSlideDirectionChangeListener {
    void onSlideDirectionChange(int direction);
}
