package com.melsavio.database;

/**
 * A database item whose getDaoInfo() is a DbChapterTaskInfo.
 */
public interface IDownloadChapter {
    Object getDaoInfo();

    String getTaskId();

    Long getChapterId();
}
