/*
 * Value object for a place in a comic: comic, chapter (by both id and index), page, image and
 * offset, plus a mode. The no-argument constructor leaves -1 in the chapter, page, image and
 * offset fields, and 0 in comicId and sectionId. copyFrom overwrites every field from another
 * position. Mode 0 or 5 counts as paused, and any other value counts as reading.
 */
package com.melsavio.phone.read.core.book;

public class ReadPosition {

    public ReadPosition() {

    }

    /**
     * 章节所在的index
     * 区别章节id
     */
    public int chapterIndex = -1;

    public int chapterId = -1;

    public int comicId;

    public int sectionId;

    /**
     * 章内页码
     */
    public int page = -1;

    public int imageId = -1;

    /**
     * 当前页码的起始相对Offset
     */
    public int offset = -1;

    /**
     * 状态
     */
    public int mode = 0;

    /**
     * offset is not set here and stays -1. sectionId takes the chapter index too.
     */
    public ReadPosition(int page, int chapterIndex, int comicId, int chapterId, int mode) {
        this.page = page;
        this.comicId = comicId;
        this.sectionId = chapterIndex;
        this.chapterIndex = chapterIndex;
        this.chapterId = chapterId;
        this.mode = mode;
    }

    /**
     * 从别的位置复制
     */
    public void copyFrom(ReadPosition p) {
        if(p == null) return;
        this.comicId = p.comicId;
        this.sectionId = p.sectionId;
        this.chapterIndex = p.chapterIndex;
        this.chapterId = p.chapterId;
        this.offset = p.offset;
        this.mode = p.mode;
        this.page = p.page;
        this.imageId = p.imageId;
    }

    /**
     * 获取阅读状态
     */
    public boolean isReading() {
        // Exact opposite of isPaused.
        return mode != 0 && mode != 5;
    }

    public boolean isPaused() {
        return mode == 0 || mode == 5;
    }
}
