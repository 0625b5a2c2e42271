/*
 * Holds the reading state of one comic and the default behaviour that subclasses override; most
 * lifecycle, page and chapter callbacks are empty here. Position is kept as two ReadPosition
 * objects: readPosition for where the reader is now, and savedPosition as a snapshot taken by
 * saveReadPosition, which getChapterTitle reads. Comic metadata comes from comicDetail. While it
 * is null, getChapter, getComicId and the name, cover and description getters return null, -1 or
 * an empty string. UI calls go through the ReadContext to its page view, and the database comes
 * from the same context.
 */
package com.melsavio.phone.read.core.book;

import android.os.Bundle;
import android.util.SparseArray;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.database.IDatabaseManForFav;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.loader.entitys.comic.ComicStatic;
import com.melsavio.loader.entitys.comic.SealPictureEntity;
import com.melsavio.phone.read.core.model.Chapter;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.phone.read.core.model.WrappedChapterDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象的基本Book类
 */
public class AbsBook {

    /**
     * 阅读位置
     */
    public ReadPosition readPosition;

    /**
     * 读取过的位置，调用{@link #saveReadPosition()}更新此值
     */
    public ReadPosition savedPosition;

    /**
     * 阅读上下文信息
     */
    protected ReadContext readContext;

    /**
     * 当前页码
     */
    protected int currentPageIndex;

    /**
     * 当前章Index
     */
    public int currentChapterIndex = -1;

    /**
     * 是否正在加载
     */
    protected boolean loading = false;

    /**
     * 已成功加载完图片
     */
    public boolean loaded = false;

    /**
     * 本本是否可用
     */
    public boolean enabled = true;

    /**
     * 漫画详情
     */
    public ComicDetail comicDetail;

    /**
     * 章内容
     */
    public WrappedChapterDetail chapterDetail;

    /**
     * 正等待读取的章节
     */
    protected List<Integer> pendingChapterIds = new ArrayList<Integer>();

    /**
     * 正等待读取的章OrderId
     */
    protected int pendingIndex = -1;

    /**
     * Requires a non-null readPosition. currentChapterIndex takes its comic id, and savedPosition
     * starts empty (chapterId -1) until saveReadPosition is called.
     */
    public AbsBook(ReadContext context, ReadPosition readPosition) {
        this.readPosition = readPosition;
        this.currentChapterIndex = readPosition.comicId;
        this.readContext = context;
        this.savedPosition = new ReadPosition();
    }

    /**
     * Leaves readContext, readPosition and savedPosition null, so the page view calls,
     * getDatabase, saveReadPosition and getChapterTitle need them set first.
     */
    public AbsBook() {
    }

    public void onStop() {

    }

    public void onStart() {

    }

    /**
     * The reader shows data initialised from the local cache: its realtime part has not come from
     * the network yet.
     */
    protected boolean isInitialized() {
        return loading && comicDetail != null && comicDetail.getRealtimeData() != null
                && comicDetail.getRealtimeData().isLocal();
    }

    /**
     * 是否正在切换
     */
    boolean isSwitching() {
        return false;
    }

    /**
     * 启用阅读页的触摸
     */
    public void showPreviousPage() {
        readContext.getPageView().enableTouch();
    }

    /**
     * 重新加载
     */
    public void reload() {
        // prepareReload is empty here, so a reload does nothing unless a subclass overrides it.
        prepareReload();
    }

    void onChapterChanged() {

    }

    public void showNextPage() {
        // Disables touch on the page view; showPreviousPage enables it again.
        readContext.getPageView().disableTouch();
    }

    public void onDestroy() {

    }

    public void onPageLoaded(int chapterIndex, int pageIndex, int totalPage) {

    }

    /**
     * 跳转到指定位置
     */
    public void seekTo(ReadPosition p) {
        // Only moves the page view; readPosition is not updated here.
        readContext.getPageView().setPosition(p);
    }

    /**
     * 当位置发生改变时
     */
    public void onPositionChanged(ReadPosition p, boolean force) {

    }

    public boolean restoreState(Bundle savedState, int comicId, int chapterId, boolean force) {
        return false;
    }

    /**
     * 根据章节OrderId获取章节状态
     */
    public int getChapterStatus(int chapterOrderId) {
        return 0;
    }

    public String buildLogKey(int comicId, int chapterId) {
        // Returns an empty key when either id is -1. Otherwise the two labels are joined with no
        // separator, so comicId 12 and chapterId 34 give "comicId:12chapterDetailId:34".
        return comicId == -1 ? "" : chapterId == -1 ? "" : String.format("comicId:%d" + "chapterDetailId:%d", comicId, chapterId);
    }

    public void onPageChanged(int pageIndex) {

    }

    public void refreshChapter(int chapterId) {
        // The chapter id arrives in onPageChanged as its pageIndex argument, and requestUnseal
        // does the same; the base onPageChanged does nothing.
        onPageChanged(chapterId);
    }

    public void requestUnseal(int chapterId) {
        onPageChanged(chapterId);
    }

    public boolean hasData() {
        // True only once both the comic detail and a chapter's content are present.
        return comicDetail != null && chapterDetail != null;
    }

    public void onChapterSwitch(int chapterIndex, int pageIndex) {

    }

    public void onZipTaskUpdate(DbZipTask dbZipTask, int comicId, int chapterId) {

    }

    public void onChapterVisible(int chapterIndex) {

    }

    public void onPause() {
    }

    public void onSealPictureLoaded(int stringId, SealPictureEntity sealPictureEntity, int chapterOrderId, String key) {

    }

    public void onAttach() {
    }

    public boolean isComicEnded() {
        return comicDetail != null && comicDetail.isEnded();
    }


    public void onFinish() {

    }

    /**
     * 获取指定章节
     */
    public Chapter getChapter(int chapterIndex) {
        // The chapter map is keyed by the argument as given. Null comes back when no detail is
        // loaded, the map is empty, or no entry matches.
        Chapter chapter = null;
        if (comicDetail != null) {
            SparseArray<Chapter> chapters = comicDetail.getChapters();
            if (!DataTypeUtils.isEmpty(chapters)) {
                chapter = chapters.get(chapterIndex);
            }
        }
        return chapter;
    }

    void onEnterBackground() {

    }

    void onExitBackground() {

    }

    public void onBuyChapter() {

    }

    /**
     * 网络状态发生改变
     */
    public void onNetworkChanged() {

    }

    public void onShowGuide() {

    }

    void onSwitchChapter(int orderId) {

    }

    public void onError() {

    }

    void prepareReload() {
    }

    public void onRefreshUi() {

    }

    public void onPayCanceled() {
        // A cancelled payment just redraws the UI.
        onRefreshUi();
    }

    /**
     * 保存阅读的章节信息
     */
    public void saveReadPosition() {
        // copyFrom ignores a null source, so a null readPosition leaves the snapshot unchanged.
        savedPosition.copyFrom(readPosition);
    }

    /**
     * Looks the chapter up by id in the same map getChapter uses and returns its order id, or -1
     * when the map or the entry is missing; comicDetail must already be set.
     */
    public int getChapterOrder(int chapterId) {
        int chapterOrderId = -1;
        SparseArray<Chapter> chapters = comicDetail.getChapters();
        if (chapters != null) {
            Chapter chapter = chapters.get(chapterId);
            if (chapter != null) {
                chapterOrderId = chapter.getOrderId();
            }
        }
        return chapterOrderId;
    }

    public void onComplete() {
    }

    public String getChapterTitle() {
        // Reads the saved snapshot, not readPosition, so the title follows the last
        // saveReadPosition call; an empty string when no chapter matches.
        Chapter chapter = getChapter(savedPosition.chapterId);
        return chapter != null ? chapter.getTitle() : "";
    }

    public String getComicName() {
        return comicDetail != null ? comicDetail.getComic().getComicStatic().getName() : "";
    }

    public int getComicId() {
        return comicDetail != null ? comicDetail.getComicId() : -1;
    }

    public String getComicDescription() {
        return comicDetail != null ? comicDetail.getComic().getComicStatic().getDescription() : "";
    }

    public String getComicCover() {
        return comicDetail != null ? comicDetail.getComic().getComicStatic().getCover() : "";
    }

    /**
     * 1 for a vertical strip comic, which is read as a scrolling list, otherwise 0.
     */
    public int getReadMode() {
        ComicStatic comicStatic = getComicStatic2();
        return comicStatic != null && comicStatic.isTComic() ? 1 : 0;
    }

    public ComicStatic getComicStatic2() {
        // Null-safe path to the comic's static data, used by getReadMode.
        return comicDetail != null && comicDetail.getComic() != null ? comicDetail.getComic().getComicStatic() : null;
    }

    public void onDataReady() {
    }

    public void refreshBuyState() {
    }

    public boolean canReadNext() {
        return false;
    }

    public void onPageSelected(int index) {
    }

    void onTimeout() {

    }

    IDatabaseManForFav getDatabase() {
        // Fetches the database singleton with the activity held by readContext as its context.
        return DatabaseManGreenDaoImp.getInstance(readContext.getContext());
    }
}
