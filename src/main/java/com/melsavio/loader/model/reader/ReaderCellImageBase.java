package com.melsavio.loader.model.reader;

/**
 * One cell of the reader's image list: a page image of a chapter, or a chapter placeholder.
 */
public abstract class ReaderCellImageBase {

    /**
     * Image: a page with an image URL; type: a cell of another chapter type without an image;
     * ChapterPlaceHolder: the placeholder of a chapter whose images are not available.
     */
    public enum CellType {
        Image, type, ChapterPlaceHolder
    }

    public abstract CellType getCellType();

    public abstract String getImageUrl();

    public abstract int getImageId();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Position of the page in its chapter.
     */
    public abstract int getIndex();

    /**
     * Number of images of the cell's chapter.
     */
    public abstract int getImageCount();

    public abstract int getChapterId();

    public abstract int getTotalTucao();

    public abstract void setTotalTucao(int count);
}
