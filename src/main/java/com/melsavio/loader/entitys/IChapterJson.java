/*
 * Contract for objects that hold a chapter's id and its list of ChapterImageInfo entries, letting
 * callers read or replace that list.
 */
package com.melsavio.loader.entitys;

import com.melsavio.loader.entitys.comic.ChapterImageInfo;

import java.util.List;

public interface IChapterJson {

    public List<ChapterImageInfo> getChapterImageInfoList();

    void setChapterImageInfoList(List<ChapterImageInfo> chapterImageInfoList);
    
    public int getChapterId(); 
}
