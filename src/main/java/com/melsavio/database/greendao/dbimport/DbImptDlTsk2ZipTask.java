/*
 * Turns rows of the old DownLoadTask table into new ZipTask rows, one per chapter whose LOADSTATE
 * is "1". Apart from LOADSTATE, no old column is renamed. onImportFromMap fills in the rest,
 * keying each task with the same chapterTaskKey the chapter importer uses and grouping it under
 * its comic id. saveDbInfo wraps the list and saves it through saveZipTask.
 */
package com.melsavio.database.greendao.dbimport;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melsavio.comic.phone.R;
import com.melsavio.database.IDatabaseManForDownload;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.database.greendao.ZipTaskWrap;
import com.melsavio.utils.KeyGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DbImptDlTsk2ZipTask extends DbImptInfoDownload<ZipTaskWrap, DbZipTask> {
    private static final Map<String, String> sImportMap = new HashMap<>();

    static {
        sImportMap.put("LOADSTATE", "status");
    }

    public DbImptDlTsk2ZipTask(IDatabaseManForDownload dbMan) {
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
    Class<DbZipTask> getInfoClz() {
        return DbZipTask.class;
    }

    @NonNull
    @Override
    String getNewTableName() {
        return "ZipTask";
    }

    @Nullable
    @Override
    Map<String, String> getFieldImportMap() {
        return sImportMap;
    }

    @Override
    protected void onImportFromMap(Map<String, String> src, Map<String, String> dest) {
        String loadState = src.get("LOADSTATE");
        // Rows with any other LOADSTATE, or none, clear the result map.
        if (loadState == null || !"1".equals(loadState)) {
            dest.clear();
        } else {
            String chapterId = src.get("ID");
            String comicId = src.get("COMICID");
            // Uses the same key scheme and argument order as DbImptDlTsk2ChapterTaskInfo, so a zip
            // task and its chapter task share a taskId.
            String taskId = KeyGenerator.chapterTaskKey(Long.valueOf(comicId), Long.valueOf(chapterId));
            dest.put("taskId", taskId);
            dest.put("type", "0");
            dest.put("groupId", comicId);
            // These are fixed values rather than copied ones. status repeats the "1" already
            // mapped from LOADSTATE, and currBytes equals totalBytes.
            dest.put("status", "1");
            dest.put("currBytes", "100");
            dest.put("totalBytes", "100");
        }
    }

    @Override
    boolean saveDbInfo(Context context, List dbInfoLst) {
        List<ZipTaskWrap> wrapperLst = ZipTaskWrap.wrapList(dbInfoLst);
        return dbMan.saveZipTask(context, wrapperLst);
    }

    @Override
    public String getImportMsg(Context context) {
        return context.getString(R.string.importing_download_comic);
    }

}
