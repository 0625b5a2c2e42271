package com.melsavio.utils.event;

/**
 * Edit button of a bookshelf tab clicked. The tab index (0 favourites, 1 history, 2 downloads) is read as getTabIndex or getType.
 */
public class BookshelfEvent {
    private int tabIndex;

    public BookshelfEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public int getType() {
        return tabIndex;
    }
}
