/*
 * Plain holder of a page index, chapter index and offset.
 */
package com.melsavio.phone.read.core.book;

/**
 * 表示章的pagePosition位置
 *
 */
public class ChapterPosition {

    public int pageIndex;
    public int chapterIndex;

    public int offset;
}
