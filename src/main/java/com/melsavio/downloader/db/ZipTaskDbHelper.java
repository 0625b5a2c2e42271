/*
 * Keeps zip download task records (DbZipTask) in the shared download database manager. They can be
 * fetched by task id, group id or status, as lists or as maps keyed by task id. Reads unwrap
 * DownloadZipWrapper entries through getDaoInfo(), and writes wrap records in DownloadZipWrapper
 * first. Every write and delete runs inside synchronized(this), so writes through one helper
 * instance happen one at a time. Reads take no lock, and a separate instance has its own monitor.
 */
package com.melsavio.downloader.db;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.database.IDatabaseManForDownload;
import com.melsavio.database.IDownloadZip;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.database.greendao.DatabaseMan4DownloadImp;
import com.melsavio.database.greendao.DownloadZipWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ZipTaskDbHelper {

    private Context context;
    private IDatabaseManForDownload dbManager;

    public ZipTaskDbHelper(Context context) {
        this.context = context;
        this.dbManager = DatabaseMan4DownloadImp.getInstance(context);
    }

    /**
     * Returns null when the manager has no task for this id.
     */
    public DbZipTask getZipTaskById(String taskId) {
        IDownloadZip iDownloadZip = dbManager.loadZipTaskById(context, taskId);
        return iDownloadZip == null ? null : (DbZipTask) iDownloadZip.getDaoInfo();
    }

    /**
     * Same as getZipTaskById.
     */
    public DbZipTask getTaskById(String taskId) {
        return getZipTaskById(taskId);
    }

    /**
     * The comicId is passed as the group to filter on, together with the status values. A repeated
     * task id keeps the last record, and an empty or null result returns null.
     */
    public HashMap<String, DbZipTask> getZipTaskMapByGroupAndStatus(long comicId, Integer... status) {
        List<DownloadZipWrapper> iDownloadZips = dbManager.loadZipTasksByGroupAndStatus(context, comicId, Arrays.asList(status));
        HashMap<String, DbZipTask> resultMap = null;
        if (!DataTypeUtils.isEmpty(iDownloadZips)) {
            resultMap = new HashMap<String, DbZipTask>();
            for (DownloadZipWrapper downloadZip : iDownloadZips) {
                DbZipTask dbZipTask = downloadZip.getDaoInfo();
                resultMap.put(dbZipTask.getTaskId(), dbZipTask);
            }
        }
        return resultMap;
    }

    /**
     * Only null is checked here, so an empty load gives an empty list, and null is returned only
     * when the manager itself returns null.
     */
    @Nullable
    public List<DbZipTask> getAllZipTasks() {
        List<DownloadZipWrapper> iDownloadZips = dbManager.loadAllZipTasks(context);
        List<DbZipTask> dbZipTasks = null;
        if (iDownloadZips != null) {
            dbZipTasks = new ArrayList<DbZipTask>();
            for (IDownloadZip iDownloadZip : iDownloadZips) {
                DbZipTask dbZipTask = (DbZipTask)iDownloadZip.getDaoInfo();
                dbZipTasks.add(dbZipTask);
            }
        }
        return dbZipTasks;
    }

    /**
     * Returns null, not an empty list, when the group has no zip tasks.
     */
    public List<DbZipTask> getZipTasksByGroupId(long groupId) {
        List<DownloadZipWrapper> iDownloadZips = dbManager.loadZipTasksByGroupId(context, groupId);
        List<DbZipTask> dbZipTasks = null;
        if (!DataTypeUtils.isEmpty(iDownloadZips)) {
            dbZipTasks = new ArrayList<DbZipTask>();
            for (IDownloadZip iDownloadZip : iDownloadZips) {
                DbZipTask dbZipTask = (DbZipTask)iDownloadZip.getDaoInfo();
                dbZipTasks.add(dbZipTask);
            }
        }
        return dbZipTasks;
    }

    /**
     * Returns records in the manager's order, and null when none of the ids match.
     */
    public List<DbZipTask> getZipTasksByIds(List<String> taskIds) {
        List<DownloadZipWrapper> iDownloadZips = dbManager.loadZipTasksByIds(context, taskIds);
        List<DbZipTask> dbZipTasks = null;
        if (!DataTypeUtils.isEmpty(iDownloadZips)) {
            dbZipTasks = new ArrayList<DbZipTask>();
            for (IDownloadZip iDownloadZip : iDownloadZips) {
                DbZipTask dbZipTask = (DbZipTask)iDownloadZip.getDaoInfo();
                dbZipTasks.add(dbZipTask);
            }
        }
        return dbZipTasks;
    }

    /**
     * A null result from the manager gives null, while an empty result gives an empty list. The
     * two cases differ, so callers should check for both.
     */
    public List<DbZipTask> getZipTasksByStatus(Integer... status) {
        List<DbZipTask> zipTasks = new ArrayList<>();
        List<Integer> states = Arrays.asList(status);
        List<DbZipTask> allZipTasks = getAllZipTasks();

        List<DownloadZipWrapper> iDownloadZips = dbManager.loadZipTasksByStatus(context, Arrays.asList(status));
        if (iDownloadZips == null) {
            zipTasks = null;
        } else {
            for (IDownloadZip iDownloadZip : iDownloadZips) {
                DbZipTask dbZipTask = (DbZipTask)iDownloadZip.getDaoInfo();
                zipTasks.add(dbZipTask);
            }
        }
        return zipTasks;
    }

    /**
     * Same as getZipTasksByStatus.
     */
    public List<DbZipTask> getTasksByStatus(Integer... status) {
        return getZipTasksByStatus(status);
    }

    /**
     * A null record returns true without touching the database. Otherwise the record is wrapped as
     * a one-element list and saved under this helper's lock.
     */
    public boolean saveZipTask(DbZipTask dbZipTask) {
        synchronized (this) {
            if(dbZipTask == null) {
                return true;
            } else {
                List<DbZipTask> list = new ArrayList<DbZipTask>();
                list.add(dbZipTask);
                List<DownloadZipWrapper> iDownloadZips = DownloadZipWrapper.wrapList(list);
                return dbManager.saveZipTask(context, iDownloadZips);
            }
        }
    }

    /**
     * Runs under the same lock as the other writes, so a delete can't interleave with a save
     * through this helper.
     */
    @NonNull
    public boolean deleteZipTasksByIds(@NonNull String... taskIds) {
        synchronized (this) {
            return dbManager.deleteZipTasksByIds(context, taskIds);
        }
    }

    /**
     * Builds the same task-id map as getZipTaskMapByGroupAndStatus but with no status filter. A
     * repeated task id keeps the last record.
     */
    public HashMap<String, DbZipTask> getZipTaskMapByGroupId(long groupId) {
        List<DownloadZipWrapper> iDownloadZips = dbManager.loadZipTasksByGroupId(context, groupId);
        HashMap<String, DbZipTask> resultMap = null;
        if (!DataTypeUtils.isEmpty(iDownloadZips)) {
            resultMap = new HashMap<String, DbZipTask>();
            for (IDownloadZip downloadZip : iDownloadZips) {
                DbZipTask dbZipTask = (DbZipTask)downloadZip.getDaoInfo();
                resultMap.put(dbZipTask.getTaskId(), dbZipTask);
            }
        }
        return resultMap;
    }

    /**
     * Queries the single status value 1. A null manager result gives null, while an empty result
     * gives an empty list.
     */
    public List<DbZipTask> getActiveZipTasks() {
        List<DbZipTask> zipTasks = new ArrayList<>();
        List<Integer> states = new ArrayList<>();
        states.add(1);
        List<DownloadZipWrapper> iDownloadZips = dbManager.loadZipTasksByStatus(context, states);
        if (iDownloadZips == null) {
            zipTasks = null;
        } else {
            for (IDownloadZip iDownloadZip : iDownloadZips) {
                DbZipTask dbZipTask = (DbZipTask) iDownloadZip.getDaoInfo();
                zipTasks.add(dbZipTask);
            }
        }
        return zipTasks;
    }

    /**
     * Wraps with the DownloadZipWrapper constructor instead of wrapList, and unlike saveZipTask it
     * does not skip a null record.
     */
    @NonNull
    public boolean addZipTask(@NonNull DbZipTask dbZipTask) {
        synchronized (this) {
            DownloadZipWrapper zipWrapper = new DownloadZipWrapper(dbZipTask);
            List<DownloadZipWrapper> iDownloadZips = new ArrayList<DownloadZipWrapper>();
            iDownloadZips.add(zipWrapper);
            return dbManager.saveZipTask(context, iDownloadZips);
        }
    }

    /**
     * Runs a full lookup and reports only whether it found a record.
     */
    public boolean hasZipTask(String taskId) {
        return dbManager.loadZipTaskById(context, taskId) != null;
    }

    /**
     * An empty or null list returns true with no database call. updateZipTasks returns false in
     * the same case.
     */
    @NonNull
    public boolean saveZipTasks(List<DbZipTask> dbZipTaskList) {
        synchronized (this) {
            if(!DataTypeUtils.isEmpty(dbZipTaskList)) {
                return dbManager.saveZipTask(context, DownloadZipWrapper.wrapList(dbZipTaskList));
            }
            return true;
        }
    }

    /**
     * Goes through the manager's updateZipTask rather than saveZipTask. An empty or null list
     * returns false before anything is written.
     */
    @NonNull
    public boolean updateZipTasks(@NonNull List<DbZipTask> dbZipTaskList) {
        synchronized (this) {
            List<DownloadZipWrapper> iDownloadZips = new ArrayList<DownloadZipWrapper>();
            if(DataTypeUtils.isEmpty(dbZipTaskList)) {
                return false;
            } else {
                for(DbZipTask dbZipTask : dbZipTaskList) {
                    DownloadZipWrapper zipWrapper = new DownloadZipWrapper(dbZipTask);
                    iDownloadZips.add(zipWrapper);
                }
                return dbManager.updateZipTask(context, iDownloadZips);
            }
        }
    }

    /**
     * Passes the DbZipTask list unwrapped to the manager, under the shared write lock.
     */
    @NonNull
    public boolean deleteZipTasks(List<DbZipTask> dbZipTaskList) {
        synchronized (this) {
            return dbManager.deleteZipTasks(context, dbZipTaskList);
        }
    }

}
