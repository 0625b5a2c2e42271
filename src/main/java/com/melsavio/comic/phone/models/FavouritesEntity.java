/*
 * Pairs a favourite list item with a selected flag for the bookshelf edit mode. The item is fixed
 * at construction and only the flag changes.
 */
package com.melsavio.comic.phone.models;

import com.melsavio.database.IFavoriteListItem;

/**
 * A favourite record with its selected flag for the bookshelf edit (delete) mode.
 */
public class FavouritesEntity {
    private final IFavoriteListItem favoriteItem;
    private boolean selected;

    public FavouritesEntity(IFavoriteListItem favoriteItem, boolean selected) {
        this.favoriteItem = favoriteItem;
        this.selected = selected;
    }

    public IFavoriteListItem getFavoriteItem() {
        return favoriteItem;
    }

    /**
     * Returns the same item as getFavoriteItem; both names are read by callers.
     */
    public IFavoriteListItem getItem() {
        return favoriteItem;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // The adapter flips this when a row is tapped in edit mode.
        this.selected = selected;
    }
}
