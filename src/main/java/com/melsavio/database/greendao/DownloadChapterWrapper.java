/*
 * Wraps a DbChapterTaskInfo behind IDownloadChapter, so other modules read its task id and chapter
 * id without depending on the database entity. wrapList converts a list one item at a time and
 * keeps the order.
 */
package com.melsavio.database.greendao;

import android.support.annotation.NonNull;

import com.melsavio.database.DatabaseInfoWrapperBase;
import com.melsavio.database.IDownloadChapter;
import com.melsavio.database.dao4download.DbChapterTaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 将gd实体类包装成数据库访问借口IDownloadChapter供其他模块使用
 */
public class DownloadChapterWrapper extends DatabaseInfoWrapperBase<DbChapterTaskInfo> implements IDownloadChapter {
    public DownloadChapterWrapper(DbChapterTaskInfo taskInfo) {
        super(taskInfo);
    }


    /**
     * Returns the entity held by the base class under its concrete type.
     */
    private DbChapterTaskInfo getDbChapterTaskInfo(){
        return getDaoInfo();
    }

    @NonNull
    public static ArrayList<IDownloadChapter> wrapList(@NonNull List<DbChapterTaskInfo> chapterTaskInfos){
        // Always builds a new list, so an empty input gives an empty result and never null.
        ArrayList<IDownloadChapter> result = new ArrayList<IDownloadChapter>();
        for (DbChapterTaskInfo taskInfo:chapterTaskInfos){
            result.add(new DownloadChapterWrapper(taskInfo));
        }
        return result;
    }

    @Override
    public String getTaskId() {
        return getDbChapterTaskInfo().getTaskId();
    }

    @Override
    public Long getChapterId() {
        return getDbChapterTaskInfo().getChapterId();
    }
}
