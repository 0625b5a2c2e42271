/*
 * Abstract page helper that adds a page's start and end positions, page count and page index to
 * the fields it fills on AbsPageHelper (error, position, itemType and stateCode), leaving drawing
 * and layout to subclasses.
 */
package com.melsavio.phone.read.core.render;

public abstract class ParagraphPageHelper<T> extends AbsPageHelper<T> {

    protected int startPosition;
    protected int endPosition;
    protected int pageCount;
    protected int pageIndex;

    /**
     * Takes endPosition before startPosition; passing them in the other order silently swaps the
     * range.
     */
    public ParagraphPageHelper(ListImageView listImageView, int endPosition, int startPosition,
                               String error, int pageCount, int pageIndex, int stateCode, int position, int itemType) {
        super(listImageView);
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.error = error;
        this.pageCount = pageCount;
        this.position = position;
        this.itemType = itemType;
        this.pageIndex = pageIndex;
        this.stateCode = stateCode;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    /**
     * Top and bottom spacing default to zero; subclasses can override these to reserve space
     * around the page.
     */
    public int getTopSpacing() {
        return 0;
    }

    public int getBottomSpacing() {
        return 0;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getPageCount() {
        return pageCount;
    }

}
