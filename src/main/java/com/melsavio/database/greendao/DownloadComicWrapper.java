/*
 * Wraps each DbComicInfo behind IDownLoadComic so other modules can use comics through that
 * interface. The constructor is protected, so code outside this package and its subclasses gets
 * wrappers only through wrapList.
 */
package com.melsavio.database.greendao;

import android.support.annotation.NonNull;

import com.melsavio.database.DatabaseInfoWrapperBase;
import com.melsavio.database.IDownLoadComic;
import com.melsavio.database.dao4download.DbComicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:将greendao实体类的访问封装成通用接口IDownLoadComic
 */
public class DownloadComicWrapper extends DatabaseInfoWrapperBase<DbComicInfo> implements IDownLoadComic {
    protected DownloadComicWrapper(DbComicInfo dbComicInfo) {
        super(dbComicInfo);
    }


    /**
     * 将comicInfo列表 转换为IDownLoadComic列表
     */
    @NonNull
    public static ArrayList<IDownLoadComic> wrapList(@NonNull List<DbComicInfo> comicInfos){
        // Makes a new list with one wrapper per input entity, in input order; an empty input gives
        // an empty list.
        ArrayList<IDownLoadComic> result = new ArrayList<IDownLoadComic>();
        for(DbComicInfo comicInfo:comicInfos){
            result.add(new DownloadComicWrapper(comicInfo));
        }
        return result;
    }
}
