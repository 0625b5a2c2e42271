/*
 * Creates fresh database records for a comic download and its per-chapter zip tasks, and keeps a
 * comic's aggregate progress in step with its tasks. The comic record holds four running totals:
 * bytes still loading, bytes loaded, unfinished task count and finished task count.
 * addTaskProgress folds one task into these totals, and updateProgressBytes moves bytes and, for a
 * task with status 1, one count from loading to loaded. removeTaskProgress subtracts a task's
 * current share, and resetComicInfoProgress zeroes only the byte totals.
 */
package com.melsavio.downloader;

import com.melsavio.configs.SPHelper;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.dao4download.DbComicInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.loader.entitys.comic.ComicStatic;

public class DownloadEntityHelper {
    /**
     * Every counter and the status start at 0 and the current time is stamped. The SD-card path
     * type setting (default 0) is stored as text in the local directory field.
     */
    public static DbComicInfo createComicInfo(ComicStatic comic, int chaptersCount) {
        DbComicInfo ci = new DbComicInfo();
        ci.setComicId((long) comic.getComicId());
        ci.setCover(comic.getCover());
        ci.setLoadingBytes(0L);
        ci.setLoadedBytes(0L);
        ci.setLoadedTaskSize(0);
        ci.setLoadingTaskSize(0);
        ci.setStatus(0);
        ci.setLocalDir(SPHelper.get("sd_card_path_type", 0) + "");
        ci.setName(comic.getName());
        ci.setStartTime(System.currentTimeMillis());
        ci.setComicChapterCount(chaptersCount);
        return ci;
    }

    /**
     * The zip task takes the chapter task's id as its own and the comic id as its group id, with
     * zero progress and the chapter's total bytes.
     */
    public static DbZipTask createZipTask(DbChapterTaskInfo ctInfo) {
        DbZipTask zipTask = new DbZipTask();
        zipTask.setTaskId(ctInfo.getTaskId());
        zipTask.setStatus(0);
        zipTask.setGroupId(ctInfo.getComicId());
        zipTask.setErrorInfo("");
        zipTask.setErrorCode(0);
        zipTask.setTotalBytes(ctInfo.getTotalbytes());
        zipTask.setCurrBytes(0L);
        zipTask.setType(0);
        return zipTask;
    }

    public static void resetComicInfoProgress(DbComicInfo ci) {
        ci.setLoadingBytes(0L);
        ci.setLoadedBytes(0L);
    }

    public static void addTaskProgress(DbComicInfo ci, DbZipTask task) {
        long totalLoadingBytes = ci.getLoadingBytes();
        long loadedBytes = ci.getLoadedBytes();
        int loadingTaskSize = ci.getLoadingTaskSize();
        int loadedTaskSize = ci.getLoadedTaskSize();

        long taskTotalBytes = task.getTotalBytes();
        long taskcurrentBytes = task.getCurrBytes();

        // Only the unfinished part of a task counts as loading. A 1000-byte task with 300 bytes
        // done adds 700 to loading bytes and 300 to loaded bytes.
        totalLoadingBytes += taskTotalBytes - taskcurrentBytes; //totallodingbytes
        loadedBytes += task.getCurrBytes(); //loadedbytes

        // Status 1 counts as finished and any other status as loading. Adding the same task twice
        // counts it twice.
        if (task.getStatus() == 1) {
            loadedTaskSize = Math.max(0, loadedTaskSize + 1); // finished size
        } else {
            loadingTaskSize = Math.max(0, loadingTaskSize + 1);
        }

        ci.setLoadingBytes(totalLoadingBytes);
        ci.setLoadedBytes(loadedBytes);
        ci.setLoadingTaskSize(loadingTaskSize);
        ci.setLoadedTaskSize(loadedTaskSize);
    }

    public static void updateProgressBytes(DbComicInfo ci, DbZipTask task, long completedSize) {
        long totalLoadingBytes = ci.getLoadingBytes();
        long loadedBytes = ci.getLoadedBytes();
        int loadingTaskSize = ci.getLoadingTaskSize();
        int loadedTaskSize = ci.getLoadedTaskSize();

        // completedSize is taken as a delta, and both totals are floored at 0. Example: loading
        // 700, loaded 300 and completedSize 200 give 500 and 500.
        totalLoadingBytes = Math.max(0, totalLoadingBytes - completedSize);
        loadedBytes = Math.max(0, loadedBytes + completedSize);


        // Each call with a status-1 task moves one count from loading to loaded, so repeated calls
        // for the same finished task move it again.
        if (task.getStatus() == 1) {
            loadedTaskSize = Math.max(0, loadedTaskSize + 1);
            loadingTaskSize = Math.max(0, loadingTaskSize - 1);
        }

        ci.setLoadingBytes(totalLoadingBytes);
        ci.setLoadedBytes(loadedBytes);
        ci.setLoadingTaskSize(loadingTaskSize);
        ci.setLoadedTaskSize(loadedTaskSize);
    }

    public static void removeTaskProgress(DbComicInfo ci, DbZipTask task) {
        long totalLoadingBytes = ci.getLoadingBytes(); //未加载完成的填充进度
        long loadedBytes = ci.getLoadedBytes(); //加载完成的填充进度
        int loadingTaskSize = ci.getLoadingTaskSize();
        int loadedTaskSize = ci.getLoadedTaskSize();

        long taskTotalBytes = task.getTotalBytes();
        long taskcurrentBytes = task.getCurrBytes();

        // Subtracts the task's remaining bytes and current bytes, each total floored at 0, and
        // takes one from whichever count the task's status selects.
        totalLoadingBytes = Math.max(0, totalLoadingBytes - (taskTotalBytes - taskcurrentBytes)); //totallodingbytes
        loadedBytes = Math.max(0, loadedBytes - task.getCurrBytes()); //loadedbytes

        if (task.getStatus() == 1) {
            loadedTaskSize = Math.max(0, loadedTaskSize - 1); // finished size
        } else {
            loadingTaskSize = Math.max(0, loadingTaskSize - 1);
        }
        ci.setLoadingBytes(totalLoadingBytes);
        ci.setLoadedBytes(loadedBytes);
        ci.setLoadingTaskSize(loadingTaskSize);
        ci.setLoadedTaskSize(loadedTaskSize);
    }
}
