/*
 * Top-level response holder that calls the chapter, comic and last-read converters to build either
 * a realtime or a static return object. The realtime path skips any part that is null or empty.
 * The static path needs comic and chapter_list to be present, and it passes comic.server_time to
 * every chapter so that type 3 can be resolved.
 */
package com.melsavio.loader.entitys.old;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;

import java.util.ArrayList;
import java.util.List;

public class OReturnData {
    public List<OChapter> chapter_list;
    public OComic comic;
    public OLastRead last_read;

    /**
     * Its only caller checks chapter_list first, but the method also guards itself and returns an
     * empty list.
     */
    private List<ComicRealtimeChapter> convertComicRealTimeChapterList() {
        List<ComicRealtimeChapter> list = new ArrayList<ComicRealtimeChapter>();
        if (!DataTypeUtils.isEmpty(chapter_list)) {
            for (OChapter oChapter : chapter_list) {
                list.add(oChapter.convertToComicRealTimeChapter());
            }
        }
        return list;

    }

    public List<ComicStaticChapter> convertComicStaticChapterList() {
        List<ComicStaticChapter> list = new ArrayList<ComicStaticChapter>();
        // Requires chapter_list and comic to be non-null; each chapter receives the same
        // server_time.
        for (OChapter oChapter : chapter_list) {
            list.add(oChapter.convertToComicStaticChapter(comic.server_time));
        }
        return list;
    }

    public ComicRealtimeReturnData convertToComicRealTimeReturnData() {
        ComicRealtimeReturnData returnData = new ComicRealtimeReturnData();
        // Parts that are absent are never set, so the return object keeps its own defaults for
        // them.
        if (last_read != null) {
            returnData.setLastRead(last_read.convertToComicReadHistory());
        }
        if (comic != null) {
            returnData.setComic(comic.convertToComicRealTime());
        }
        if (!DataTypeUtils.isEmpty(chapter_list)) {
            returnData.setChapterList(convertComicRealTimeChapterList());
        }

        return returnData;
    }

    public ComicStaticReturnData convertToComicStaticReturnData() {
        ComicStaticReturnData returnData = new ComicStaticReturnData();
        returnData.setComicStatic(comic.convertToComicStatic());
        returnData.setComicStaticChapterList(convertComicStaticChapterList());
        return returnData;
    }
}
