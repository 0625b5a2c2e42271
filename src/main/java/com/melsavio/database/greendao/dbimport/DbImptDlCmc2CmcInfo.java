/*
 * Imports rows of the old DownLoadComicInfo table (old version 3) into the new ComicInfo table.
 * Each old row arrives as a column-name-to-string map. The base importFromMap renames its columns
 * via sImportMap, then onImportFromMap drops comics with no loaded tasks and adds derived fields.
 * saveDbInfo wraps the resulting DbComicInfo list and hands it to the download database manager in
 * one call.
 */
package com.melsavio.database.greendao.dbimport;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melsavio.comic.phone.R;
import com.melsavio.database.IDatabaseManForDownload;
import com.melsavio.database.dao4download.DbComicInfo;
import com.melsavio.database.greendao.DownloadComicWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbImptDlCmc2CmcInfo extends DbImptInfoDownload<DownloadComicWrapper, DbComicInfo> {
    private static final boolean DEBUG = DbImporterCfg.DEBUG;
    private static final String TAG = DbImporterCfg.TAG;

    /**
     * Maps old column names to new field names. Columns not listed here are not copied by the base
     * renaming step.
     */
    private static final Map<String, String> sImportMap = new HashMap<>();
    static {
        sImportMap.put("ID", "comicId");
        sImportMap.put("NAME", "name");
        sImportMap.put("LOADEDTOTOALTASK", "loadedTaskSize");
        sImportMap.put("COVER", "cover");
        sImportMap.put("LOCALDIR", "localDir");
        sImportMap.put("STARTTIME", "startTime");
    }

    public DbImptDlCmc2CmcInfo(IDatabaseManForDownload dbMan) {
        super(dbMan);
    }

    @Override
    int getDbVersion() {
        return 3;
    }

    @NonNull
    @Override
    String getOldDbName() {
        return "DownLoadComicInfo";
    }

    @NonNull
    @Override
    Class<DbComicInfo> getInfoClz() {
        return DbComicInfo.class;
    }

    @NonNull
    @Override
    String getNewTableName() {
        return "ComicInfo";
    }

    @Nullable
    @Override
    Map<String, String> getFieldImportMap() {
        return sImportMap;
    }

    @Override
    protected void onImportFromMap(Map<String, String> src, Map<String, String> dest) {
        String loadedtaskStr = src.get("LOADEDTOTOALTASK");
        // A missing or "0" LOADEDTOTOALTASK empties the whole result map, so none of this comic's
        // fields remain. Any other value, e.g. "12", sets status to the constant "1" and puts "12"
        // into comicChapterCount as well as loadedTaskSize.
        if (loadedtaskStr == null || loadedtaskStr.equals("0")) {
            dest.clear();
        } else {
            dest.put("status", "1");
            dest.put("comicChapterCount", loadedtaskStr);
        }
    }

    @Override
    boolean saveDbInfo(Context context, List dbInfoLst) {
        List<DownloadComicWrapper> wrapperLst = DownloadComicWrapper.wrapList(dbInfoLst);
        return dbMan.saveDownloadComicInfos(context, wrapperLst);
    }

    @Override
    public String getImportMsg(Context context) {
        return context.getString(R.string.importing_download_comic);
    }
}
