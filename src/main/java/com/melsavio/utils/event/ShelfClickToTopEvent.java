package com.melsavio.utils.event;

/**
 * Bookshelf tab clicked again: scroll its list to the top. The tab index (0 favourites, 1 history, 2 downloads) is read as getTabIndex or getType.
 */
public class ShelfClickToTopEvent {
    private int tabIndex;

    public ShelfClickToTopEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public int getType() {
        return tabIndex;
    }
}
