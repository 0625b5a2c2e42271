package com.melsavio.database;

/**
 * A database item whose getDaoInfo() is a DbFavoriteGroup.
 */
public interface IFavoriteGroup {
    Object getDaoInfo();

    int getId();

    String getGroupName();
}
