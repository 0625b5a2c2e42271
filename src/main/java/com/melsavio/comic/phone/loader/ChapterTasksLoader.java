/*
 * Reads one comic's chapter download tasks and its zip task map from the downloader's databases
 * into a DownloadEntity, in the background each time the loader starts. Every chapter task is
 * mapped to the unselected state. The comic id comes from a Bundle built by createArgs. A missing
 * Bundle or id gives -1, and then an entity whose fields stay null, for which
 * DownloadEntity.isAvailable returns false.
 */
package com.melsavio.comic.phone.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.adapters.BaseSelectableAdapter;
import com.melsavio.comic.phone.models.DownloadEntity;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.downloader.Downloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the chapter download tasks of one comic with their zip tasks from the download database.
 * Every task starts unselected in the edit (delete) mode.
 */
public class ChapterTasksLoader extends AsyncTaskLoader<DownloadEntity> {
    private static final String KEY_COMIC_ID = "comic_id";
    private static final String KEY_PAGE_TYPE = "page_type";

    private final int comicId;

    public ChapterTasksLoader(Context context, Bundle args) {
        super(context);
        // -1 marks a missing Bundle or id, and loadInBackground then returns without touching the
        // database.
        comicId = args != null ? args.getInt(KEY_COMIC_ID, -1) : -1;
    }

    public static Bundle createArgs(int comicId, int pageType) {
        Bundle args = new Bundle();
        args.putInt(KEY_COMIC_ID, comicId);
        args.putInt(KEY_PAGE_TYPE, pageType);
        return args;
    }

    @Override
    protected void onStartLoading() {
        // Forces a fresh load on every start, so each start reads the database again instead of
        // reusing an earlier result.
        forceLoad();
    }

    @Override
    public DownloadEntity loadInBackground() {
        DownloadEntity entity = new DownloadEntity();
        if (comicId < 0) {
            return entity;
        }
        Downloader downloader = MelsavioApp.getApp().getDownloader();
        List<DbChapterTaskInfo> tasks = downloader.getDownloadTaskDbHelper().getChaptersByComicId(comicId);
        // A null list from the database helper becomes an empty list, so the loop below and the
        // adapter can iterate it.
        entity.data = tasks != null ? tasks : new ArrayList<DbChapterTaskInfo>();
        entity.dbZipTasks = downloader.getZipTaskDbHelper().getZipTaskMapByGroupId(comicId);
        entity.initStates = new HashMap<>();
        for (DbChapterTaskInfo task : entity.data) {
            // The selection map is keyed by the task objects themselves, with one entry per loaded
            // chapter task.
            entity.initStates.put(task, BaseSelectableAdapter.STATE_UNSELECTED);
        }
        return entity;
    }
}
