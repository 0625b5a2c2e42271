package com.melsavio.comic.phone.models;

import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.dao4download.DbZipTask;

import java.util.HashMap;
import java.util.List;

/**
 * The chapter download tasks of one comic as loaded by ChapterTasksLoader: the chapter tasks,
 * their zip tasks by task id and the initial select state of each chapter task.
 */
public class DownloadEntity {
    public List<DbChapterTaskInfo> data;
    public HashMap<String, DbZipTask> dbZipTasks;
    public HashMap<DbChapterTaskInfo, Integer> initStates;

    public boolean isAvailable() {
        return data != null && dbZipTasks != null && initStates != null;
    }
}
