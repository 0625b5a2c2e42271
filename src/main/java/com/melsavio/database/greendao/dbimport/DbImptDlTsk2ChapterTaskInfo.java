/*
 * Imports chapter rows from the old DownLoadTask table (version 1) into the new ChapterTaskInfo
 * table. Columns are renamed via sImportMap, then onImportFromMap keeps only rows whose LOADSTATE
 * is exactly "1" and builds each row's taskId from its comic and chapter ids. The same old table
 * also feeds DbImptDlTsk2ZipTask, which applies the same LOADSTATE filter, so both importers keep
 * the same rows.
 */
package com.melsavio.database.greendao.dbimport;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melsavio.comic.phone.R;
import com.melsavio.database.IDatabaseManForDownload;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.greendao.DownloadChapterWrapper;
import com.melsavio.utils.KeyGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DbImptDlTsk2ChapterTaskInfo extends DbImptInfoDownload<DownloadChapterWrapper, DbChapterTaskInfo> {
    /**
     * LOADSTATE is not mapped here. It is only read in onImportFromMap as a filter.
     */
    private static final Map<String, String> sImportMap = new HashMap<>();

    static {
        sImportMap.put("ID", "chapterId");
        sImportMap.put("COMICID", "comicId");
        sImportMap.put("CHAPTERNAME", "name");
        sImportMap.put("TOTALIMAGE", "totalmages");
        sImportMap.put("TOTOALSIZE", "totalbytes");
    }

    public DbImptDlTsk2ChapterTaskInfo(IDatabaseManForDownload dbMan) {
        super(dbMan);
    }

    @Override
    int getDbVersion() {
        return 1;
    }

    @NonNull
    @Override
    String getOldDbName() {
        return DbImporterCfg.DOWNLOAD_TASK_DB_NAME;
    }

    @NonNull
    @Override
    Class<DbChapterTaskInfo> getInfoClz() {
        return DbChapterTaskInfo.class;
    }

    @NonNull
    @Override
    String getNewTableName() {
        return "ChapterTaskInfo";
    }

    @Nullable
    @Override
    Map<String, String> getFieldImportMap() {
        return sImportMap;
    }

    @Override
    protected void onImportFromMap(Map<String, String> src, Map<String, String> dest) {
        String loadStateStr = src.get("LOADSTATE");
        // Any other value, including null, clears the result map.
        if (loadStateStr == null || !"1".equals(loadStateStr)) {
            dest.clear();
        } else {
            String chapterId = src.get("ID");
            String comicId = src.get("COMICID");
            // chapterTaskKey takes the comic id first, then the chapter id. Long.valueOf throws
            // NumberFormatException if either column is missing or not a number.
            String taskId = KeyGenerator.chapterTaskKey(Long.valueOf(comicId), Long.valueOf(chapterId));
            dest.put("taskId", taskId);
        }
    }

    @Override
    boolean saveDbInfo(Context context, List dbInfoLst) {
        List<DownloadChapterWrapper> wrapperLst = DownloadChapterWrapper.wrapList(dbInfoLst);
        return dbMan.saveChapters(context, wrapperLst);
    }

    @Override
    public String getImportMsg(Context context) {
        return context.getString(R.string.importing_download_comic);
    }

}
