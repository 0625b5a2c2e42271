/*
 * Task entry for downloading one comic chapter. It holds the comic id, the chapter's database task
 * record and an int status that starts at 0.
 */
package com.melsavio.downloader;

import com.melsavio.database.dao4download.DbChapterTaskInfo;

public class ComicTaskEntry extends TaskEntry {
    private long comicId;
    private DbChapterTaskInfo chapterInfo;
    private int status = 0;

    public long getComicId() {
        return comicId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setComicId(long comicId) {
        this.comicId = comicId;
    }

    public void setChapterInfo(DbChapterTaskInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
    }

    /**
     * Gives -1 until setChapterInfo supplies a record. The record's chapter id is a boxed number
     * and is unboxed here.
     */
    public long getChapterId() {
        return chapterInfo != null ? chapterInfo.getChapterId().longValue() : -1L;
    }

    public DbChapterTaskInfo getChapterInfo() {
        return this.chapterInfo;
    }

    public int getStatus() {
        return this.status;
    }
}
