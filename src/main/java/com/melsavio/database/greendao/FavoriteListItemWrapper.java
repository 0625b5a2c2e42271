/*
 * Wraps each DbFavoriteListItem behind IFavoriteListItem for modules that work only with the
 * interface. The constructor is protected, so code outside this package and its subclasses gets
 * wrappers through wrapList.
 */
package com.melsavio.database.greendao;

import android.support.annotation.NonNull;

import com.melsavio.database.DatabaseInfoWrapperBase;
import com.melsavio.database.IFavoriteListItem;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListItemWrapper extends DatabaseInfoWrapperBase<DbFavoriteListItem> implements IFavoriteListItem {
    protected FavoriteListItemWrapper(DbFavoriteListItem favoriteListItem) {
        super(favoriteListItem);
    }


    @NonNull
    public static ArrayList<IFavoriteListItem> wrapList(@NonNull List<DbFavoriteListItem> dbFavoriteListItems){
        // Makes a new list with one wrapper per item, in input order; an empty input gives an
        // empty list.
        ArrayList<IFavoriteListItem> result = new ArrayList<>();
        for(DbFavoriteListItem dbFavoriteListItem:dbFavoriteListItems){
            result.add(new FavoriteListItemWrapper(dbFavoriteListItem));
        }
        return result;
    }
}
