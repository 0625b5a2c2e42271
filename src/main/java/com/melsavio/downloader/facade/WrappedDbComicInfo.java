/*
 * Keeps one comic's download totals and status in step with its chapter tasks. It holds the
 * comic's DbComicInfo row plus maps of its zip tasks and chapter records keyed by task id, and
 * writes changes to that row back through ComicInfoDbHelper. updateTaskStates rebuilds the maps
 * and totals from a full zip-task list and the chapters stored for the comic; addTask, removeTask
 * and markTaskLoaded then adjust the totals one task at a time. updateComicStatus derives the
 * comic status from the tracked tasks and from whether DownloadManager holds running or waiting
 * chapter downloaders for this comic. It then broadcasts through ComicTaskFacade with the summed
 * current speed of those running downloaders. The maps start empty, so methods that look a task up
 * in zipTasks do nothing for ids not yet added by updateTaskStates or addTask.
 */
package com.melsavio.downloader.facade;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.dao4download.DbComicInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.DownloadManager;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.db.ComicInfoDbHelper;
import com.melsavio.downloader.db.DownloadTaskDbHelper;
import com.melsavio.downloader.db.ZipTaskDbHelper;
import com.melsavio.downloader.task.AbstractDownloader;
import com.melsavio.downloader.task.ChapterDownloader;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class WrappedDbComicInfo {

    private static final boolean DEBUG = false;

    private String logTag = WrappedDbComicInfo.class.getSimpleName();

    private DownloadManager downloadManager;

    private ComicTaskFacade comicTaskFacade;

    private DbComicInfo comicInfo;

    /**
     * Ids of tasks that had status 1 in the last updateTaskStates; markTaskLoaded skips these ids
     * and removeTask drops them.
     */
    private List<String> loadingTaskIds = new ArrayList<String>();

    /**
     * Tracked zip tasks keyed by task id; its size is what updateComicStatus compares with the
     * loaded-task count.
     */
    private HashMap<String, DbZipTask> zipTasks = new HashMap<String, DbZipTask>();

    /**
     * Chapter records for the same task ids as zipTasks, filled and emptied alongside it.
     */
    private HashMap<String, DbChapterTaskInfo> chapterTaskInfos = new HashMap<String, DbChapterTaskInfo>();

    private ComicInfoDbHelper comicInfoDbHelper;
    private DownloadTaskDbHelper downloadTaskDbHelper;
    private ZipTaskDbHelper zipTaskDbHelper;

    /**
     * The three DB helpers come from the Downloader singleton, not from the arguments, and the
     * task maps start empty.
     */
    public WrappedDbComicInfo(DbComicInfo comicInfo, DownloadManager downloadManager, ComicTaskFacade taskManagerFacade) {
        this.comicInfoDbHelper = Downloader.getInstance().getComicInfoDbHelper();
        this.downloadTaskDbHelper = Downloader.getInstance().getDownloadTaskDbHelper();
        this.zipTaskDbHelper = Downloader.getInstance().getZipTaskDbHelper();
        this.comicInfo = comicInfo;
        this.downloadManager = downloadManager;
        this.comicTaskFacade = taskManagerFacade;
    }

    /**
     * Scans every downloader in the chosen list and reports whether any is a ChapterDownloader for
     * this comic; a state other than 0 or 1 returns false without scanning.
     */
    private boolean hasDownloaderInState(int state) {
        // 0: running downloaders, 1: waiting downloaders
        Enumeration<AbstractDownloader> downloaders = null;
        if (state == 0) {
            downloaders = DownloadManager.getInstance().getRunningDownloaders();
        } else if (state == 1) {
            downloaders = DownloadManager.getInstance().getWaitingDownloaders();
        } else {
            return false;
        }

        boolean flag = false;
        if (downloaders != null) {
            while (downloaders.hasMoreElements()) {
                AbstractDownloader downloader = downloaders.nextElement();
                if (downloader instanceof ChapterDownloader) {
                    ChapterDownloader cd = (ChapterDownloader) downloader;
                    if (cd.getComicId() == this.comicInfo.getComicId().longValue()) {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Adds up getCurrentSpeed of the running ChapterDownloaders for this comic, e.g. two at 30 and
     * 50 give 80, and this sum is what each broadcast carries. Unlike hasDownloaderInState it
     * reads the injected DownloadManager rather than the singleton.
     */
    private long getActiveDownloadedBytes() {
        long runningBytes = 0L;
        Enumeration<AbstractDownloader> downloaders = this.downloadManager.getRunningDownloaders();
        if (downloaders != null) {
            while (downloaders.hasMoreElements()) {
                AbstractDownloader downloader = downloaders.nextElement();
                if (downloader instanceof ChapterDownloader) {
                    ChapterDownloader cd = (ChapterDownloader) downloader;
                    if (cd.getComicId() == this.comicInfo.getComicId().longValue()) {
                        runningBytes += downloader.getCurrentSpeed();
                    }
                }
            }
        }
        return runningBytes;
    }

    public DbChapterTaskInfo getChapterTaskInfo(String taskId) {
        return this.chapterTaskInfos.get(taskId);
    }

    public DbComicInfo getComicInfo() {
        return this.comicInfo;
    }

    /**
     * A zero delta changes nothing and sends no broadcast; otherwise it is added to loadingBytes,
     * e.g. 500 plus 20 gives 520, then persisted and broadcast.
     */
    public void addLoadingBytes(long speedBytes) {
        long loadingBytes = this.comicInfo.getLoadingBytes();
        if(speedBytes!=0) {
            this.comicInfo.setLoadingBytes(loadingBytes + speedBytes);
            this.comicInfoDbHelper.updateComicInfo(this.comicInfo);
            this.comicTaskFacade.broadcastComicInfo(this.comicInfo, getActiveDownloadedBytes());
        }
    }

    /**
     * Only chapters of this comic that also appear in zipTaskList are tracked, so a chapter row
     * without a zip task, or a zip task of another comic, is ignored.
     */
    public void updateTaskStates(List<DbZipTask> zipTaskList){
        HashMap<String, DbZipTask> zipTaskMap = new HashMap<String, DbZipTask>();
        if (!DataTypeUtils.isEmpty(zipTaskList)) {
            for (DbZipTask task : zipTaskList) {
                zipTaskMap.put(task.getTaskId(), task);
            }
        }

        // zipTasks and loadingTaskIds are cleared even when the DB returns no chapters, while
        // chapterTaskInfos and the comic totals are then left as they were.
        this.zipTasks.clear();
        List<DbChapterTaskInfo> dbChapterTaskInfos = this.downloadTaskDbHelper.getChaptersByComicId(this.comicInfo.getComicId().longValue());
        int nLoadingTaskSize = 0;
        int nLoadedTaskSize = 0;
        long lLoadingBytes = 0L;
        long lLoadedBytes = 0L;
        this.loadingTaskIds.clear();
        if (!DataTypeUtils.isEmpty(dbChapterTaskInfos)) {
            this.chapterTaskInfos.clear();
            for (DbChapterTaskInfo chapterTaskInfo : dbChapterTaskInfos) {
                DbZipTask zipTask = zipTaskMap.get(chapterTaskInfo.getTaskId());
                if(zipTask != null){
                    this.zipTasks.put(chapterTaskInfo.getTaskId(), zipTask);
                    this.chapterTaskInfos.put(chapterTaskInfo.getTaskId(), chapterTaskInfo);
                    // Statuses 4 and 2 are reset to 0 on the passed-in task object itself, so the
                    // caller's list sees the change, and the task then falls into the else branch
                    // below.
                    if (zipTask.getStatus().intValue() == 4 || zipTask.getStatus().intValue() == 2) {
                        zipTask.setStatus(Integer.valueOf(0));
                    }
                    // Status 1 feeds the loaded totals and loadingTaskIds, any other status the
                    // loading totals. Example: tasks of 100 bytes at status 1, 200 at 0 and 50 at
                    // 4 give 1 loaded task of 100 bytes and 2 loading tasks of 250 bytes.
                    if (zipTask.getStatus().intValue() == 1) {
                        long taskBytes = zipTask.getTotalBytes();
                        loadingTaskIds.add(zipTask.getTaskId());
                        lLoadedBytes += taskBytes;
                        nLoadedTaskSize++;
                    } else {
                        long taskBytes = zipTask.getTotalBytes();
                        lLoadingBytes += taskBytes;
                        nLoadingTaskSize++;
                    }
                }
            }
            // Only fields that differ are overwritten, and the row is written and
            // updateComicStatus run only when at least one did.
            boolean hasChanged = false;
            if (this.comicInfo.getLoadingTaskSize().intValue() != nLoadingTaskSize) {
                this.comicInfo.setLoadingTaskSize(nLoadingTaskSize);
                hasChanged = true;
            }
            if (this.comicInfo.getLoadedTaskSize().intValue() != nLoadedTaskSize) {
                this.comicInfo.setLoadedTaskSize(nLoadedTaskSize);
                hasChanged = true;
            }
            if (this.comicInfo.getLoadingBytes().longValue() != lLoadingBytes) {
                this.comicInfo.setLoadingBytes(lLoadingBytes);
                hasChanged = true;
            }
            if (this.comicInfo.getLoadedBytes().longValue() != lLoadedBytes) {
                this.comicInfo.setLoadedBytes(lLoadedBytes);
                hasChanged = true;
            }
            // No pending task sets comic status 1 and any pending task sets 0; in the example
            // above the two pending tasks give 0.
            if(nLoadingTaskSize == 0 && this.comicInfo.getStatus().intValue() != 1){
                this.comicInfo.setStatus(Integer.valueOf(1));
                hasChanged = true;
            }else if(nLoadingTaskSize > 0 && this.comicInfo.getStatus().intValue() != 0){
                this.comicInfo.setStatus(Integer.valueOf(0));
                hasChanged = true;
            }
            if (hasChanged) {
                this.comicInfoDbHelper.updateComicInfo(this.comicInfo);
                updateComicStatus();
            }
        }
    }

    /**
     * Moves the task's bytes from the loading totals to the loaded ones, e.g. loading 300 and
     * loaded 100 with a 50-byte task become 250 and 150. It acts only when the id is tracked, not
     * in loadingTaskIds and the passed object has status 1; the byte count comes from the passed
     * object. Returns true in every case.
     */
    public boolean markTaskLoaded(DbZipTask zipTask) {
        DbZipTask target = this.zipTasks.get(zipTask.getTaskId());
        if (target != null && !this.loadingTaskIds.contains(zipTask.getTaskId()) && zipTask.getStatus().intValue() == 1) {
            DbComicInfo dbComicInfo = this.comicInfo;
            dbComicInfo.setLoadingBytes(comicInfo.getLoadingBytes() - zipTask.getTotalBytes());
            DbComicInfo dbComicInfo2 = this.comicInfo;
            dbComicInfo2.setLoadingTaskSize(comicInfo.getLoadingTaskSize() - 1);
            DbComicInfo dbComicInfo3 = this.comicInfo;
            dbComicInfo3.setLoadedBytes(comicInfo.getLoadedBytes() + zipTask.getTotalBytes());
            DbComicInfo dbComicInfo4 = this.comicInfo;
            dbComicInfo4.setLoadedTaskSize(comicInfo.getLoadedTaskSize() + 1);
            this.comicInfoDbHelper.updateComicInfo(this.comicInfo);
            updateComicStatus();
        }
        return true;
    }

    /**
     * Returns -1 when no comic row is held.
     */
    public long getComicId() {
        return this.comicInfo == null ? -1L : this.comicInfo.getComicId().longValue();
    }

    public DbZipTask getZipTask(String taskId) {
        return this.zipTasks.get(taskId);
    }

    /**
     * The speed is sampled before the status change; nothing is written or broadcast when the
     * status is already 2.
     */
    public void pauseComic(DbZipTask zipTask) {
        long startVelocity = getActiveDownloadedBytes();
        if (this.comicInfo.getStatus().intValue() != 2) {
            this.comicInfo.setStatus(Integer.valueOf(2));
            this.comicInfoDbHelper.updateComicInfo(this.comicInfo);
            this.comicTaskFacade.broadcastComicInfo(this.comicInfo, startVelocity);
        }
    }

    /**
     * Ids already tracked, or lacking either a zip task or a chapter row in the DB, are ignored. A
     * new task always counts as loading whatever its stored status, and no status recompute or
     * broadcast follows.
     */
    public void addTask(String taskId) {
        if (!this.zipTasks.containsKey(taskId)) {
            DbZipTask zipTask = zipTaskDbHelper.getZipTaskById(taskId);
            DbChapterTaskInfo taskInfo = downloadTaskDbHelper.getChapterByTaskId(taskId);
            if (zipTask != null && taskInfo != null) {
                DbComicInfo dbComicInfo = this.comicInfo;
                dbComicInfo.setLoadingBytes(comicInfo.getLoadingBytes() + zipTask.getTotalBytes());
                DbComicInfo dbComicInfo2 = this.comicInfo;
                dbComicInfo2.setLoadingTaskSize(comicInfo.getLoadingTaskSize() + 1);
                comicInfoDbHelper.updateComicInfo(this.comicInfo);
                this.zipTasks.put(taskId, zipTask);
                this.chapterTaskInfos.put(taskId, taskInfo);
            }
        }
    }

    /**
     * True when no zip task is tracked.
     */
    public boolean hasNoTasks() {
        return DataTypeUtils.isEmpty(this.zipTasks) || this.zipTasks.size() == 0;
    }

    /**
     * Does nothing, not even a broadcast, while zipTasks is empty; otherwise it always broadcasts
     * after the decision below.
     */
    public void updateComicStatus() {
        if (!DataTypeUtils.isEmpty(this.zipTasks)) {
            boolean hasRunning = hasDownloaderInState(0);
            boolean hasWaiting = hasDownloaderInState(1);
            // A running downloader sets status 2; if the status is already 2 the next branch still
            // runs, so a fully loaded comic can move to 1 while a downloader runs.
            if (hasRunning && this.comicInfo.getStatus().intValue() != 2) {
                this.comicInfo.setStatus(Integer.valueOf(2));
                this.comicInfoDbHelper.updateComicInfo(this.comicInfo);
            } else if (hasRunning || !hasWaiting || this.comicInfo.getStatus().intValue() == 4) {
                // All tracked tasks loaded, e.g. a loaded count of 3 with 3 tracked tasks, sets
                // status 1 and drops the comic's ChapterDownloader cache.
                if (this.comicInfo.getLoadedTaskSize().intValue() == this.zipTasks.size() && this.comicInfo.getStatus().intValue() != 1) {
                    this.comicInfo.setStatus(Integer.valueOf(1));
                    this.comicInfoDbHelper.updateComicInfo(this.comicInfo);
                    ChapterDownloader.removeComicCache(this.comicInfo.getComicId().longValue());
                } else if (!hasRunning && !hasWaiting && this.comicInfo.getStatus().intValue() != 0) {
                    this.comicInfo.setStatus(Integer.valueOf(0));
                    this.comicInfoDbHelper.updateComicInfo(this.comicInfo);
                }
            } else {
                this.comicInfo.setStatus(Integer.valueOf(4));
                this.comicInfoDbHelper.updateComicInfo(this.comicInfo);
            }
            this.comicTaskFacade.broadcastComicInfo(this.comicInfo, getActiveDownloadedBytes());
        }
    }

    /**
     * The task's bytes and count leave whichever totals its status put it in, floored at 0: loaded
     * 100 minus a 150-byte task gives 0, not -50. Empty or unknown ids do nothing, and the comic
     * status is not recomputed.
     */
    public void removeTask(String taskId) {
        if (!DataTypeUtils.isEmpty(taskId)) {
            DbZipTask zipTask = this.zipTasks.get(taskId);
            if (zipTask != null) {
                if (zipTask.getStatus().intValue() == 1) {
                    long loadedBytes = this.comicInfo.getLoadedBytes().longValue() - zipTask.getTotalBytes();
                    int loadedTaskSize = this.comicInfo.getLoadedTaskSize().intValue() - 1;
                    this.comicInfo.setLoadedBytes(Long.valueOf(Math.max(0, loadedBytes)));
                    this.comicInfo.setLoadedTaskSize(Integer.valueOf(Math.max(0, loadedTaskSize)));
                    this.loadingTaskIds.remove(taskId);
                } else {
                    long loadingBytes = this.comicInfo.getLoadingBytes().longValue() - zipTask.getTotalBytes();
                    int loadingTaskSize = this.comicInfo.getLoadingTaskSize().intValue() - 1;
                    this.comicInfo.setLoadingBytes(Long.valueOf(Math.max(0, loadingBytes)));
                    this.comicInfo.setLoadingTaskSize(Integer.valueOf(Math.max(0, loadingTaskSize)));
                }
                this.comicInfoDbHelper.updateComicInfo(this.comicInfo);
                this.zipTasks.remove(taskId);
                this.chapterTaskInfos.remove(taskId);
            }
        }
    }

    /**
     * While the comic status is 2 the call does nothing. Otherwise the task's new status is kept
     * in memory only, and updateComicStatus runs even for an unknown id.
     */
    public void pauseTask(String taskId) {
        if (this.comicInfo.getStatus().intValue() != 2) {
            if (!DataTypeUtils.isEmpty(taskId)) {
                DbZipTask zipTask = this.zipTasks.get(taskId);
                if (zipTask != null && zipTask.getStatus().intValue() != 2) {
                    zipTask.setStatus(Integer.valueOf(2));
                }
            }
            updateComicStatus();
        }
    }

    /**
     * Sets the task back to 0 and recomputes the comic status only when the task's status actually
     * changed.
     */
    public void resumeTask(String taskId) {
        if (!DataTypeUtils.isEmpty(taskId)) {
            DbZipTask zipTask = this.zipTasks.get(taskId);
            if (zipTask != null && zipTask.getStatus().intValue() != 0) {
                zipTask.setStatus(Integer.valueOf(0));
                updateComicStatus();
            }
        }
    }

    /**
     * Works like pauseTask with task status 6, but is skipped when the comic status is 0 rather
     * than 2.
     */
    public void markTaskCancelled(String taskId) {
        if (this.comicInfo.getStatus().intValue() != 0) {
            if (!DataTypeUtils.isEmpty(taskId)) {
                DbZipTask zipTask = this.zipTasks.get(taskId);
                if (zipTask != null && zipTask.getStatus().intValue() != 6) {
                    zipTask.setStatus(Integer.valueOf(6));
                }
            }
            updateComicStatus();
        }
    }

}
