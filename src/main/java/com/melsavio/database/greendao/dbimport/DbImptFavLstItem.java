/*
 * Imports bookmarked comics from the old FavoriteListItem table (version 4) into the new table of
 * the same name. Twelve old columns are renamed one-to-one through sMapDb2DaoFavLstItem. The
 * inherited onImportFromMap has an empty body, so no row is cleared or extended. saveDbInfo wraps
 * the DbFavoriteListItem list and saves it through the favorites database manager.
 */
package com.melsavio.database.greendao.dbimport;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melsavio.comic.phone.R;
import com.melsavio.database.IDatabaseManForFav;
import com.melsavio.database.greendao.DbFavoriteListItem;
import com.melsavio.database.greendao.FavoriteListItemWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DbImptFavLstItem extends DbImptInfoGreenDao<FavoriteListItemWrapper, DbFavoriteListItem> {

    /**
     * Each entry renames an old upper-case column to its new field, and the old ID becomes the new
     * id. Columns absent from this map, or with empty values, are not copied.
     */
    private static HashMap<String, String> sMapDb2DaoFavLstItem = new HashMap<>();

    static {
        sMapDb2DaoFavLstItem.put("ID", "id");
        sMapDb2DaoFavLstItem.put("LASTUPDATECHAPTERID", "lastUpdateChapterId");
        sMapDb2DaoFavLstItem.put("LASTREADCHAPTERID", "lastReadChapterId");
        sMapDb2DaoFavLstItem.put("CHANGESTATE", "changeState");
        sMapDb2DaoFavLstItem.put("TYPE", "type");
        sMapDb2DaoFavLstItem.put("LASTUPDATETIME", "lastUpdateTime");
        sMapDb2DaoFavLstItem.put("ADDTIME", "addTime");
        sMapDb2DaoFavLstItem.put("COVER", "cover");
        sMapDb2DaoFavLstItem.put("NAME", "name");
        sMapDb2DaoFavLstItem.put("LASTUPDATECHAPTERNAME", "lastUpdateChapterName");
        sMapDb2DaoFavLstItem.put("LASTREADCHAPTERNAME", "lastReadChapterName");
        sMapDb2DaoFavLstItem.put("FIRSTLETTER", "firstLetter");
    }

    public DbImptFavLstItem(IDatabaseManForFav dbMan) {
        super(dbMan);
    }

    @Override
    int getDbVersion() {
        return 4;
    }

    @NonNull
    @Override
    String getOldDbName() {
        return "FavoriteListItem";
    }

    @NonNull
    @Override
    Class<DbFavoriteListItem> getInfoClz() {
        return DbFavoriteListItem.class;
    }

    @NonNull
    @Override
    String getNewTableName() {
        return "FavoriteListItem";
    }

    @Nullable
    @Override
    Map<String, String> getFieldImportMap() {
        return sMapDb2DaoFavLstItem;
    }

    @Override
    boolean saveDbInfo(Context context, List dbInfoLst) {
        List<FavoriteListItemWrapper> wList = FavoriteListItemWrapper.wrapList(dbInfoLst);
        // Returns the manager's result, which the base declares as true on success and false on
        // failure.
        return dbMan.saveFavoriteListItems(context, wList);
    }

    @Override
    public String getImportMsg(Context context) {
        return context.getString(R.string.importing_bookmark);
    }
}
