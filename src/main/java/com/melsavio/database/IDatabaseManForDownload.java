/*
 * Declares the storage contract that a download database manager implements, on top of the close
 * and has-data members of IDatabaseMan. Entities go in and out through wrapper interfaces whose
 * getDaoInfo() holds the greenDAO record, while a few methods take the dao4download entities
 * DbChapterTaskInfo and DbZipTask directly. Nearly every method takes a Context; loadAllGameTasks
 * takes none.
 */
package com.melsavio.database;

import android.content.Context;

import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.dao4download.DbZipTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded comics, chapter tasks, zip (file) tasks and game tasks.
 * The lists are returned as raw ArrayLists; each caller takes them as the list type it works with.
 */
public interface IDatabaseManForDownload extends IDatabaseMan {

    /**
     * The status list filters comic tasks; the overload below takes no status argument.
     */
    ArrayList loadComicTask(Context context, List<Integer> status);

    ArrayList loadComicTask(Context context);

    IDownLoadComic getComicTask(Context context, long comicId);

    boolean saveDownloadComicInfos(Context context, List<? extends IDownLoadComic> comicTasks);

    boolean deleteComicTask(Context context, long comicId);

    boolean isExistDownloadComic(Context context, long comicId);

    ArrayList loadChaptersByComicId(Context context, long comicId);

    ArrayList loadDownloadedChaptersByComicId(Context context, long comicId);

    ArrayList loadChaptersByTaskId(Context context, String taskId);

    ArrayList loadChaptersById(Context context, long chapterId);

    boolean saveChapters(Context context, List<? extends IDownloadChapter> chapters);

    /**
     * The parameter is a List of exactly IDownloadChapter, so unlike saveChapters a list typed
     * with a subtype must be widened before it fits.
     */
    boolean deleteChapter(Context context, List<IDownloadChapter> chapters);

    boolean deleteChaptersById(Context context, long chapterId);

    boolean deleteChaptersByIds(Context context, List<DbChapterTaskInfo> dbChapterTaskInfoList);

    boolean updateZipTask(Context context, List<? extends IDownloadZip> datas);

    boolean saveZipTask(Context context, List<? extends IDownloadZip> datas);

    ArrayList loadZipTasksByStatus(Context context, List<Integer> status);

    ArrayList loadZipTasksByIds(Context context, List<String> ids);

    ArrayList loadZipTasksByGroupId(Context context, long grpId);

    ArrayList loadZipTasksByGroupAndStatus(Context context, long grpId, List<Integer> status);

    IDownloadZip loadZipTaskById(Context context, String taskId);

    /**
     * Ids are varargs, so a call can pass one id, several ids, or a String array.
     */
    boolean deleteZipTasksByIds(Context context, String... ids);

    boolean deleteZipTasks(Context context, List<DbZipTask> datas);

    ArrayList loadAllZipTasks(Context context);

    boolean saveGameTaskByTask(Context context, IDownloadGame game);

    IDownloadGame loadGameTaskById(Context context, String gameId);

    /**
     * Game lookups by several ids return a wildcard List rather than a raw ArrayList.
     */
    List<? extends IDownloadGame> loadGameTaskByTaskIds(Context context, List<String> ids);

    IDownloadGame loadGameTaskByTaskId(Context context, String taskId);

    List<? extends IDownloadGame> loadAllGameTasks();

    boolean deleteGameTaskByTaskIds(Context context, String... taskIds);
}
