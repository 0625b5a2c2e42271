package com.melsavio.comic.phone.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.adapters.SelectChaptersAdapter;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.downloader.Downloader;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.utils.KeyGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns the chapters selected on the download chooser into download tasks: one chapter task and
 * one zip task per chapter that has none yet, saved with the comic's info through the downloader.
 * The tasks are not started here; the download detail page starts them. An empty list means
 * nothing was added.
 */
public class AddDownloadTasksLoader extends AsyncTaskLoader<List<DbChapterTaskInfo>> {
    private final int comicId;
    private final ArrayList<ComicStaticChapter> selectedChapters;
    private final ComicStaticReturnData comicStatic;
    private final ComicRealtimeReturnData comicRealtime;

    public AddDownloadTasksLoader(SelectChaptersAdapter adapter, Context context, Bundle args,
                                  ComicStaticReturnData comicStatic, ComicRealtimeReturnData comicRealtime) {
        super(context);
        this.comicId = args != null ? args.getInt(InitDownloadChapterTaskLoader.KEY_COMIC_ID, -1) : -1;
        // The selection is read here, on the main thread, not in the background.
        ArrayList<ComicStaticChapter> selected = adapter.getSelectedItems();
        this.selectedChapters = selected != null ? selected : new ArrayList<ComicStaticChapter>();
        this.comicStatic = comicStatic;
        this.comicRealtime = comicRealtime;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<DbChapterTaskInfo> loadInBackground() {
        List<DbChapterTaskInfo> newTasks = new ArrayList<>();
        if (comicId < 0 || comicStatic == null || selectedChapters.isEmpty()) {
            return newTasks;
        }
        Downloader downloader = MelsavioApp.getApp().getDownloader();
        HashMap<Long, DbChapterTaskInfo> existing = downloader.getDownloadTaskDbHelper().getChapterMapByChapterId(comicId);
        for (ComicStaticChapter chapter : selectedChapters) {
            long chapterId = chapter.getChapterId();
            if (existing != null && existing.containsKey(chapterId)) {
                continue;
            }
            int index = comicStatic.getChapterIndexByChapterId(chapter.getChapterId());
            String taskId = KeyGenerator.chapterTaskKey(comicId, chapterId);
            newTasks.add(new DbChapterTaskInfo(chapterId, (long) comicId, taskId, String.valueOf(index + 1),
                    chapter.getName(), chapter.getZipWebpHighSize(), chapter.getImageTotal()));
        }
        if (newTasks.isEmpty()) {
            return newTasks;
        }
        boolean added = downloader.addComic(comicStatic, comicRealtime, false,
                newTasks.toArray(new DbChapterTaskInfo[newTasks.size()]));
        return added ? newTasks : new ArrayList<DbChapterTaskInfo>();
    }
}
