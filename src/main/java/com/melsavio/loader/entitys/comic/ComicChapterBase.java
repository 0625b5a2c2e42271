/*
 * Maps a chapter's JSON form, where chapter_id arrives as text, onto IChapterJson with an int id,
 * an is_free value and a list of page images.
 */
package com.melsavio.loader.entitys.comic;

import com.google.gson.annotations.SerializedName;
import com.melsavio.loader.entitys.IChapterJson;

import java.util.List;

/**
 * 章节的json转换成我们写的工程样式
 *
 */
public class ComicChapterBase implements IChapterJson {

    private static final boolean DEBUG = false;
    @SerializedName("chapter_id")
    private String chapterId;

    /**
     * The -1 start value remains when is_free is never set, which keeps a missing value distinct
     * from 0.
     */
    @SerializedName("is_free")
    private int isFree = -1;

    private List<ChapterImageInfo> chapterImageInfoList;


    /**
     * Null or empty text gives -1. Any other text goes through Integer.parseInt, so "12" gives 12
     * and non-numeric text throws NumberFormatException on every call.
     */
    @Override
    public int getChapterId() {
        return (chapterId == null || chapterId.length() == 0) ? -1
                : Integer.parseInt(chapterId);
    }

    @Override
    public List<ChapterImageInfo> getChapterImageInfoList() {
        return chapterImageInfoList;
    }

    public int getIsFree() {
        return isFree;
    }


    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    @Override
    public void setChapterImageInfoList(
            List<ChapterImageInfo> chapterImageInfoList) {
        this.chapterImageInfoList = chapterImageInfoList;
    }


    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    @Override
    public String toString() {

        // Produces Object's default text of class name and hash, not the fields.
        return super.toString();
    }
}
