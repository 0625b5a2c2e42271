/*
 * Wraps a DbZipTask behind IDownloadZip. Its public constructor lets any caller wrap a single
 * task, and wrapList wraps a whole list and returns the concrete wrapper type.
 */
package com.melsavio.database.greendao;

import android.support.annotation.NonNull;

import com.melsavio.database.DatabaseInfoWrapperBase;
import com.melsavio.database.IDownloadZip;
import com.melsavio.database.dao4download.DbZipTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 将gd实体类转换成接口类
 */
public class DownloadZipWrapper extends DatabaseInfoWrapperBase<DbZipTask> implements IDownloadZip {
    public DownloadZipWrapper(DbZipTask downloadZipTask) {
        super(downloadZipTask);
    }

    /**
     * gd实体类列表 转 接口类 列表
     * @param zipInfoList   gd实体列表
     */
    @NonNull
    public static ArrayList<DownloadZipWrapper> wrapList(@NonNull List<DbZipTask> zipInfoList){
        // Makes a new list with one wrapper per task, in the same order; an empty input gives an
        // empty list.
        ArrayList<DownloadZipWrapper> result = new ArrayList<>();
        for(DbZipTask zipTask:zipInfoList){
            result.add(new DownloadZipWrapper(zipTask));
        }
        return result;
    }
}
