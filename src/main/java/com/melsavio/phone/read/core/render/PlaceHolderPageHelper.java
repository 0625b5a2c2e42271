/*
 * Page helper for placeholder pages that draws nothing itself: draw returns false. layout,
 * setBounds and onVisibilityChanged hand the bounds and current scale to the view's
 * pageRender.layoutPlaceHolder. setData copies positions, error and state code from a
 * WrappedChapterDetail and picks promptText from the direction code. stateCode then controls
 * clicks, isAnimating and isPayState. Clicks are tested against clickableRect in coordinates
 * relative to the page bounds.
 */
package com.melsavio.phone.read.core.render;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import com.melsavio.phone.read.core.book.ReadPosition;
import com.melsavio.phone.read.core.model.WrappedChapterDetail;

public class PlaceHolderPageHelper extends ParagraphPageHelper<WrappedChapterDetail> {
    protected static final String logTag = PlaceHolderPageHelper.class.getSimpleName();

    RectF contentRect = new RectF();
    RectF previewRect = new RectF();
    RectF iconRect = new RectF();
    RectF clickableRect = new RectF();
    String promptText;
    private String subtitle;

    public PlaceHolderPageHelper(ListImageView listImageView, int endPosition, int startPosition,
                                 String subtitle, String error, int pageCount, int pageIndex, int stateCode, int position, int itemType) {
        super(listImageView, endPosition, startPosition, error, pageCount, pageIndex, stateCode, position, itemType);
        this.subtitle = subtitle;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public int getEndPosition() {
        return endPosition;
    }

    @Override
    public void computeSize(float wsize, boolean forceSize) {
        if (!forceSize) {
            wsize = 1;
        }
        setScale(wsize);
        int width = (int) ((listView.pageRender.getContentRight() - listView.pageRender.getContentLeft()) * wsize);
        int height = (int) ((listView.pageRender.getContentBottom() - listView.pageRender.getContentTop()) * wsize);

        this.width = width;
        if (width > height) {
            this.height = width * width / height;
        } else {
            this.height = height;
        }
    }

    /**
     * 当布局改变时，我么需要更新分页的位置
     */
    @Override
    public void offset(int left, int top, ListImageView listImageView) {
        // Does nothing while bounds is null.
        if (bounds != null) {
            bounds.offset(left, top);
        }
    }

    @Override
    public void layout(int left, int top, int right, int bottom, ListImageView listImageView) {
        // Updates bounds in place, so bounds must already exist before layout is called.
        bounds.set(left, top, right, bottom);
        this.listView.pageRender.layoutPlaceHolder(this, bounds, scale);
    }

    @Override
    public void setBounds(Rect bounds, ListImageView listImageView) {
        this.bounds.set(bounds);
        this.listView.pageRender.layoutPlaceHolder(this, this.bounds, scale);
    }


    @Override
    public void onVisibilityChanged(Rect oldRect, boolean fullVisible, boolean viewVisible) {
        // Re-lays out against the old rectangle. If the resulting height differs from the old one,
        // the list's scroll position for this item shifts by the difference: old 900 and new 1000
        // passes -100.
        listView.pageRender.layoutPlaceHolder(this, oldRect, scale);

        if (height != oldRect.height()) {
            listView.setScrollPosition(position, oldRect.height() - height);
        }
    }


    public void bindChapterDetail(WrappedChapterDetail wrappedChapterDetail, int direction, String prefix, int pos) {
        setData(wrappedChapterDetail, direction, prefix, pos);
    }

    @Override
    public void setData(WrappedChapterDetail wrappedChapterDetail, int direction, String prefix, int pos) {
        startPosition = wrappedChapterDetail.getStartPosition();
        endPosition = wrappedChapterDetail.getEndPosition();
        error = wrappedChapterDetail.getError();
        stateCode = wrappedChapterDetail.getStateCode();

        // 800002 and 800003 share one prompt; any other direction leaves promptText as it was.
        switch (direction) {
            case 800002:
            case 800003:
                promptText = "\u73b0\u5728\u767b\u5f55";
                break;
            case 800004:
                promptText = "\u5f00\u901aVIP";
                break;
            case 800005:
                promptText = "\u73b0\u5728\u652f\u4ed8";
                break;
        }
    }

    @Override
    public void attach(ListImageView listImageView, Rect srcRect, boolean viewVisible) {
        super.attach(listImageView, srcRect, viewVisible);
    }

    @Override
    public boolean draw(Canvas canvas) {
        return false;
    }

    @Override
    public boolean handleClick(int clickX, int clickY, ListImageView.OnClickListener clickListener, int touchSlop) {
        boolean handled = false;
        // In state 800007 clicks are never handled, the same state for which isAnimating reports
        // false.
        if (stateCode == 800007) {
            return handled;
        }
        if (this.bounds != null) {
            // Converts the click into page-local coordinates, the space clickableRect is compared
            // in.
            int touchX = clickX - this.bounds.left;
            int touchY = clickY - this.bounds.top;

            Rect rect = new Rect(Math.round(clickableRect.left),
                    Math.round(clickableRect.top), Math.round(clickableRect.right), Math.round(clickableRect.bottom));

            // A negative inset grows the area by touchSlop on every side, so slop 8 turns 100..200
            // into 92..208.
            rect.inset(-touchSlop, -touchSlop);
            if (rect != null && rect.contains(touchX, touchY)) {
                clickListener.onSingleImageClick(this.position, 0, this, null);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * 还原起始位置为原始位置，用于动画
     */
    @Override
    public void resetBounds(Rect oldPos, ListImageView listImageView) {
        // Keeps the caller's Rect itself rather than copying it, so later offsets move oldPos too.
        this.bounds = oldPos;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public boolean isAnimating() {
        return stateCode != 800007;
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public ReadPosition getReadPosition() {
        // The read position uses 0 as its first argument along with this page's index and its
        // start and end positions.
        ReadPosition readPosition = new ReadPosition(0, pageIndex, startPosition, endPosition, itemType);
        return readPosition;
    }

    @Override
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public boolean isPayState() {
        return stateCode == 800005;
    }

    @Override
    public String toString() {
        return "GeneralPageHelper [ChapterImageInfo=" + data
                + ", mSrcRect=" + bounds
                + ", itemType=" + itemType
                + "]";
    }

    public SparseArray<ChildImageHelper> getChildImages() {
        return null;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public int getStartPosition() {
        return startPosition;
    }
}
