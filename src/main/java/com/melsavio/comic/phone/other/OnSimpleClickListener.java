package com.melsavio.comic.phone.other;

/**
 * Lets a page (the last app-guide page) notify its host activity of a click.
 */
public interface OnSimpleClickListener {
    void onSimpleClick();
}
