/*
 * Pairs a chapter id with its image list and turns both into a ChapterInfo, whose image entries
 * come from OImages.
 */
package com.melsavio.loader.entitys.old;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.comic.ChapterInfo;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * 章节图片列表返回数据
 */
@SuppressFBWarnings({"UWF_UNWRITTEN_FIELD", "NP_UNWRITTEN_FIELD"})
public class OChapterImageList {

    private long chapterId;
    private OImages images;

    /*
     * 转换为章节信息
     */
    public ChapterInfo convertChapterInfo() {
        ChapterInfo chapterInfo = null;
        // When DataTypeUtils.isEmpty reports images as empty, the method returns null rather than
        // an empty ChapterInfo, so callers must check for null.
        if (!DataTypeUtils.isEmpty(images)) {
            // The cast keeps only the low 32 bits of chapterId, so an id beyond int range wraps
            // around.
            chapterInfo = new ChapterInfo((int) chapterId);
            chapterInfo.setChapterImageInfoList(images.convertToChapterImageInfoList());
        }
        return chapterInfo;

    }

    public long getChapterId() {
        return chapterId;
    }

    public OImages getImages() {
        return images;
    }

}
