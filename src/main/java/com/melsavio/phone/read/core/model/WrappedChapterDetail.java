package com.melsavio.phone.read.core.model;

import com.melsavio.loader.entitys.comic.ChapterAdEntity;
import com.melsavio.loader.entitys.comic.ChapterImageInfo;
import com.melsavio.loader.entitys.comic.ChapterInfo;
import com.melsavio.loader.entitys.comic.SealPictureEntity;

import java.util.List;

/**
 * One entry of the reader's chapter list: a chapter with its loaded image list (if any), its page
 * state and the state of its sealed pictures, or the end-of-chapter ad (chapter type 1).
 * <p>
 * Page states: 800002..800005 locked (log in / VIP / pay), 800006 load failed, 800007 loading,
 * 800021 images ready. Seal states: 800021 pictures ready, 8000024 loading, 8000025 failed.
 */
public class WrappedChapterDetail {

    public static final int CHAPTER_TYPE_CHAPTER = 0;
    public static final int CHAPTER_TYPE_AD = 1;

    private int comicId;
    private int chapterId;
    private Chapter chapter;
    private ChapterInfo chapterInfo;
    private ChapterAdEntity adEntity;
    private int chapterType = CHAPTER_TYPE_CHAPTER;
    private int state = 800007;
    private String message = "";
    private int sealState = 800021;
    private String sealMessage = "";
    private boolean downloaded;
    /**
     * 300: new chapter interface (ChapterInfo), 200: converted from the old image list.
     */
    private int loadType = 300;

    public WrappedChapterDetail(ChapterAdEntity adEntity, int chapterType) {
        this.adEntity = adEntity;
        this.chapterType = chapterType;
        this.comicId = adEntity == null ? -1 : adEntity.getComicId();
        this.state = 800021;
    }

    public WrappedChapterDetail(int comicId, Chapter chapter, ChapterInfo chapterInfo, boolean downloaded) {
        this.comicId = comicId;
        this.chapter = chapter;
        this.chapterId = chapter == null ? (chapterInfo == null ? -1 : chapterInfo.getChapterId()) : chapter.getChapterId();
        this.chapterInfo = chapterInfo;
        this.downloaded = downloaded;
    }

    public int getChapterId() {
        return chapterId;
    }

    /**
     * Sets the key this entry is stored under; the ad entry uses -5.
     */
    public void setPosition(int position) {
        this.chapterId = position;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public ChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public ChapterInfo getChapterData() {
        return chapterInfo;
    }

    public ChapterAdEntity getAdEntity() {
        return adEntity;
    }

    public int getChapterType() {
        return chapterType;
    }

    public int getState() {
        return state;
    }

    public int getStateCode() {
        return state;
    }

    public int getStatusCode() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int state) {
        this.state = state;
    }

    public String getStateMessage() {
        return message;
    }

    public String getError() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message == null ? "" : message;
    }

    public void setErrorMessage(String message) {
        setMessage(message);
    }

    public int getSealState() {
        return sealState;
    }

    public void setSealState(int sealState) {
        this.sealState = sealState;
    }

    public int getLockState() {
        return sealState;
    }

    public String getLockMessage() {
        return sealMessage;
    }

    public void setSealMessage(String sealMessage) {
        this.sealMessage = sealMessage == null ? "" : sealMessage;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Images are read from the downloaded chapter on local storage.
     */
    public boolean isLocal() {
        return downloaded;
    }

    public boolean isOffline() {
        return downloaded;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public void setDataSource(int dataSource) {
        this.loadType = dataSource;
    }

    public int getDisplayMode() {
        return loadType;
    }

    public int getStartPosition() {
        return comicId;
    }

    public int getEndPosition() {
        return chapterId;
    }

    private List<ChapterImageInfo> getImages() {
        return chapterInfo == null ? null : chapterInfo.getChapterImageInfoList();
    }

    private List<SealPictureEntity> getSealPictures() {
        return chapterInfo == null ? null : chapterInfo.getSealPictureEntitys();
    }

    public boolean hasSealPictures() {
        List<SealPictureEntity> seals = getSealPictures();
        return (seals != null && !seals.isEmpty()) || (chapter != null && chapter.hasSealPictures());
    }

    public boolean isLockEnabled() {
        return chapterType == CHAPTER_TYPE_CHAPTER && hasSealPictures();
    }

    public int getSealCount() {
        if (!isLockEnabled()) {
            return 0;
        }
        List<SealPictureEntity> seals = getSealPictures();
        if (seals != null && !seals.isEmpty()) {
            return seals.size();
        }
        return chapter == null ? 0 : chapter.getSealCount();
    }

    /**
     * Pages of the chapter: its images (the loaded list, else the static total) and its sealed
     * pictures.
     */
    public int getImageCount() {
        List<ChapterImageInfo> images = getImages();
        int count = images != null && !images.isEmpty() ? images.size() : (chapter == null ? 0 : chapter.getImageTotal());
        return count + getSealCount();
    }

    public boolean isLocked() {
        return state >= 800002 && state <= 800005;
    }

    /**
     * No pages can be shown yet: the chapter is locked or has no images.
     */
    public boolean isContentEmpty() {
        return isLocked() || getImageCount() - getSealCount() <= 0;
    }

    /**
     * The chapter may be read; its images are loaded or still to be loaded.
     */
    public boolean isValid() {
        return chapterType == CHAPTER_TYPE_CHAPTER && (state == 800021 || state == 800006 || state == 800007);
    }

    /**
     * The chapter may be read but its images are not loaded yet.
     */
    public boolean isPreloadNeeded() {
        return chapterType == CHAPTER_TYPE_CHAPTER && (state == 800006 || state == 800007);
    }

    public boolean isLastShowEnabled() {
        return chapter != null && chapter.isLatest();
    }

    public boolean startsFromFirstPage() {
        return true;
    }
}
