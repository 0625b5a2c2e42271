/*
 * Declares the favourites and records contract of a database manager on top of IDatabaseMan. Items
 * go in through wrapper interfaces such as IFavoriteListItem and IChapterRecordItem, while a
 * single read record and the user messages come back as greendao entities. The message methods
 * take no Context and are keyed by a user id and a time bound.
 */
package com.melsavio.database;

import android.content.Context;

import com.melsavio.database.greendao.DbReadRecordItem;
import com.melsavio.database.greendao.DbUserMessageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites, favourite groups, read records, chapter records and seen user messages.
 * The lists are returned as raw ArrayLists; each caller takes them as the list type it works with.
 */
public interface IDatabaseManForFav extends IDatabaseMan {

    boolean saveFavoriteListItems(Context context, List<? extends IFavoriteListItem> favoriteListItems);

    ArrayList loadFavoriteListItems(Context context);

    ArrayList loadAllFavoriteListItems(Context context);

    boolean clearFavorite(Context context);

    boolean clearFavoriteExceptLocal(Context context);

    /**
     * Keys come as an ArrayList of boxed Long, so a caller holding a long array must box and copy
     * it first.
     */
    boolean deleteFavoritesByKey(Context context, ArrayList<Long> keys);

    boolean isFavoriteExist(Context context, long comicId);

    IFavoriteListItem getFavoriteItem(Context context, long comicId);

    /**
     * The parameter is an ArrayList of exactly IFavoriteGroup, so a list typed with a subtype does
     * not fit without widening.
     */
    boolean saveFavoriteGroup(Context context, ArrayList<IFavoriteGroup> favoriteGroups);

    ArrayList loadFavoriteGroup(Context context);

    int loadUpdateComicNumber(Context context);

    boolean saveChapterRecordItems(Context context, ArrayList<IChapterRecordItem> items);

    List<IChapterRecordItem> loadChapterRecordItems(Context context, long comicId);

    List<IChapterRecordItem> loadChapterRecordItems(Context context, long comicId, int status);

    boolean clearChapterRecords(Context context);

    boolean clearChapterRecords(Context context, long comicId);

    ArrayList loadReadRecordItems(Context context);

    DbReadRecordItem loadReadRecordItem(Context context, long comicId);

    boolean saveReadRecordItemItems(Context context, List<? extends IReadRecordItem> entitys);

    boolean clearReadRecords(Context context);

    /**
     * Comic ids are boxed Long varargs, so a single id and a Long array both fit.
     */
    boolean deleteReadRecords(Context context, Long... comicIds);

    boolean saveUserMessageItems(List<DbUserMessageItem> messages);

    List<DbUserMessageItem> loadUserMessageItems(int userId, long beforeTime);

    long getUserMessageRecordsCount(int userId, long beforeTime);

    boolean clearOldMessage(long beforeTime);
}
