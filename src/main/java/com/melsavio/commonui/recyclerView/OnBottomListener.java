package com.melsavio.commonui.recyclerView;

/**
 * Called when a list has been scrolled to its last item.
 */
public interface OnBottomListener {
    void onBottom();
}
