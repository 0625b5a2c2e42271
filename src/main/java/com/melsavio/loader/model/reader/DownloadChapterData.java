/*
 * Pairs a chapter list with the reader cells built from it; the fields are package-private and
 * read directly by DownloadChapterLoader.
 */
package com.melsavio.loader.model.reader;

import com.melsavio.loader.entitys.comic.ChapterInfo;

import java.util.List;

public class DownloadChapterData {
    List<ReaderCellImageBase> cells;
    List<ChapterInfo> chapters;

    public DownloadChapterData(List<ChapterInfo> chapters, List<ReaderCellImageBase> cells) {
        this.chapters = chapters;
        this.cells = cells;
    }
}
