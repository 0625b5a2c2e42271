/*
 * Wraps a DbZipTask behind IDownloadZip, like DownloadZipWrapper. Here the constructor is
 * protected, so code outside this package and its subclasses goes through wrapList, and the list
 * it returns is typed to the interface.
 */
package com.melsavio.database.greendao;

import android.support.annotation.NonNull;

import com.melsavio.database.DatabaseInfoWrapperBase;
import com.melsavio.database.IDownloadZip;
import com.melsavio.database.dao4download.DbZipTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 将gd实体类转换成接口, 供其他上层模块使用
 */
public class ZipTaskWrap extends DatabaseInfoWrapperBase<DbZipTask> implements IDownloadZip {
    protected ZipTaskWrap(DbZipTask zipTask) {
        super(zipTask);
    }


    /**
     * 将gd实体类列表转换成接口列表
     */
    @NonNull
    public static ArrayList<IDownloadZip> wrapList(@NonNull List<DbZipTask> zipInfoList){
        // Makes a new list with one wrapper per task, in input order; an empty input gives an
        // empty list.
        ArrayList<IDownloadZip> result = new ArrayList<>();

        for(DbZipTask dbZipTask:zipInfoList){
            result.add(new ZipTaskWrap(dbZipTask));
        }
        return result;
    }


}
