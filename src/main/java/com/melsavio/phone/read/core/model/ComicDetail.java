package com.melsavio.phone.read.core.model;

import android.util.SparseArray;

import com.melsavio.loader.entitys.comic.ComicRealtime;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStatic;
import com.melsavio.loader.entitys.comic.ComicStaticAuthor;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;

import java.util.ArrayList;
import java.util.List;

/**
 * A comic as the reader holds it: the static data, the user's realtime data and the chapter list
 * built from both by {@link #prepare()}.
 */
public class ComicDetail {

    private int comicId;
    private ComicStaticReturnData staticData;
    private ComicRealtimeReturnData realtimeData;
    /**
     * Chapters in list order.
     */
    private List<Chapter> chapterList = new ArrayList<Chapter>();
    /**
     * Chapters keyed by chapter id.
     */
    private SparseArray<Chapter> chapters = new SparseArray<Chapter>();
    /**
     * 200: legacy file cache, 300: current cache, 0: network.
     */
    private int loadType;
    private int startIndex;
    private int loadMoreState;

    public ComicDetail(int comicId) {
        this.comicId = comicId;
    }

    public int getComicId() {
        return comicId;
    }

    public void setStaticData(ComicStaticReturnData staticData) {
        this.staticData = staticData;
    }

    public void setRealtimeData(ComicRealtimeReturnData realtimeData) {
        this.realtimeData = realtimeData;
        if (realtimeData != null) {
            realtimeData.onRealTimeDataReady();
        }
    }

    public ComicStaticReturnData getStaticData() {
        return staticData;
    }

    public ComicStaticReturnData getComicStaticReturnData() {
        return staticData;
    }

    public ComicStaticReturnData getComicStaticData() {
        return staticData;
    }

    public ComicStaticReturnData getStaticDetail() {
        return staticData;
    }

    public ComicStaticReturnData getComic() {
        return staticData;
    }

    public ComicRealtimeReturnData getRealtimeData() {
        return realtimeData;
    }

    public ComicRealtimeReturnData getComicRealtimeReturnData() {
        return realtimeData;
    }

    public ComicRealtimeReturnData getComicRealtimeData() {
        return realtimeData;
    }

    public ComicRealtimeReturnData getRealtimeDetail() {
        return realtimeData;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public int getLoadStatus() {
        return loadType;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getLoadMoreState() {
        return loadMoreState;
    }

    private boolean isComicFree() {
        ComicRealtime realtime = realtimeData == null ? null : realtimeData.getComic();
        return realtime != null && realtime.getIsFree() == 1;
    }

    private ComicRealtimeChapter realtimeChapter(int chapterId) {
        return realtimeData == null ? null : realtimeData.getRealTimeChapter(chapterId);
    }

    /**
     * Builds the chapter list from the static chapter list, joined by id with the realtime
     * chapters.
     */
    public void prepare() {
        chapterList.clear();
        chapters.clear();
        if (staticData == null) {
            return;
        }
        staticData.onDataReady();
        List<ComicStaticChapter> staticChapters = staticData.getComicStaticChapterList();
        if (staticChapters == null) {
            return;
        }
        boolean comicFree = isComicFree();
        int size = staticChapters.size();
        for (int i = 0; i < size; i++) {
            ComicStaticChapter staticChapter = staticChapters.get(i);
            Chapter chapter = new Chapter(staticChapter, realtimeChapter(staticChapter.getChapterId()), i, i == size - 1,
                    comicFree);
            chapterList.add(chapter);
            chapters.put(chapter.getChapterId(), chapter);
        }
    }

    /**
     * Re-joins the chapters with the current realtime data, e.g. after a purchase or a login.
     */
    public void refreshData() {
        boolean comicFree = isComicFree();
        for (Chapter chapter : chapterList) {
            chapter.setRealtime(realtimeChapter(chapter.getChapterId()), comicFree);
        }
    }

    public SparseArray<Chapter> getChapters() {
        return chapters;
    }

    public int getChapterCount() {
        return chapterList.size();
    }

    public Chapter getChapterAt(int index) {
        return index >= 0 && index < chapterList.size() ? chapterList.get(index) : null;
    }

    public Chapter getChapterById(int chapterId) {
        return chapters.get(chapterId);
    }

    public Chapter getChapter(int chapterId) {
        return chapters.get(chapterId);
    }

    /**
     * Position of the chapter in the list, -1 when unknown.
     */
    public int getChapterIndex(int chapterId) {
        Chapter chapter = chapters.get(chapterId);
        return chapter == null ? -1 : chapter.getIndex();
    }

    public int getChapterPosition(int chapterId) {
        return getChapterIndex(chapterId);
    }

    public int getSectionId(int chapterId) {
        return getChapterIndex(chapterId);
    }

    /**
     * Chapter id at a list position, -1 when out of range.
     */
    public int getChapterIdAt(int index) {
        Chapter chapter = getChapterAt(index);
        return chapter == null ? -1 : chapter.getChapterId();
    }

    public String getChapterName(int chapterId) {
        Chapter chapter = chapters.get(chapterId);
        return chapter == null ? "" : chapter.getTitle();
    }

    public int getChapterSize(int chapterId) {
        Chapter chapter = chapters.get(chapterId);
        return chapter == null ? 0 : chapter.getImageTotal();
    }

    /**
     * Pages of a chapter: its images plus its sealed pictures.
     */
    public int getChapterPageCount(int chapterId) {
        Chapter chapter = chapters.get(chapterId);
        return chapter == null ? 0 : chapter.getImageTotal() + chapter.getSealCount();
    }

    public int getPageTotal(int chapterId) {
        return getChapterPageCount(chapterId);
    }

    private ComicStatic getComicStatic() {
        return staticData == null ? null : staticData.getComicStatic();
    }

    public boolean isVip() {
        ComicStatic comicStatic = getComicStatic();
        String vip = comicStatic == null ? null : comicStatic.getIsVip();
        return vip != null && vip.length() > 0 && !"0".equals(vip);
    }

    /**
     * 3 for a VIP comic, 0 otherwise (the favourite/read-record flag).
     */
    public int getFlag() {
        return isVip() ? 3 : 0;
    }

    /**
     * Series status "1" means finished.
     */
    public boolean isFinished() {
        ComicStatic comicStatic = getComicStatic();
        return comicStatic != null && "1".equals(comicStatic.getSeriesStatus());
    }

    public boolean isEnded() {
        return isFinished();
    }

    /**
     * Label of the locked pages: the comic name.
     */
    public String getLockInfo() {
        ComicStatic comicStatic = getComicStatic();
        return comicStatic == null || comicStatic.getName() == null ? "" : comicStatic.getName();
    }

    /**
     * The author whose avatar is drawn on sealed pages.
     */
    public ComicStaticAuthor getImageQuality() {
        ComicStatic comicStatic = getComicStatic();
        return comicStatic == null ? null : comicStatic.getComicStaticAuthor();
    }

    /**
     * True once both parts are present and the realtime part came from the network, so it
     * reflects the current user.
     */
    public boolean isReadable() {
        return staticData != null && realtimeData != null && !realtimeData.isLocal() && !chapterList.isEmpty();
    }
}
