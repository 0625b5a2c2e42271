/*
 * Wraps each DbGameTaskInfo behind IDownloadGame. wrapList returns a list of the concrete wrapper
 * type, so callers also get any methods the wrapper or its base class adds beyond the interface.
 */
package com.melsavio.database.greendao;

import android.support.annotation.NonNull;

import com.melsavio.database.DatabaseInfoWrapperBase;
import com.melsavio.database.IDownloadGame;
import com.melsavio.database.dao4download.DbGameTaskInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadGameWrapper extends DatabaseInfoWrapperBase<DbGameTaskInfo> implements IDownloadGame {
    protected DownloadGameWrapper(DbGameTaskInfo downloadComicInfo) {
        super(downloadComicInfo);
    }


    /**
     * 将gd实体列表 --> 接口类 列表
     * @param taskInfoList  gd实体列表
     */
    @NonNull
    public static ArrayList<DownloadGameWrapper> wrapList(@NonNull List<DbGameTaskInfo> taskInfoList){
        // One wrapper is created per entity in input order, and an empty input gives an empty
        // list.
        ArrayList<DownloadGameWrapper> result = new ArrayList<>();
        for (DbGameTaskInfo taskInfo:taskInfoList){
            result.add(new DownloadGameWrapper(taskInfo));
        }
        return result;
    }
}
