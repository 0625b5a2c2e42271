/*
 * Callback through which a reader-cell loader reports an error message or the chapters with their
 * cells.
 */
package com.melsavio.loader.model.reader;

import com.melsavio.loader.entitys.comic.ChapterInfo;

import java.util.List;

public interface IOnReaderCellLoadCompleteListener {
    void onError(String errorMsg);

    void onComplete(List<ChapterInfo> chapterInfos, List<ReaderCellImageBase> result);
}
