/*
 * Manages comic chapter downloads on top of DownloadFacade: each comic is loaded once from the
 * database into a WrappedDbComicInfo, kept in comicInfoCache by comic id, and chapter task ids
 * become ComicTaskEntry objects for the download manager. Status and progress callbacks look the
 * comic up in that cache to update its per-task state, then broadcast the change. Callback updates
 * reach only comics already in the cache. deleteTasks removes a chapter's files, entities and
 * database rows. Once a comic has no tasks left, it also drops the comic's own data, its cover and
 * its cache entry.
 */
package com.melsavio.downloader.facade;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.dao4download.DbComicInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.ComicTaskEntry;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.File.DownloadEntityHandler;
import com.melsavio.downloader.TaskEntry;
import com.melsavio.downloader.db.ComicInfoDbHelper;
import com.melsavio.downloader.db.DownloadTaskDbHelper;
import com.melsavio.downloader.task.ChapterDownloader;
import com.melsavio.downloader.utils.BroadCastHelper;
import com.melsavio.downloader.utils.FileUtils;
import com.melsavio.loader.entitys.comic.ChapterInfo;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.loader.entitys.old.OChapterImageList;
import com.melsavio.loader.imageloader.MD5KeyMaker;
import com.melsavio.loader.imageloader.cache.ImageCache;
import com.melsavio.loader.imageloader.cache.SimpleFileCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComicTaskFacade extends DownloadFacade {

    public ComicTaskFacade(Context c, DownloadEntityHandler entityHandler) {
        super(c, entityHandler);

    }

    /**
     * Maps a comic's local directory to the 0/1 flag used for entry status and path resolution.
     * Null, empty or "0" after trimming give 0, and anything else gives 1; for example " 0 " gives
     * 0 and "/x" gives 1.
     */
    private int hasLocalDir(String localDir) {
        int localPath = 0;
        if (!TextUtils.isEmpty(localDir) && !localDir.trim().equals("0")) {
            localPath = 1;
        }
        return localPath;
    }

    private static final String COMIC_TAG = ComicTaskFacade.class
            .getSimpleName();
    private ComicInfoDbHelper comicInfoDbHelper = Downloader
            .getInstance().getComicInfoDbHelper();

    private DownloadTaskDbHelper downloadTaskDbHelper = Downloader.getInstance()
            .getDownloadTaskDbHelper();
    /**
     * Wrapped comics keyed by comic id. loadComicInfo fills it, and deleteTasks removes a comic
     * once that comic has no tasks.
     */
    private HashMap<Long, WrappedDbComicInfo> comicInfoCache = new HashMap<Long, WrappedDbComicInfo>();

    /**
     * Returns the cached wrapper, or builds one from the database and seeds its task states from
     * the zip tasks whose group id is the comic id. A comic missing from the database yields null
     * and is not cached, so each later call queries again.
     */
    private WrappedDbComicInfo loadComicInfo(long comicId) {
        WrappedDbComicInfo wrappedDbComicInfo = comicInfoCache.get(comicId);
        if (wrappedDbComicInfo == null) {
            DbComicInfo comicInfo = comicInfoDbHelper.getComicInfo(comicId);
            if (comicInfo != null) {
                wrappedDbComicInfo = new WrappedDbComicInfo(comicInfo, downloadManager, this);
                wrappedDbComicInfo.updateTaskStates(zipTaskDbHelper
                        .getZipTasksByGroupId(comicId));
                comicInfoCache.put(comicInfo.getComicId(), wrappedDbComicInfo);
                return wrappedDbComicInfo;
            }
            return null;
        }
        return wrappedDbComicInfo;
    }

    /**
     * args[0] must be a Long, and a null there fails on unboxing at the comicId > 0 check. Returns
     * null when args or ids are empty, when comicId is not positive, when the comic is not in the
     * database, or when any id has no zip task. In that last case, entries built earlier in the
     * batch are dropped and no addTask call is undone.
     */
    @Override
    public List<TaskEntry> createTaskEntries(List<String> ids, Object[] args) {

        Long comicId = null;
        List<TaskEntry> taskList = null;
        if (!DataTypeUtils.isEmpty(args) && !DataTypeUtils.isEmpty(ids)) {
            comicId = (Long) args[0];
            if (comicId > 0) {
                taskList = new ArrayList<TaskEntry>();
                WrappedDbComicInfo webComicInfo = loadComicInfo(comicId);
                if (webComicInfo == null) {
                    return null;
                }
                // 是否有本地文件夹
                int hasLocalDir = hasLocalDir(webComicInfo.getComicInfo()
                        .getLocalDir());

                if (ids.size() == 1) {
                    // Chapters the wrapper does not know yet are added to it before their zip task
                    // is looked up.
                    if (webComicInfo.getChapterTaskInfo(ids.get(0)) == null) {
                        webComicInfo.addTask(ids.get(0));
                    }
                    DbZipTask task = webComicInfo.getZipTask(ids.get(0));
                    if (task == null) {
                        return null;
                    }
                    ComicTaskEntry taskEntry = new ComicTaskEntry();
                    taskEntry.setComicId(comicId);
                    taskEntry.setZipTask(task);
                    // Status carries the 0/1 local-directory flag from hasLocalDir.
                    taskEntry.setStatus(hasLocalDir);
                    // Looks up by the zip task's own id, while the loop branch below uses the
                    // requested id.
                    taskEntry.setChapterInfo(webComicInfo
                            .getChapterTaskInfo(task.getTaskId()));
                    taskList.add(taskEntry);
                } else {
                    for (String id : ids) {
                        if (webComicInfo.getChapterTaskInfo(id) == null) {
                            webComicInfo.addTask(id);
                        }
                        DbZipTask task = webComicInfo.getZipTask(id);
                        if (task == null) {
                            return null;
                        }
                        ComicTaskEntry taskEntry = new ComicTaskEntry();
                        taskEntry.setComicId(comicId);
                        taskEntry.setZipTask(task);
                        taskEntry.setStatus(hasLocalDir);
                        taskEntry
                                .setChapterInfo(webComicInfo
                                        .getChapterTaskInfo(id));
                        taskList.add(taskEntry);
                    }
                }
            }
        }

        return taskList;

    }

    public void broadcastComicInfo(DbComicInfo comicInfo, long totalBytes) {

        BroadCastHelper.sendComicInfo(context, comicInfo, totalBytes);

    };

    /**
     * The base hook is empty. Here the cached comic, if any, recomputes its overall status, and
     * the operation type is broadcast for every entry, including non-comic entries and comics not
     * in the cache.
     */
    @Override
    public void onTaskStatus(TaskEntry taskEntry, int type) {
        super.onTaskStatus(taskEntry, type);
        ComicTaskEntry comicTaskEntry;
        if (taskEntry != null && taskEntry instanceof ComicTaskEntry) {
            comicTaskEntry = (ComicTaskEntry) taskEntry;
            WrappedDbComicInfo comicInfo = comicInfoCache.get(comicTaskEntry
                    .getComicId());
            if (comicInfo != null) {
                comicInfo.updateComicStatus();
            }
        }
        BroadCastHelper.sendOperation(context, type);

    }

    /**
     * Unlike the base class, this sends no zip task broadcast. Zip tasks of type 1 return at once,
     * and every other entry must be a ComicTaskEntry or the cast throws. Statuses 2, 6 and 1 go to
     * pauseTask, markTaskCancelled and markTaskLoaded on the cached comic.
     */
    @Override
    public void onTaskProgress(TaskEntry taskEntry, long totalBytes, int status) {

        DbZipTask task = taskEntry.getZipTask();
        if (task.getType() == 1) {
            return;
        }

        ComicTaskEntry comicTaskEntry = (ComicTaskEntry) taskEntry;

        if (task.getStatus() == 2) {
            WrappedDbComicInfo comicInfo = comicInfoCache
                    .get(comicTaskEntry.getComicId());
            if (comicInfo != null) {
                comicInfo.pauseTask(task.getTaskId());
            }
        } else if (task.getStatus() == 6) {
            WrappedDbComicInfo comicInfo = comicInfoCache
                    .get(comicTaskEntry.getComicId());
            if (comicInfo != null) {
                comicInfo.markTaskCancelled(task.getTaskId());
            }
        } else if (task.getStatus() == 1) {
            WrappedDbComicInfo comicInfo = comicInfoCache
                    .get(comicTaskEntry.getComicId());
            if (comicInfo != null) {
                comicInfo.markTaskLoaded(task);
            }
        }

        // A chapter broadcast goes out for every status except 4 and 0. The comic and chapter ids
        // are narrowed to int, so values above Integer.MAX_VALUE wrap.
        if (task.getStatus() != 4
                && task.getStatus() != 0) {
            int comicId = (int) ((ComicTaskEntry) taskEntry).getComicId();
            int chapterId = (int) ((ComicTaskEntry) taskEntry).getChapterId();
            BroadCastHelper.sendChapterTask(Downloader.getInstance().getContext(),
                    taskEntry.getZipTask(), comicId, chapterId, status);
        }
    };

    /**
     * Runs on the handler thread and adds only the growth past the zip task's stored total: with
     * the task holding 300 bytes and totalBytes 1000, addLoadingBytes receives 700. Nothing
     * happens when the chapter record, the cached comic or the zip task is missing.
     */
    @Override
    public void onChapterProgress(final String taskId, final long totalBytes) {

        handler.post(new Runnable() {

            @Override
            public void run() {
                DbChapterTaskInfo chapterTask = downloadTaskDbHelper
                        .getChapterByTaskId(taskId);
                if (chapterTask != null) {
                    WrappedDbComicInfo dbComicInfo = comicInfoCache
                            .get(chapterTask.getComicId());
                    if (dbComicInfo != null) {
                        DbZipTask task = dbComicInfo.getZipTask(taskId);
                        if (task != null) {
                            dbComicInfo.addLoadingBytes(totalBytes
                                    - task.getTotalBytes());
                        }
                    }
                }
            }
        });
    }

    /**
     * Re-queuing is done by the base class on the handler thread.
     */
    @Override
    public void cancelTasks(String... args) {

        super.cancelTasks(args);
    }

    /**
     * args must hold at least one element, and args[0] must be a Long; null or -1 means no comic
     * and returns at once. Task ids without a chapter record in the wrapper are skipped. For each
     * remaining chapter, its files, its ChapterInfo and OChapterImageList entities and its wrapper
     * entry are removed. Its zip task and chapter database rows are then deleted in two batches
     * after the loop.
     */
    @Override
    public void deleteTasks(String[] taskIds, Object[] args) {
        Long comicId = (Long) args[0];
        if (comicId == null || comicId == -1) {
            return;
        }
        if (DataTypeUtils.isEmpty(taskIds)) {
            return;
        }
        WrappedDbComicInfo wrappedDbComicInfo = comicInfoCache.get(comicId);
        if (wrappedDbComicInfo == null) {
            wrappedDbComicInfo = loadComicInfo(comicId);
        }
        if (wrappedDbComicInfo != null) {
            ArrayList<DbChapterTaskInfo> deleteChapters = new ArrayList<DbChapterTaskInfo>();
            int hasLoacl = hasLocalDir(wrappedDbComicInfo.getComicInfo()
                    .getLocalDir());
            ArrayList<DbZipTask> zipTasks = new ArrayList<DbZipTask>();
            for (String taskId : taskIds) {
                DbChapterTaskInfo chapter = wrappedDbComicInfo
                        .getChapterTaskInfo(taskId);
                if (chapter != null) {
                    FileUtils.deleteFile(downloadEntityHandler.resolvePath(""
                            + chapter.getChapterId(), hasLoacl));
                    downloadEntityHandler.deleteEntity(ChapterInfo.class, ""
                            + chapter.getChapterId());
                    downloadEntityHandler.deleteEntity(
                            OChapterImageList.class, "" + chapter.getChapterId());
                    deleteChapters.add(chapter);
                    zipTasks.add(wrappedDbComicInfo.getZipTask(taskId));
                    wrappedDbComicInfo.removeTask(taskId);
                }
            }
            if (!DataTypeUtils.isEmpty(zipTasks)) {
                zipTaskDbHelper.deleteZipTasks(zipTasks);
            }
            if (!DataTypeUtils.isEmpty(deleteChapters)) {
                downloadTaskDbHelper.deleteChapters(deleteChapters);
            }

            // When the last task is gone, the whole comic is cleared: static and realtime entities
            // keyed by comic id, the comic database row, its ChapterDownloader cache and the cover
            // file.
            if (wrappedDbComicInfo.hasNoTasks()) {
                comicInfoCache.remove(wrappedDbComicInfo.getComicId());
                downloadEntityHandler.deleteEntity(
                        ComicStaticReturnData.class,
                        wrappedDbComicInfo.getComicId() + "");
                downloadEntityHandler.deleteEntity(
                        ComicRealtimeReturnData.class,
                        wrappedDbComicInfo.getComicId() + "");
                DbComicInfo comicInfo = wrappedDbComicInfo.getComicInfo();
                if (comicInfo != null) {
                    downloadEntityHandler.hasCoverImage(comicInfo
                            .getCover());
                }

                comicInfoDbHelper.deleteComicInfo(wrappedDbComicInfo
                        .getComicId());

                ChapterDownloader.removeComicCache(comicId);
                if (comicInfo != null && comicInfo.getCover() != null) {

                    // The cover is keyed by the MD5 key maker under <external
                    // storage>/melsavio/download/cover. It is removed only if present.
                    SimpleFileCache coverCache = new SimpleFileCache(
                            Environment.getExternalStorageDirectory().getPath()
                                    + "/melsavio/download/cover",
                            new MD5KeyMaker());

                    String coverKey = ImageCache.getCacheKey(comicInfo
                            .getCover());

                    if (coverCache.exists(coverKey)) {
                        coverCache.remove(coverKey);
                    }

                }
                comicInfoCache.remove(comicId);
            }
        }

    }

}
