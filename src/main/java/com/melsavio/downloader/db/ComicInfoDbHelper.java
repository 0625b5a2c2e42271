/*
 * Wraps the shared download database manager from DatabaseMan4DownloadImp.getInstance for comic
 * records, and every call passes the stored Context along. Reads get IDownLoadComic objects and
 * cast each getDaoInfo() to DbComicInfo. Writes put one DbComicInfo in a one-element list, wrap it
 * with DownloadComicWrapper.wrapList, and hand it to saveDownloadComicInfos.
 */
package com.melsavio.downloader.db;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melsavio.database.IDatabaseManForDownload;
import com.melsavio.database.IDownLoadComic;
import com.melsavio.database.dao4download.DbComicInfo;
import com.melsavio.database.greendao.DatabaseMan4DownloadImp;
import com.melsavio.database.greendao.DownloadComicWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComicInfoDbHelper {
    private static final String TAG = ComicInfoDbHelper.class.getSimpleName();
    private static final boolean DEBUG = false;

    private Context context;
    private IDatabaseManForDownload dbManager;

    public ComicInfoDbHelper(Context context) {
        this.context = context;
        this.dbManager = DatabaseMan4DownloadImp.getInstance(context);
    }

    /**
     * Returns null when the manager has no task for this id; otherwise the cast requires
     * getDaoInfo() to hold a DbComicInfo, or a ClassCastException is thrown.
     */
    public DbComicInfo getComicInfo(long comicId) {
        IDownLoadComic iDownLoadComic = dbManager.getComicTask(context, comicId);
        if (iDownLoadComic == null) {
            return null;
        }
        return (DbComicInfo)iDownLoadComic.getDaoInfo();
    }

    /**
     * Returns null, not an empty list, when the manager gives back null or no rows, so callers
     * must null-check before iterating.
     */
    @Nullable
    public List<DbComicInfo> getAllComicInfos() {
        List<DbComicInfo> comicInfos = new ArrayList<DbComicInfo>();
        List<IDownLoadComic> iDownLoadComicList = dbManager.loadComicTask(context);
        if (iDownLoadComicList != null && !iDownLoadComicList.isEmpty()) {
            for (IDownLoadComic iDownLoadComic : iDownLoadComicList) {
                DbComicInfo comicInfo = (DbComicInfo)iDownLoadComic.getDaoInfo();
                comicInfos.add(comicInfo);
            }
        } else {
            return null;
        }
        return comicInfos;
    }

    @Nullable
    public List<DbComicInfo> getComicInfosByIds(Integer... ids) {
        List<DbComicInfo> comicInfos = new ArrayList<DbComicInfo>();
        // Arrays.asList gives the manager a fixed-size view of the varargs array; calling with no
        // ids passes an empty list, and an empty result comes back as null.
        List<IDownLoadComic> iDownLoadComicList = dbManager.loadComicTask(context, Arrays.asList(ids));
        if (iDownLoadComicList != null && !iDownLoadComicList.isEmpty()) {
            for (IDownLoadComic iDownLoadComic : iDownLoadComicList) {
                DbComicInfo comicInfo = (DbComicInfo)iDownLoadComic.getDaoInfo();
                comicInfos.add(comicInfo);
            }
        } else {
            return null;
        }
        return comicInfos;
    }

    public boolean isComicDownloaded(int comicId) {
        return dbManager.isExistDownloadComic(context, comicId);
    }

    /**
     * Returns true whatever the save does, because nothing from saveDownloadComicInfos is checked.
     */
    @NonNull
    public boolean addComicInfo(@NonNull DbComicInfo comicInfo) {
        List<DbComicInfo> list = new ArrayList<DbComicInfo>();
        list.add(comicInfo);
        List<IDownLoadComic> iDownLoadComics = DownloadComicWrapper.wrapList(list);
        dbManager.saveDownloadComicInfos(context, iDownLoadComics);
        return true;
    }

    /**
     * Counts by loading every comic task and taking the list size, so the cost grows with the
     * table. A null or empty load gives 0.
     */
    @NonNull
    public int getComicCount() {
        List<DbComicInfo> comicInfos = new ArrayList<DbComicInfo>();
        List<IDownLoadComic> iDownLoadComicList = dbManager.loadComicTask(context);
        if (iDownLoadComicList != null && !iDownLoadComicList.isEmpty()) {
            return iDownLoadComicList.size();
        } else{
            return 0;
        }
    }

    @NonNull
    public boolean deleteComicInfo(@NonNull long comicId) {
        return dbManager.deleteComicTask(context, comicId);
    }

    /**
     * Takes exactly the same wrap-and-save path as addComicInfo, so whether an existing row is
     * replaced is up to saveDownloadComicInfos, and it also always returns true.
     */
    public boolean updateComicInfo(@NonNull DbComicInfo comicInfo) {
        List<DbComicInfo> list = new ArrayList<DbComicInfo>();
        list.add(comicInfo);
        List<IDownLoadComic> iDownLoadComics = DownloadComicWrapper.wrapList(list);
        dbManager.saveDownloadComicInfos(context, iDownLoadComics);
        return true;
    }
}
