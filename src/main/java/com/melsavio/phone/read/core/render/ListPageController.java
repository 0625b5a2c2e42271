/*
 * Lays out, scrolls, zooms and refills a vertical list of page helpers for a ListImageView, in
 * which each helper occupies a Rect stacked top to bottom with a gap of flingSlop between
 * neighbours. A drag delta goes through computeScaledDelta, which clamps it at the list ends,
 * recycles helpers that leave the content area, shifts the rest through setScrollPosition and then
 * refills the gaps through cancelAnimation. Refilling always runs through scrollBy, which adds
 * items downward, or setOffset, which adds items upward. Both read pageView.drawForward and the
 * pageView fill edges, so callers set drawForward before calling them. Zoom changes go through
 * setZoomAt for a pinch and through setVisible to re-measure helpers after a scale change.
 */
package com.melsavio.phone.read.core.render;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.melsavio.configs.DataTypeUtils;

public class ListPageController extends PageControler {

    private static final String TAG = ListPageController.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Reused by setZoomAt and reset on each call, so it holds no state between zooms.
     */
    private Matrix matrix = new Matrix();

    public ListPageController(ListImageView pageView, Context context) {
        super(pageView,context);
    }

    // Re-measures a helper for the current scale and returns the vertical shift to apply to the items below it.
    private int adjustItemBounds(AbsPageHelper helper, boolean fromBottom, int offset) {
        int distY = 0;
        if (helper != null) {
            Rect bounds = helper.getBounds();
            int height = bounds.height();
            helper.computeSize(pageView.scale, isFlipping());
            if (height != helper.getHeight()) {
                Rect newBounds = new Rect(bounds);
                int diff = helper.getHeight() - height;
                int previousBottom;
                if (fromBottom) {
                    newBounds.top -= diff;
                    previousBottom = 0;
                } else {
                    previousBottom = newBounds.bottom;
                    newBounds.bottom += diff;
                }
                if (offset != 0) {
                    newBounds.offset(0, offset);
                }
                helper.onVisibilityChanged(newBounds, false, !fromBottom);
                helper.resetBounds(newBounds, pageView);
                // For the downward case previousBottom is the unshifted old bottom, so the result
                // covers both the growth and the incoming offset.
                distY = (fromBottom ? 0 : newBounds.bottom) - previousBottom;
            } else {
                if (offset != 0) {
                    helper.offset(0, offset, pageView);
                }
                distY = offset;
            }
            // A placeholder is attached again to the render bounds after its size or position
            // changes.
            if (helper.isPlaceholder()) {
                helper.attach(pageView, pageView.pageRender.bounds, false);
            }
        }
        return distY;
    }

    @Override
    public int computeScaledDelta(float x, float dX, float y, float dY) {
        int dur = pageView.getChildCount();
        if (dur <= 0) return -1;
        pageView.cachedStartIndex = pageView.getFillChildTop();
        pageView.cachedEndIndex = pageView.getFillChildBottom();
        // These are the distances by which the filled items reach past the content top and bottom.
        // They are compared with the drag size below to decide whether new items must be filled
        // in.
        pageView.cachedTopOffset = pageView.pageRender.getContentTop() - pageView.cachedStartIndex;
        pageView.cachedBottomOffset = pageView.cachedEndIndex - pageView.pageRender.getContentBottom();
        int ret = 11;
        pageView.lastVisiblePosition = pageView.firstPosition + dur - 1;
        // This stops the drag at the top so that no gap opens above the first item, for example a
        // start of -30 with dX of 50 is cut to 30.
        if (pageView.firstPosition == 0 && pageView.cachedStartIndex + dX >= pageView.pageRender.getContentTop() && dX >= 0) {
            dX = pageView.pageRender.getContentTop() - pageView.cachedStartIndex;
        }
        if (pageView.lastVisiblePosition == pageView.adapter.getCount() - 1 && pageView.cachedEndIndex + dX <= pageView.pageRender.getContentBottom() && dX <= 0) {
            dX = pageView.pageRender.getContentBottom() - pageView.cachedEndIndex;
        }

        // This runs after the clamp above, so the sum equals the content top and the code returns
        // 9 only while the clamped delta is still positive.
        if (pageView.firstPosition == 0 && pageView.cachedStartIndex + dX >= pageView.pageRender.getContentTop() && dX > 0) {
            ret = 9;
        }
        if (pageView.lastVisiblePosition == pageView.adapter.getCount() - 1 && pageView.cachedEndIndex + dX <= pageView.pageRender.getContentBottom() && dX < 0) {
            ret = 10;
        }
        if (pageView.adapter.canLoadMore()) {
            if (dX < 0 && pageView.adapter.isNextPlaceholderReady(pageView.lastVisiblePosition)) {
                if (pageView.cachedEndIndex + dX <= pageView.pageRender.getContentBottom()) {
                    dX = pageView.pageRender.getContentBottom() - pageView.cachedEndIndex;
                    ret = 20;
                }
            } else if (dX > 0 && pageView.adapter.isPrevPlaceholderReady(pageView.firstPosition)) {
                if (pageView.cachedStartIndex + dX >= pageView.pageRender.getContentTop()) {
                    dX = pageView.pageRender.getContentTop() - pageView.cachedStartIndex;
                    ret = 19;
                }
            }
        }
        // Horizontal panning is allowed only when zoomed in. It keeps the first item's left at or
        // below 0 and its right at or beyond the content right, for example a left of -50 with dY
        // of 80 is cut to 50.
        if (dY != 0) {
            Rect tempRect = pageView.getFirstItemRect();
            float l = tempRect.left + dY;
            float t = tempRect.right + dY;
            if (pageView.scale > 1f) {
                if (l > 0)
                    dY = dY - l;
                if (t < pageView.pageRender.getContentRight())
                    dY = dY + (pageView.pageRender.getContentRight() - t);
            } else {
                dY = 0;
            }
        } else {
            dY = 0;
        }
        // A negative dX moves content up, so items leave at the top and new ones are needed below.
        pageView.drawForward = dX < 0;
        int hitStartPosition = 0, hitIndexCount = 0;
        AbsPageHelper helper;
        Rect imageRect = null;
        // This counts the leading helpers whose bottom will lie above the content top after the
        // move, for example a content top of 0, dX of -100 and a bottom of 80 give a recycled
        // item. If a helper is null, the bounds of the previous one are used.
        if (pageView.drawForward) {
            float start = pageView.pageRender.getContentTop();
            for (int i = 0; i < dur; i++) {
                helper = pageView.getHelperAt(i);
                if (helper != null) {
                    imageRect = helper.getBounds();
                }
                if (imageRect != null && imageRect.bottom >= start - dX) {
                    break;
                }
                hitIndexCount++;
            }
        } else {
            // This mirrors the forward case from the end, and hitStartPosition becomes the lowest
            // index whose top will fall below the content bottom.
            float bottom = pageView.pageRender.getContentBottom();
            for (int i = dur - 1; i >= 0; i--) {
                helper = pageView.getHelperAt(i);
                if (helper != null) {
                    imageRect = helper.getBounds();
                }
                if (imageRect != null && imageRect.top <= bottom - dX) {
                    break;
                }
                hitStartPosition = i;
                hitIndexCount++;
            }
        }
        // The flag is set only while helpers are recycled and shifted, and it is cleared again
        // before returning.
        pageView.isInitialized = true;


        if (hitIndexCount > 0)
            pageView.recycleHelperRange(hitStartPosition, hitIndexCount);
        // The horizontal delta is passed first and the vertical one second.
        pageView.pageController.setScrollPosition((int) dY, (int) dX);
        if (pageView.drawForward) {
            // Helpers recycled from the top shift the adapter position of the first visible item
            // by their count.
            pageView.firstPosition = pageView.firstPosition + hitIndexCount;
        }
        float speedY = Math.abs(dX);
        // When the move is larger than the overhang at either end, a gap would show. The next fill
        // edges are then stored and cancelAnimation fills the gap in the current drawForward
        // direction.
        if (pageView.cachedTopOffset < speedY || pageView.cachedBottomOffset < speedY) {
            pageView.itemLeft = pageView.getFillChildBottom() + flingSlop;
            pageView.itemBottom = pageView.getFillChildTop() - flingSlop;
            cancelAnimation();
        }
        pageView.invalidate();
        pageView.isInitialized = false;
        return ret;
    }

    @Override
    public int computeTransformedDelta(float oldfactor, float factor, float deltax, float deltay, float scrollX, float scrollY) {
        // The first four arguments are forwarded in order and the scroll offsets are ignored.
        return computeScaledDelta(oldfactor, factor, deltax, deltay);
    }

    @Override
    public void setZoomAt(float factor, int positionX, int positionY) {
        int viewWidth, viewHeight;
        int left, top;
        int right, bottom;
        float fixedX = 0;
        float startPositionY = 0;

        left = pageView.getFillChildLeft();
        top = pageView.getFillChildTop();
        right = pageView.getFillChildRight();
        bottom = pageView.getFillChildBottom();
        RectF mTemp = new RectF(left, top, right, bottom);
        matrix.reset();
        matrix.postScale(factor, factor, positionX, positionY);
        matrix.mapRect(mTemp);
        viewHeight = Math.round(mTemp.height());
        viewWidth = Math.round(mTemp.width());
        if (viewHeight <= pageView.pageRender.getContentHeight()) {
            // Both sizes are ints, so the halving rounds down before the float subtraction.
            startPositionY = (pageView.pageRender.getContentHeight() - viewHeight) / 2 - mTemp.top;
        } else if (mTemp.top > 0) {
            startPositionY = 0 - mTemp.top;
        } else if (mTemp.bottom < pageView.pageRender.getContentHeight()) {
            startPositionY = pageView.pageRender.getContentHeight() - mTemp.bottom;
        }

        if (viewWidth <= pageView.pageRender.getContentWidth()) {
            fixedX = (pageView.pageRender.getContentWidth() - viewWidth) / 2 - mTemp.left;
        } else if (mTemp.left > 0) {
            fixedX = 0 - mTemp.left;
        } else if (mTemp.right < pageView.pageRender.getContentWidth()) {
            fixedX = pageView.pageRender.getContentWidth() - mTemp.right;
        }
        mTemp.offset(fixedX, startPositionY);
        top = Math.round(mTemp.top);
        left = Math.round(mTemp.left);
        bottom = Math.round(mTemp.bottom);
        right = Math.round(mTemp.right);

        AbsPageHelper helper;
        int itemHeight = 0;
        // Each helper is stacked below the previous one from the adjusted top. Its height is
        // multiplied by the factor, and the gap is scaled as it adds up.
        for (int i = 0; i < pageView.pageHelpers.size(); i++) {
            helper = pageView.getHelperAt(i);
            if (helper != null && helper.getBounds() != null) {
                Rect rect = helper.getBounds();
                int realTop = top + itemHeight;
                int realBottom = Math.round(realTop + rect.height() * factor);
                helper.setScale(pageView.scale);
                helper.layout(left, realTop, right, realBottom, pageView);
                itemHeight = Math.round(rect.height() + itemHeight + flingSlop * factor);
            }
        }
        pageView.pageController.removePageHelper(pageView.readingHelper);
        slidingView.bindParams(displayParams);
        pageView.postInvalidate();
    }

    @Override
    public void setTouchMode(int spaceTop) {
        clampPageIndex();
        int paddingTop = pageView.getPaddingTop();
        scrollBy(pageView.firstPosition, paddingTop + spaceTop);
    }

    @Override
    public void scrollToIndex(int top, boolean reverse, int offset, AbsPageHelper helper, int w, int h) {
        if (reverse) {
            Rect rect = new Rect(offset, top, w + offset, top + h);
            helper.onVisibilityChanged(rect, false, reverse);
            helper.resetBounds(rect, pageView);
            pageView.pageHelpers.add(helper);
        } else {
            Rect rect = new Rect(offset, top - h, w + offset, top);
            helper.onVisibilityChanged(rect, false, reverse);
            helper.resetBounds(rect, pageView);
            pageView.pageHelpers.add(0, helper);
        }
    }

    @Override
    public boolean isAreaVisible(int top, int dY, int left, int dX, int height) {
        boolean isflinging = false;
        // Only a vertical speed above the minimum fling speed recentres and reports a fling.
        if (Math.abs(dY) > pageView.minFlingVelocity) {
            setCenter(top, dY);
            isflinging = true;
        }
        return isflinging;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // Events go only to the scale detector. An exception thrown by it is swallowed and
        // reported as not busy.
        boolean isbusy = false;
        try {
            pageView.scaleDetector.onTouchEvent(event);
            isbusy = pageView.scaleDetector.isInProgress();
        } catch (Exception e) {
        }
        return isbusy;
    }

    @Override
    public boolean handleTouch(MotionEvent event, boolean first) {
        return false;
    }

    @Override
    public void setCurrentPage(int position) {
        super.setCurrentPage(position);
        clampPageIndex();
        // The list is filled upward from the last item, with position used as the starting top
        // edge.
        pageView.drawForward = false;
        setOffset(pageView.itemCount - 1, position);
    }

    @Override
    public void scrollBy(int index, int bottom) {
        int offset = pageView.pageRender.getContentBottom();
        int st = pageView.getStartLeft();
        while (bottom < offset && index < pageView.itemCount) {
            scrollToPosition(index, bottom, pageView.drawForward, st);
            index++;
            bottom = pageView.getFillChildBottom() + flingSlop;
        }
        if (pageView.adapter != null) {
            pageView.adapter.notifyItemRange(true, index);
            pageView.adapter.notifyItemRange(true, index + 1);
        }
    }

    @Override
    public void setLocked(boolean locked) {
        pageView.switchToContainer(locked);
        pageView.scrollToReadingPosition(locked);
    }

    @Override
    public boolean canScroll() {
        return true;
    }

    @Override
    public void reset() {
        int paddingTop = pageView.getPaddingTop();
        clampPageIndex();
        scrollBy(pageView.firstPosition, paddingTop);
    }

    @Override
    public void setOffset(int position, int top) {
        int yt = pageView.pageRender.getContentTop();
        int z = pageView.getStartLeft();
        while (top > yt && position >= 0) {
            scrollToPosition(position, top, pageView.drawForward, z);
            position--;
            top = pageView.getFillChildTop() - flingSlop;
        }
        pageView.firstPosition = position + 1;

        if (pageView.adapter != null) {
            pageView.adapter.notifyItemRange(false, position);
            pageView.adapter.notifyItemRange(false, position - 1);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // An empty adapter leaves the layout unchanged, and a missing first rect drops every
        // helper.
        if (pageView.adapter != null && !pageView.adapter.isEmpty()) {
            Rect rect = pageView.getFirstItemRect();
            boolean inited = false;
            if (rect == null) {
                pageView.recycleHelpers();
                cancelAnimation();
                return;
            } else {
                // When the first item's bottom is inside the content area, the first item grows
                // upward so the visible part keeps its place. Otherwise it grows downward.
                inited = (rect.bottom > 0 && rect.bottom < pageView.pageRender.getContentBottom());
            }
            AbsPageHelper helper = pageView.getHelperAt(0);
            int distY = adjustItemBounds(helper, inited, 0);
            int dur = pageView.getChildCount();
            for (int i = 1; i < dur; i++) {
                helper = pageView.getHelperAt(i);
                distY = adjustItemBounds(helper, false, distY);
            }
            // After re-measuring, any gaps are filled above and then below. drawForward is set for
            // each direction and is left true afterwards.
            int hitStartPosition = pageView.firstPosition - 1;
            pageView.drawForward = false;
            setOffset(hitStartPosition, pageView.getFillChildTop() - flingSlop);
            pageView.drawForward = true;
            scrollBy(pageView.firstPosition + pageView.getChildCount(), pageView.getFillChildBottom() + flingSlop);
        }
    }

    @Override
    public void cancelAnimation() {
        // This fills rather than stops motion. It uses the edges stored by computeScaledDelta,
        // itemLeft for items below and itemBottom for items above.
        int newLast = pageView.getChildCount();
        if (pageView.drawForward) {
            scrollBy(pageView.firstPosition + newLast, pageView.itemLeft);
        } else {
            setOffset(pageView.firstPosition - 1, pageView.itemBottom);
        }
    }

    @Override
    public void moveBy(int index, int dis) {
        int dur = pageView.getChildCount();
        AbsPageHelper helper;
        if (dur > 0) {
            for (int i = 0; i < dur; i++) {
                helper = pageView.getHelperAt(i);
                if (helper.getPosition() > index) {
                    helper.offset(0, dis, pageView);
                }
            }
        }
    }

    @Override
    public boolean isFlipping() {
        // This is passed to computeSize when helpers are re-measured in adjustItemBounds.
        return true;
    }


    @Override
    public void invalidateView() {
        // The argument order is horizontal then vertical, as in computeScaledDelta, so this moves
        // the list up by flingSlop.
        int pad = -flingSlop;
        setScrollPosition(0, pad);
    }

    @Override
    public float getScale() {
        return pageView.scale;
    }


    @Override
    public int getCurrentPage() {
        int position = -1;
        if (!DataTypeUtils.isEmpty(pageView.pageHelpers)) {
            int count = pageView.pageHelpers.size();
            for (int i = 0; i < count; i++) {
                Rect r = pageView.pageHelpers.get(i).getBounds();
                if (r != null && r.top <= 0 && r.bottom >= pageView.pageRender.getContentBottom()) {
                    position = i;
                    break;
                }
            }
        }

        return position;
    }

}
