/*
 * Stores and loads game download records (DbGameTaskInfo) through the shared download database
 * manager. Lookups cast each IDownloadGame's getDaoInfo() to DbGameTaskInfo. A save wraps the
 * record in an anonymous IDownloadGame whose getDaoInfo returns it, so update and save are one
 * operation.
 */
package com.melsavio.downloader.db;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.database.IDatabaseManForDownload;
import com.melsavio.database.IDownloadGame;
import com.melsavio.database.dao4download.DbGameTaskInfo;
import com.melsavio.database.greendao.DatabaseMan4DownloadImp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GameTaskDbHelper {

    private Context context;
    private IDatabaseManForDownload dbManager;

    public GameTaskDbHelper(Context context) {
        this.context = context;
        this.dbManager = DatabaseMan4DownloadImp.getInstance(context);
    }

    /**
     * The int id is turned into its decimal string (for example 42 becomes "42") for the
     * string-keyed manager lookup. Returns null when nothing is found.
     */
    public DbGameTaskInfo getGameTaskById(int id) {
        IDownloadGame iDownloadGame = dbManager.loadGameTaskById(context, "" + id);
        return iDownloadGame == null ? null : (DbGameTaskInfo)iDownloadGame.getDaoInfo();
    }

    /**
     * Returns null when no game task has this task id.
     */
    public DbGameTaskInfo getGameTaskByTaskId(String taskId) {
        IDownloadGame iDownloadGame = dbManager.loadGameTaskByTaskId(context, taskId);
        return iDownloadGame == null ? null : (DbGameTaskInfo)iDownloadGame.getDaoInfo();
    }

    /**
     * Returns null when no ids are given or nothing matches. Results are keyed by getTaskId(), so
     * a repeated task id keeps the last record loaded.
     */
    public HashMap<String, DbGameTaskInfo> getGameTasksByTaskIds(String... taskIds) {
        HashMap<String, DbGameTaskInfo> resultMap = null;
        if(!DataTypeUtils.isEmpty(taskIds)) {
            List<IDownloadGame> iDownloadGames = (ArrayList<IDownloadGame>) dbManager.loadGameTaskByTaskIds(context, Arrays.asList(taskIds));
            if (iDownloadGames != null && !iDownloadGames.isEmpty()) {
                resultMap = new HashMap<String, DbGameTaskInfo>();
                for (IDownloadGame downloadGame : iDownloadGames) {
                    DbGameTaskInfo dbGameTaskInfo = (DbGameTaskInfo) downloadGame.getDaoInfo();
                    resultMap.put(dbGameTaskInfo.getTaskId(), dbGameTaskInfo);
                }
            }
        }
        return resultMap;
    }

    /**
     * Unlike the other calls here, loadAllGameTasks takes no Context. An empty or null load
     * returns null.
     */
    @Nullable
    public List<DbGameTaskInfo> getAllGameTasks() {
        List<IDownloadGame> iDownloadGames = (ArrayList<IDownloadGame>) dbManager.loadAllGameTasks();
        if (iDownloadGames != null && !iDownloadGames.isEmpty()) {
            List<DbGameTaskInfo> dbGameTaskInfos = new ArrayList<DbGameTaskInfo>();
            for (IDownloadGame downloadGame : iDownloadGames) {
                DbGameTaskInfo dbGameTaskInfo = (DbGameTaskInfo)downloadGame.getDaoInfo();
                dbGameTaskInfos.add(dbGameTaskInfo);
            }
            return dbGameTaskInfos;
        }
        return null;
    }

    /**
     * The anonymous IDownloadGame captures the final parameter and returns it from getDaoInfo. The
     * record is passed on even when null, and the manager's boolean result is returned.
     */
    public boolean saveGameTask(final DbGameTaskInfo dbGameTaskInfo) {
        return dbManager.saveGameTaskByTask(context, new IDownloadGame() {
            @Override
            public Object getDaoInfo() {
                return dbGameTaskInfo;
            }
        });
    }

    /**
     * Delegates to saveGameTask, so an update is the same save call.
     */
    public boolean updateGameTask(DbGameTaskInfo dbGameTaskInfo) {
        return saveGameTask(dbGameTaskInfo);
    }

    @NonNull
    public boolean deleteGameTasksByTaskIds(@NonNull String... taskIds) {
        return dbManager.deleteGameTaskByTaskIds(context, taskIds);
    }

}
