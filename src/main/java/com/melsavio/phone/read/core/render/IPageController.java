/*
 * Declares the page controller that a list view uses for delta adjustment, zooming, scrolling,
 * page tracking, touch handling and lifecycle. In FlipScrollRunnble, computeScaledDelta receives
 * each frame's clamped fling delta, and only a result of 11 lets the fling continue. getScale
 * gives the current zoom, and setZoomAt receives the next animation step. Implementations must
 * keep the scale readable between calls, because each zoom frame divides by it.
 */
package com.melsavio.phone.read.core.render;

import android.view.MotionEvent;

import com.melsavio.phone.read.core.ui.ImageTouchProgressUnit;

public interface IPageController
{
	int SCROLL_STEP = 10;
	int PAGE_SNAP_DISTANCE = 80;

	//ajust scaled delta
    int computeScaledDelta(float dx1, float dx2, float dy1, float dy2);

    int computeTransformedDelta(float x1, float x2, float y1, float y2, float x3, float y3);

	//ajust drag delta
    int computeScrollDelta(int x1, int x2, int y1, int y2);

    /**
     * FlipScrollRunnble passes the target scale divided by getScale(), with the last touch point
     * as the pivot.
     */
    void setZoomAt(float scale, int x, int y);

    void setTouchMode(int touchMode);

	void scrollToPosition(int targetTop, int offsetTop, boolean fast, int duration);

    int getCurrentPage();

    void cancelAnimation();

    boolean isFlipping();

    void pauseRendering();

    void resumeRendering();

    void finishScroll();

    void setSlidingView(SlidingImageView slidingView);

    void scrollBy(int offsetX, int offsetY);

    void scrollFrom(int dx, int dy);

    void startFlip(int scrollLeft, int velocityX, int velocityY);

    void setCurrentPage(int page);

    void setZoomPivot(int x, int y);

	void removePageHelper(AbsPageHelper pageHelper);

    void setPageHelper(AbsPageHelper pageHelper);

    boolean canScroll();

    /**
     * FlipScrollRunnble treats 1.01 or less as unzoomed and 2 as the zoom-in limit.
     */
    float getScale();

    void setScrollPosition(int xPos, int yPos);

    void reset();

    void setPivot(int x, int y);

    void setOffset(int x, int y);

    void clearSelection();

    void setVisible(boolean visible);

    void setCenter(int x, int y);

    void setInteractive(boolean interactive);

    boolean isZoomed();

    void updateSize(int width, int height);

    void moveBy(int dx, int dy);

    boolean isReady();

    boolean hitTest(int x, int y);

    void setProgressUnit(ImageTouchProgressUnit unit);

    boolean isDragging();

    int clampOffset(int offsetTop, int offsetX);

    boolean isScrolling();

    boolean handleTouch(MotionEvent event);

    boolean handleTouch(MotionEvent event, boolean rpChange);

    void invalidateView();

	boolean isAreaVisible(int x, int y, int width, int height, int orientation);

    void recycle();

    void setLocked(boolean locked);
}
