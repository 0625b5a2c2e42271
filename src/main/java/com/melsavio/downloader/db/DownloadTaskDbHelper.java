/*
 * Reads and writes chapter download records (DbChapterTaskInfo) through the shared download
 * database manager. Lookups fetch IDownloadChapter lists by task id, comic id or chapter id and
 * cast each getDaoInfo() to DbChapterTaskInfo. Single-record lookups keep only the first match,
 * and map builders key records by chapter id or by task id. Writes wrap records with
 * DownloadChapterWrapper.wrapList and return the manager's saveChapters result. List and map
 * lookups that find nothing return null rather than an empty collection.
 */
package com.melsavio.downloader.db;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.database.IDatabaseManForDownload;
import com.melsavio.database.IDownloadChapter;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.greendao.DatabaseMan4DownloadImp;
import com.melsavio.database.greendao.DownloadChapterWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DownloadTaskDbHelper {
    private IDatabaseManForDownload dbManager;
    private Context context;

    public DownloadTaskDbHelper(Context context) {
        dbManager = DatabaseMan4DownloadImp.getInstance(context);
        this.context = context;
    }

    /**
     * Every row is cast, but only index 0 is returned: if two rows share the task id, the one the
     * manager lists first wins. Returns null when no row matches.
     */
    public DbChapterTaskInfo getChapterByTaskId(String taskId) {
        List<IDownloadChapter> iDownloadChapterList = dbManager.loadChaptersByTaskId(context, taskId);
        DbChapterTaskInfo dbChapterTaskInfo = null;
        if (iDownloadChapterList != null && !iDownloadChapterList.isEmpty()) {
            List<DbChapterTaskInfo> dbChapterTaskInfoList = new ArrayList<DbChapterTaskInfo>();
            for (IDownloadChapter downloadChapter : iDownloadChapterList) {
                dbChapterTaskInfo = (DbChapterTaskInfo) downloadChapter.getDaoInfo();
                dbChapterTaskInfoList.add(dbChapterTaskInfo);
            }
            dbChapterTaskInfo = dbChapterTaskInfoList.get(0);
        } else {
            dbChapterTaskInfo = null;
        }
        return dbChapterTaskInfo;
    }

    /**
     * Goes through getChaptersByComicId, so it inherits that method's saveChapters() call and its
     * null result. Task ids are copied in load order, duplicates and nulls included.
     */
    @Nullable
    public List<String> getTaskIdsByComicId(int comicId) {
        List<DbChapterTaskInfo> infos = getChaptersByComicId(comicId);
        List<String> taskIds = null;
        if (infos != null && !infos.isEmpty()) {
            taskIds = new ArrayList<>();
            for (DbChapterTaskInfo info : infos) {
                String taskId = info.getTaskId();
                taskIds.add(taskId);
            }
        }
        return taskIds;
    }

    /**
     * Returns null when the comic has no chapter rows, and otherwise returns one record per row in
     * the manager's order.
     */
    @Nullable
    public List<DbChapterTaskInfo> getChaptersByComicId(long comicId) {
        // Called with no chapters, so it saves nothing and returns false.
        saveChapters();

        List<DbChapterTaskInfo> dbChapterTaskInfoList;
        List<IDownloadChapter> iDownloadChapterList = dbManager.loadChaptersByComicId(context, comicId);
        if (iDownloadChapterList != null && !iDownloadChapterList.isEmpty()) {
            dbChapterTaskInfoList = new ArrayList<DbChapterTaskInfo>();
            for (IDownloadChapter downloadChapter : iDownloadChapterList) {
                DbChapterTaskInfo dbChapterTaskInfo = (DbChapterTaskInfo) downloadChapter.getDaoInfo();
                dbChapterTaskInfoList.add(dbChapterTaskInfo);
            }
        } else {
            return null;
        }
        return dbChapterTaskInfoList;
    }

    /**
     * Wraps the single record in a one-element list so it can share the list-based saveChapters
     * call used by every write here.
     */
    @NonNull
    public boolean saveChapter(@NonNull DbChapterTaskInfo dbChapterTaskInfo) {
        List<DbChapterTaskInfo> list = new ArrayList<DbChapterTaskInfo>();
        list.add(dbChapterTaskInfo);
        List<IDownloadChapter> iDownloadChapterList = DownloadChapterWrapper.wrapList(list);
        return dbManager.saveChapters(context, iDownloadChapterList);
    }

    /**
     * An empty or null list returns false before the manager is called, which is the same value a
     * failed save gives.
     */
    @NonNull
    public boolean saveChapterList(@NonNull List<DbChapterTaskInfo> chapterTaskInfos) {
        if (DataTypeUtils.isEmpty(chapterTaskInfos)) {
            return false;
        }
        List<IDownloadChapter> iDownloadChapterList = DownloadChapterWrapper.wrapList(chapterTaskInfos);
        return dbManager.saveChapters(context, iDownloadChapterList);
    }

    /**
     * Zero arguments return false without touching the database. The array is copied into an
     * ArrayList before wrapping.
     */
    @NonNull
    public boolean saveChapters(@NonNull DbChapterTaskInfo... dbChapterTaskInfoss) {
        if (dbChapterTaskInfoss.length == 0) {
            return false;
        }
        List<DbChapterTaskInfo> list = new ArrayList<DbChapterTaskInfo>(Arrays.asList(dbChapterTaskInfoss));
        List<IDownloadChapter> iDownloadChapterList = DownloadChapterWrapper.wrapList(list);
        return dbManager.saveChapters(context, iDownloadChapterList);
    }

    /**
     * Despite the name, this takes a comic id, loads all of that comic's chapters, and keys them
     * by getChapterId(). If two rows share a chapter id, HashMap.put keeps the later one. Returns
     * null when none are found.
     */
    @Nullable
    public HashMap<Long, DbChapterTaskInfo> getChapterMapByChapterId(long comicId) {
        List<IDownloadChapter> iDownloadChapterList = dbManager.loadChaptersByComicId(context, comicId);
        HashMap<Long, DbChapterTaskInfo> resultMap = null;
        if (iDownloadChapterList != null && !iDownloadChapterList.isEmpty()) {
            resultMap = new HashMap<Long, DbChapterTaskInfo>();
            for (IDownloadChapter downloadChapter : iDownloadChapterList) {
                DbChapterTaskInfo dbChapterTaskInfo = (DbChapterTaskInfo) downloadChapter.getDaoInfo();
                resultMap.put(dbChapterTaskInfo.getChapterId(), dbChapterTaskInfo);
            }
        }
        return resultMap;
    }

    /**
     * Same result as getChapterMapByChapterId, keyed by chapter id.
     */
    @Nullable
    public HashMap<Long, DbChapterTaskInfo> getChapterTaskMap(long comicId) {
        return getChapterMapByChapterId(comicId);
    }

    /**
     * Same result as getChapterMapByChapterId, keyed by chapter id.
     */
    @Nullable
    public HashMap<Long, DbChapterTaskInfo> loadChapterTaskMap(long comicId) {
        return getChapterMapByChapterId(comicId);
    }

    /**
     * True when at least one chapter row has this id. A null or empty load gives false.
     */
    public boolean hasChaptersById(int chapterId) {
        List<IDownloadChapter> iDownloadChapterList = dbManager.loadChaptersById(context, chapterId);
        return !DataTypeUtils.isEmpty(iDownloadChapterList);
    }

    /**
     * Identical to saveChapter, so an update is the same save call with the same boolean result.
     */
    @NonNull
    public boolean updateChapter(@NonNull DbChapterTaskInfo dbChapterTaskInfo) {
        List<DbChapterTaskInfo> list = new ArrayList<DbChapterTaskInfo>();
        list.add(dbChapterTaskInfo);
        List<IDownloadChapter> iDownloadChapterList = DownloadChapterWrapper.wrapList(list);
        return dbManager.saveChapters(context, iDownloadChapterList);
    }

    /**
     * Hands the DbChapterTaskInfo list to the manager as is, with no wrapping, unlike the save
     * methods.
     */
    @NonNull
    public boolean deleteChapters(List<DbChapterTaskInfo> dbChapterTaskInfoList) {
        return dbManager.deleteChaptersByIds(context, dbChapterTaskInfoList);
    }

    /**
     * Loads a comic's chapters keyed by getTaskId(). Records that share a task id collapse to the
     * last one loaded, and the method returns null when there are none.
     */
    @Nullable
    public HashMap<String, DbChapterTaskInfo> getChapterMapByTaskId(long comicId) {
        List<IDownloadChapter> iDownloadChapterList = dbManager.loadChaptersByComicId(context, comicId);
        HashMap<String, DbChapterTaskInfo> resultMap = null;
        if (iDownloadChapterList != null && !iDownloadChapterList.isEmpty()) {
            resultMap = new HashMap<String, DbChapterTaskInfo>();
            for (IDownloadChapter downloadChapter : iDownloadChapterList) {
                DbChapterTaskInfo dbChapterTaskInfo = (DbChapterTaskInfo) downloadChapter.getDaoInfo();
                resultMap.put(dbChapterTaskInfo.getTaskId(), dbChapterTaskInfo);
            }
        }
        return resultMap;
    }

    /**
     * Keeps only the first row the manager returns for this id, and returns null when there is
     * none.
     */
    @Nullable
    public DbChapterTaskInfo getChapterById(long chapterId) {
        List<IDownloadChapter> iDownloadChapterList = dbManager.loadChaptersById(context, chapterId);
        DbChapterTaskInfo dbChapterTaskInfo = null;
        if (iDownloadChapterList != null && !iDownloadChapterList.isEmpty()) {
            List<DbChapterTaskInfo> dbChapterTaskInfoList = new ArrayList<DbChapterTaskInfo>();
            for (IDownloadChapter downloadChapter : iDownloadChapterList) {
                dbChapterTaskInfo = (DbChapterTaskInfo) downloadChapter.getDaoInfo();
                dbChapterTaskInfoList.add(dbChapterTaskInfo);
            }
            dbChapterTaskInfo = dbChapterTaskInfoList.get(0);
        }
        return dbChapterTaskInfo;
    }

    @NonNull
    public boolean deleteChapterById(@NonNull long chapterId) {
        return dbManager.deleteChaptersById(context, chapterId);
    }
}
