/*
 * Builds a map from each chapter in the comic's static chapter list to a select state. A chapter
 * is disabled when the download database already has a task for its chapter id, and unselected
 * otherwise. The comic id comes from args built by createArgs; missing args give -1, which is
 * still used for the lookup. Without static data or a chapter list the map is empty. The map is
 * rebuilt every time the loader starts.
 */
package com.melsavio.comic.phone.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.adapters.BaseSelectableAdapter;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;

import java.util.HashMap;
import java.util.List;

/**
 * Works out the select state of each chapter on the "choose chapters to download" screen:
 * chapters that already have a download task are disabled, the others start unselected. Paid and
 * VIP chapters stay selectable; the screen checks them when the download is requested.
 */
public class InitDownloadChapterTaskLoader extends AsyncTaskLoader<HashMap<ComicStaticChapter, Integer>> {
    /**
     * Package-private because AddDownloadTasksLoader reads the comic id from the same Bundle with
     * this key.
     */
    static final String KEY_COMIC_ID = "comic_id";

    private final int comicId;
    private final ComicStaticReturnData comicStatic;

    public InitDownloadChapterTaskLoader(Context context, Bundle args, ComicStaticReturnData comicStatic,
                                         ComicRealtimeReturnData comicRealtime) {
        super(context);
        this.comicId = args != null ? args.getInt(KEY_COMIC_ID, -1) : -1;
        this.comicStatic = comicStatic;
    }

    public static Bundle createArgs(int comicId) {
        Bundle args = new Bundle();
        args.putInt(KEY_COMIC_ID, comicId);
        return args;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public HashMap<ComicStaticChapter, Integer> loadInBackground() {
        HashMap<ComicStaticChapter, Integer> states = new HashMap<>();
        if (comicStatic == null || comicStatic.getComicStaticChapterList() == null) {
            return states;
        }
        // One database lookup for the whole comic, keyed by chapter id, instead of one query per
        // chapter.
        HashMap<Long, DbChapterTaskInfo> tasks = MelsavioApp.getApp().getDownloader().getDownloadTaskDbHelper()
                .getChapterMapByChapterId(comicId);
        List<ComicStaticChapter> chapters = comicStatic.getComicStaticChapterList();
        for (ComicStaticChapter chapter : chapters) {
            // The chapter id is widened to long to match the map's Long keys, because a boxed
            // Integer never equals a Long. For example, chapter 1203 with an existing task maps to
            // STATE_DISABLED, and a null task map leaves every chapter unselected.
            boolean added = tasks != null && tasks.containsKey((long) chapter.getChapterId());
            states.put(chapter, added ? BaseSelectableAdapter.STATE_DISABLED : BaseSelectableAdapter.STATE_UNSELECTED);
        }
        return states;
    }
}
