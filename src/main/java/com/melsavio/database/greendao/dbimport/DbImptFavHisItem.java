/*
 * Imports reading-history rows from the old FavoriteHistoryItem table (version 1) into the new
 * ReadRecordItem table through the favorites database manager. After the base renames columns via
 * sMapDb2DaoReadHisItem, onImportFromMap copies ID and CHAPTERID into a second field each. It also
 * derives insertData from READTIME by cutting off its last three characters.
 */
package com.melsavio.database.greendao.dbimport;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melsavio.comic.phone.R;
import com.melsavio.database.IDatabaseManForFav;
import com.melsavio.database.greendao.DbReadRecordItem;
import com.melsavio.database.greendao.ReadRecordItemWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DbImptFavHisItem extends DbImptInfoGreenDao<ReadRecordItemWrapper, DbReadRecordItem> {

    /**
     * ID and CHAPTERID each map to one field here and are copied to a second field in
     * onImportFromMap.
     */
    private static HashMap<String, String> sMapDb2DaoReadHisItem = new HashMap<>();

    static {
        sMapDb2DaoReadHisItem.put("ID", "id");
        sMapDb2DaoReadHisItem.put("CHAPTERID", "readChapterId");
        sMapDb2DaoReadHisItem.put("IMAGEPOSITION", "page");
        sMapDb2DaoReadHisItem.put("CHAPTERNAME", "readChapterName");
        sMapDb2DaoReadHisItem.put("COMICNAME", "comicName");
        sMapDb2DaoReadHisItem.put("COVER", "comicCover");
    }

    public DbImptFavHisItem(IDatabaseManForFav dbMan) {
        super(dbMan);
    }

    @Override
    int getDbVersion() {
        return 1;
    }

    @NonNull
    @Override
    String getOldDbName() {
        return "FavoriteHistoryItem";
    }

    @NonNull
    @Override
    Class<DbReadRecordItem> getInfoClz() {
        return DbReadRecordItem.class;
    }

    @NonNull
    @Override
    String getNewTableName() {
        return "ReadRecordItem";
    }

    @Nullable
    @Override
    Map<String, String> getFieldImportMap() {
        return sMapDb2DaoReadHisItem;
    }

    @Override
    boolean saveDbInfo(Context context, List dbInfoLst) {
        List<ReadRecordItemWrapper> wList = ReadRecordItemWrapper.wrapList(dbInfoLst);
        return dbMan.saveReadRecordItemItems(context, wList);
    }

    @Override
    public String getImportMsg(Context context) {
        return context.getString(R.string.importing_favorite_comic);
    }

    @Override
    protected void onImportFromMap(Map<String, String> src, Map<String, String> dest) {
        // The base hook has an empty body, so this call adds nothing.
        super.onImportFromMap(src, dest);
        // comicId and chapterId are put even when the source column is absent, storing a null
        // value. The base renaming step, by contrast, skips empty values.
        dest.put("comicId", src.get("ID"));
        dest.put("chapterId", src.get("CHAPTERID"));

        String insertDate = src.get("READTIME");
        // An empty READTIME, or one of three characters or fewer, leaves insertData unset. For
        // example, "1500000000123" becomes "1500000000".
        if (!TextUtils.isEmpty(insertDate) && insertDate.length() > 3) {
            insertDate = insertDate.substring(0, insertDate.length() - 3);
            dest.put("insertData", insertDate);
        }
    }
}
