package com.melsavio.comic.phone.other;

/**
 * Option chosen in the cover long-click dialog: 1 = save the cover, 2 = share it.
 */
public interface OnCoverLongClickItemClickListener {
    void onShareOptionClick(int position);
}
