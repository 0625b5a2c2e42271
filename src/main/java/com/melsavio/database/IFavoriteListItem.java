package com.melsavio.database;

/**
 * A database item whose getDaoInfo() is a DbFavoriteListItem.
 */
public interface IFavoriteListItem {
    Object getDaoInfo();
}
