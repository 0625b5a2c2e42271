/*
 * Holds one comic's reading history: the last read position plus the IDs of chapters and images
 * already read, filled from JSON and editable through setters.
 */
package com.melsavio.loader.entitys;

import java.util.List;

/**
 * Desc: 阅读记录
 */

public class ReadLog {
    /**
     * last_reaad : {"c":10,"d":10,"t":10}
     * readedChapterList : [10,10,10]
     * readedImageIDs:[1,1,1]
     * comicId : 10
     */
    private LastReadInfo last_reaad;
    private int comicId;
    /**
     * Chapter and image IDs are Long while comicId is int; a missing key leaves the list null.
     */
    private List<Long> readedChapterList;
    private List<Long> readedImageIDs;

    /**
     * Desc 最近阅读信息
     */
    public LastReadInfo getLast_reaad() {
        // Returns the object mapped from the JSON key last_reaad; with no @SerializedName,
        // renaming the field would break that mapping.
        return this.last_reaad;
    }

    /**
     * Desc 阅读过的章节ID集合
     */
    public List<Long> getReadedChapterList()
    {
        return this.readedChapterList;
    }

    /**
     * Desc 阅读过的图片ID集合
     */
    public List<Long> getReadedImageIDs()
    {
        return this.readedImageIDs;
    }

    /**
     * Desc 本漫画ID
     */
    public int getComicId() {
        return this.comicId;
    }

    public void setLast_reaad(LastReadInfo last_reaad) {
        this.last_reaad = last_reaad;
    }

    public void setReadedChapterList(List<Long> readedChapterList) {
        this.readedChapterList = readedChapterList;
    }

    public void setReadedImageIDs(List<Long> readedImageIDs) {
        this.readedImageIDs = readedImageIDs;
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }
}
