/*
 * Base controller for paging, flinging and zooming the pages of a ListImageView; subclasses supply
 * scrollToIndex and the rest of the interface. Every fling, scroll and zoom animation here runs
 * through one FlingRunnable, created on first use and then reused, and the zoom paths end any
 * running fling first. Taps and swipes recognised by the touch unit become page-up or page-down
 * moves in setInteractive. That method measures the reading page against the view and starts a
 * timed scroll whose duration comes from computeScrollDelta. setProgressUnit or scrollFrom must
 * supply displayParams first; while it is null, the methods that write the current page's position
 * and scale skip that step.
 */
package com.melsavio.phone.read.core.render;

import android.content.Context;
import android.graphics.Rect;

import com.melsavio.loader.entitys.comic.ChapterImageInfo;
import com.melsavio.phone.read.core.OnReadViewTouchListener;
import com.melsavio.phone.read.core.model.ImageDisplayParams;
import com.melsavio.phone.read.core.ui.ImageTouchProgressUnit;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.ULog;
import com.melsavio.utils.Vector2Int;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;

public abstract class PageControler implements IPageController {
    private static final String TAG = PageControler.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Created lazily by the first method that animates and kept for later calls; isScrolling
     * reports false while it is null.
     */
    protected FlingRunnable flingRunnable;
    protected ListImageView pageView;
    public boolean scrollEnabled = true;
    /**
     * Set while a drag moves whole pages rather than the page content.
     */
    public boolean pageScrolling = false;
    /**
     * Size of the view the pages are laid out in.
     */
    protected int viewWidth;
    protected int viewHeight;
    public boolean scrollLocked = false;
    public int flingThreshold = 0;
    public int flingSlop = 0;
    protected Context context;
    protected ImageTouchProgressUnit touchUnit;
    protected ImageDisplayParams displayParams;
    boolean flag = false;
    protected SlidingImageView slidingView;
    protected OnReadViewTouchListener touchListener;

    public PageControler(ListImageView pageView, Context context) {
        this.pageView = pageView;
        this.context = context;
        // Both thresholds are fixed here, in pixels, from dp values of 80 and 10.
        flingThreshold = ContextUtil.dpToPx(context, 80.0F);
        flingSlop = ContextUtil.dpToPx(context, 10.0F);
    }

    /**
     * Ready when there are no children at all. Otherwise ready only when all three hold: the last
     * visible child is the adapter's last item, the filled bottom is at or above the renderer's
     * bottom limit, and the adapter cannot load more. For example, firstPosition 5 with 3 children
     * matches an item count of 8, since 5 + 3 - 1 = 7.
     */
    @Override
    public boolean isReady() {
        int childCount = pageView.getChildCount();
        if (childCount > 0) {
            int pos = pageView.firstPosition;
            int bottom = pageView.getFillChildBottom();
            if (pos + childCount - 1 == pageView.adapter.getItemCount() - 1) {
                if (bottom <= pageView.pageRender.getBottomLimit()) {
                    return !pageView.adapter.canLoadMore();
                }
                return false;

            }
            return false;
        }
        return true;

    }

    @Override
    public boolean isFlipping() {
        return false;
    }

    /**
     * Zeroes flingSlop only when the adapter has no items; nothing here restores it.
     */
    public void resetIndex() {
        if (pageView.adapter.isEmpty()) {
            flingSlop = 0;
        }
    }

    /**
     * Implemented by subclasses to move to a page whose size has just been computed.
     */
    abstract void scrollToIndex(int position, boolean dataLoading, int speed,
                                AbsPageHelper pageHelper, int width, int height);


    @Override
    public void scrollToPosition(int position, int speed, boolean dataLoading, int index) {
        AbsPageHelper pageHelper = pageView.adapter.getPage(position);
        if (pageHelper != null) {
            pageHelper.computeSize(pageView.scale, isFlipping());
            scrollToIndex(speed, dataLoading, index, pageHelper, pageHelper.getWidth(),
                pageHelper.getHeight());
            if (pageHelper.isPlaceholder()) {
                pageHelper.attach(pageView, pageView.pageRender.viewRect, false);
            }

        }

    }

    /**
     * For item type 0 the ratio is render width over the page's base width; otherwise it is render
     * width over viewRect width. A base width of 720 with render width 1080 gives 1.5, and a page
     * scale of 2 then writes 3 into displayParams. Pages without bounds or data are skipped.
     */
    @Override
    public void setPageHelper(AbsPageHelper pageHelper) {
        if (pageHelper != null) {
            final Rect bounds = pageHelper.getBounds();
            Object data = pageHelper.getData();
            if (bounds != null && data != null) {
                float rate = 0;
                if (pageHelper.getItemType() == 0) {
                    rate = pageHelper.getBaseWidth();
                } else {
                    rate = pageView.pageRender.viewRect.width();
                }
                rate = (float) pageView.pageRender.getWidth() / rate;

                if (displayParams == null) {
                    ULog.debug(TAG + "updateImageParams", "params:null");
                } else {
                    displayParams.setLeft(bounds.left);
                    displayParams.setTop(bounds.top);
                    displayParams.setViewWidth(pageView.pageRender.getWidth());
                    displayParams.setViewHeight(pageView.pageRender.getHeight());
                    displayParams.setImageWidth(pageHelper.getWidth());
                    displayParams.setImageHeight(pageHelper.getHeight());
                    displayParams.setScale(pageHelper.getScale() * rate);
                }
            }
        }

    }

    /**
     * Hands the page and its image helper to the adapter for loading; LockedPageHelper calls this
     * from onVisibilityChanged.
     */
    public void attachPage(AbsPageHelper pageHelper, SingleImageHelper imageHelper) {
        pageView.adapter.loadSingleImage(pageHelper, imageHelper);
    }

    public void attachChild(ChildImageHelper imageHelper) {
        pageView.adapter.loadChildImage(imageHelper);
    }

    @Override
    public void setSlidingView(SlidingImageView slidingView) {
        this.slidingView = slidingView;
    }

    @Override
    public void setProgressUnit(ImageTouchProgressUnit touchUnit) {
        this.touchUnit = touchUnit;
        displayParams = this.touchUnit.getDisplayParams();
    }

    /**
     * Passes height twice and width twice to computeTransformedDelta, with zero offsets.
     */
    @Override
    public void updateSize(int width, int height) {
        computeTransformedDelta(height, height, width, width, 0.0F, 0.0F);
    }

    @Override
    public void recycle() {
    }

    @Override
    public void setVisible(boolean visible) {

        // Helpers are recycled and animation cancelled only while the adapter has no pages yet.
        if (pageView.adapter != null && pageView.adapter.isEmpty()) {
            pageView.recycleHelpers();
            cancelAnimation();
        }

    }


    @Override
    public void finishScroll() {
    }

    /**
     * Lays the pages out afresh from the view's first position.
     */
    public void fillPages() {
        pageView.pageHelpers.clear();
        reset();
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * A fling or scroll animation is running.
     */
    @Override
    public boolean isScrolling() {
        return flingRunnable != null && flingRunnable.isScrolling();
    }

    /**
     * Moves every helper by the delta, then lets the view prepare its layout and updates the zoom
     * pivot. An empty or null list makes this a no-op.
     */
    @Override
    public void setScrollPosition(int dx, int dy) {

        if (pageView.pageHelpers != null && pageView.pageHelpers.size() != 0) {
            Iterator<AbsPageHelper> iter = pageView.pageHelpers.iterator();
            while (iter.hasNext()) {
                AbsPageHelper imageHelper = iter.next();
                imageHelper.offset(dx, dy, pageView);
            }
            pageView.onPrepareLayout();
            setZoomPivot(dx, dy);
        }
    }

    /**
     * Ends any fling in progress and starts a double-tap zoom on the shared runnable; always
     * returns true.
     */
    @Override
    public boolean isZoomed() {
        if (flingRunnable == null) {
            flingRunnable = new FlingRunnable(pageView);
        } else {
            flingRunnable.endFling();
        }
        flingRunnable.startDoubleTapZoom();
        return true;
    }

    @Override
    public void setCurrentPage(int currentPage) {
    }



    public void stopScroll() {
        clearSelection();
    }

    @Override
    public void clearSelection() {
        if (flingRunnable != null) {
            flingRunnable.endFling();
        }
    }


    /**
     * Checks next tap, previous tap, next swipe and previous swipe in that order, and the first
     * match pages forward or back. Always returns false, whatever matched.
     */
    @Override
    public boolean hitTest(int type, int location) {
        if (touchUnit != null) {
            if (touchUnit.isNextTap(type, location)) {
                setInteractive(true);
            } else if (touchUnit.isPrevTap(type, location)) {
                setInteractive(false);
            } else if (touchUnit.isNextSwipe(type, location)) {
                setInteractive(true);
            } else if (touchUnit.isPrevSwipe(type, location)) {
                setInteractive(false);
            }

        }
        return false;
    }

    public ImageTouchProgressUnit getTouchUnit() {
        return touchUnit;
    }

    @Override
    public void moveBy(int dx, int dy) {
    }

    @Override
    public boolean isDragging() {
        return false;
    }


    /**
     * Same pattern as isZoomed but starts a zoom-out; the scale listener calls this when a pinch
     * ends at scale 1.005 or below.
     */
    @Override
    public void pauseRendering() {
        if (flingRunnable == null) {
            flingRunnable = new FlingRunnable(pageView);
        } else {
            flingRunnable.endFling();
        }
        flingRunnable.startZoomOut();

    }

    /**
     * A scroll requested while another runs goes to the same runnable without endFling being
     * called first.
     */
    @Override
    public void startFlip(int direction, int distance, int duration) {

        if (flingRunnable == null) {
            flingRunnable = new FlingRunnable(pageView);
            flingRunnable.startScroll(direction, distance, duration);
        } else {
            flingRunnable.startScroll(direction, distance, duration);
        }
    }

    /**
     * Like setPageHelper, but the ratio's numerator is the viewRect width, so for item types other
     * than 0 it is exactly 1. Only left, top and scale are written.
     */
    @Override
    public void removePageHelper(AbsPageHelper imageHelper) {
        if (imageHelper != null) {
            Rect bounds = imageHelper.getBounds();
            Object data = imageHelper.getData();
            if (bounds != null && data != null) {
                float rate = 0;
                if (imageHelper.getItemType() == 0) {
                    rate = imageHelper.getBaseWidth();
                } else {
                    rate = pageView.pageRender.viewRect.width();
                }
                rate = (float) pageView.pageRender.viewRect.width() / rate;
                if (displayParams != null) {
                    displayParams.setLeft(bounds.left);
                    displayParams.setTop(bounds.top);
                    displayParams.setScale(imageHelper.getScale() * rate);
                }

            }


        }
    }

    @Override
    public void setZoomPivot(int x, int y) {
        if (pageView.readingHelper == null) {
            return;
        }
    }

    /**
     * The velocity is negated before starting the fling, and a running fling is not ended first.
     */
    @Override
    public void setCenter(int x, int y) {
        if (flingRunnable == null) {
            flingRunnable = new FlingRunnable(pageView);
        }

        flingRunnable.startFling(-x, -y);
    }

    /**
     * 设置一个滚动点
     */
    @Override
    public void scrollFrom(int x, int y) {
        // After the touch origin moves, displayParams is re-read from the touch unit; without a
        // touch unit nothing changes.
        if (touchUnit != null) {
            touchUnit.setTouchOrigin(new Vector2Int(x, y));
            displayParams = touchUnit.getDisplayParams();
        }
    }

    @Override
    public boolean canScroll() {
        return true;
    }

    /**
     * Restacks the pages around the one at id, whose bounds stay put. Later pages are laid below
     * its bottom and earlier ones above its top, each separated by dpToPx(10) times the view
     * scale, with their heights kept. For a pivot bottom of 1000, a gap of 30 and heights of 500,
     * the next page spans 1030 to 1530 and the one after starts at 1560. Bounds are written
     * through the Rect objects returned by getBounds.
     */
    @Override
    public void setPivot(int id, int pivot) {
        AbsPageHelper imageHelper = pageView.getHelperAt(id);
        int topGap = imageHelper.getBounds().top;
        int top1 =
            (int) (pageView.dpToPx(10) * pageView.scale);
        int bottomGap = imageHelper.getBounds().bottom;
        int bottom1 =
            (int) (pageView.dpToPx(10) * pageView.scale);
        int gap = 0;
        // The loop runs through the last entry of pageHelpers, so every later helper is moved.
        for (int i = id + 1; i < pageView.pageHelpers.size(); i++) {
            AbsPageHelper imageHelper1 = pageView.pageHelpers.get(i);
            Rect r = imageHelper1.getBounds();
            int height = r.height();
            r.top = bottomGap + bottom1 + gap;
            r.bottom = r.top + height;
            gap += (int) (pageView.dpToPx(10) * pageView.scale) +
                height;

        }
        int gap1 = 0;
        for (int j = id - 1; j >= 0; j--) {
            AbsPageHelper imageHelper1 = pageView.pageHelpers.get(j);
            Rect r = imageHelper1.getBounds();
            int height = r.height();
            r.bottom = topGap - top1 - gap1;
            r.top = r.bottom - height;
            gap1 +=
                (int) (pageView.dpToPx(10) * pageView.scale) +
                height;

        }
        pageView.invalidate();

    }

    /**
     * Limits firstPosition to the range -1 to itemCount - 1, then turns any negative result into
     * 0. For example, with itemCount 0, -1 becomes 0.
     */
    protected void clampPageIndex() {
        pageView.firstPosition = Math.max(pageView.firstPosition, -1);
        pageView.firstPosition = Math.min(pageView.firstPosition, pageView.itemCount - 1);
        if (pageView.firstPosition < 0) {
            pageView.firstPosition = 0;
        }
    }


    /**
     * Returns a scroll duration capped at 1200. The travel length is divided by the view width
     * when horizontal motion dominates, otherwise by the height; the ratio is clamped to 1 and
     * eased into a distance around half that dimension. With a nonzero combined speed of the last
     * two arguments, the result is 4 * round(1000 * distance / speed). For a 1600 height, a travel
     * of 800 and a speed of 4000, the ease term is 0, the distance is 800 and the result is 800.
     * With zero speed it is (800 / 1600 + 1) * 300 = 450.
     */
    @Override
    public int computeScrollDelta(int position, int index, int speed, int last) {
        boolean horizontal = Math.abs(position) > Math.abs(index);
        int total = (int) Math.sqrt(speed * speed + last * last);
        float ratio = (int) Math.sqrt(position * position + index * index);
        int parent = horizontal ? pageView.pageRender.getWidth() : pageView.pageRender
            .getHeight();
        float distance = ratio / parent;
        distance = Math.min(1, distance);
        float half = parent / 2;
        distance = half + half * easeValue(distance);
        if (total > 0) {
            total = 4 * Math.round(1000 * Math.abs(distance / total));
        } else {
            final float pageDelta = (float) (horizontal ? Math.abs(position) : Math.abs(index)) /
                parent;
            total = (int) ((pageDelta + 1) * 300);
        }
        return Math.min(total, 1200);
    }

    /**
     * Zero at t = 0.5 and opposite in sign on either side, so the eased distance is exactly half
     * the dimension at the midpoint.
     */
    float easeValue(float t) {
        return (float) Math.sin(0.4712389167638204f * (t - 0.5f));
    }

    @Override
    public void setLocked(boolean forward) {

    }

    public void setTouchEnabled(boolean isTouch) {
        this.flag = isTouch;
    }

    /**
     * Pages backward or forward (forward true) from the current reading page by up to four fifths
     * of the render height. Backward applies for relation 14, or for 12 with the page top above
     * the content top. Forward applies for relations 13 and 14: a bottom at least pageHeight away
     * scrolls by pageHeight unless less than a fifth of the height would remain; otherwise the
     * bottom is aligned with the bottom limit. With render and view heights of 2000, pageHeight is
     * 1600, and a bottom at 5000 leaves 5000 - 1600 - 2000 = 1400, so the scroll is 1600.
     */
    @Override
    public void setInteractive(boolean forward) {
        ULog.debug(TAG + "pageScrollUpOrDown", "called:,readingpos:" + pageView.getReadingPosition() +
            ",firstpos:" + pageView.firstPosition);
        pageView.ensureReadingPosition();
        AbsPageHelper child = pageView.getHelperAt(pageView.getReadingPosition() - pageView
            .firstPosition);
        if (child != null) {
            Rect cr = child.getBounds();
            // Stays -1 when no case below applies, which then falls into the under-10 branch.
            int scrollOffY = -1;
            int value = cr.top;
            int value2 = cr.bottom;
            int pageHeight = pageView.pageRender.getHeight() * 4 / 5;
            if (!forward) {
                int pos = pageView.getPositionRelation(pageView.pageRender.viewRect, cr);
                if (pos == 14 || (pos == 12 && value < pageView.pageRender.getContentTop())) {
                    // A top less than one height above the view is scrolled exactly into place;
                    // otherwise the move is a full -pageHeight.
                    if (value >= 0 || Math.abs
                        (value) > pageView.pageRender.getHeight()) {
                        scrollOffY = -pageHeight;
                    } else {
                        scrollOffY = value;
                    }
                }
            } else {
                int pos = pageView.getPositionRelation(pageView.pageRender.viewRect, cr);
                if (pos == 14 || pos == 13) {
                    int height = pageView.pageRender.viewRect.height();
                    int scrollBy = Math.abs(value2);
                    if (scrollBy >= pageHeight) {
                        scrollOffY = pageHeight;
                        if (value2 - pageHeight - height < pageView.pageRender.getHeight() / 5) {
                            scrollOffY = value2 - pageView.pageRender.getBottomLimit();
                        }
                    } else {
                        scrollOffY = value2 - pageView.pageRender.getBottomLimit();
                    }

                }
            }
            // Moves under 10 pixels are not animated; setLocked has an empty body here unless a
            // subclass overrides it.
            if (Math.abs(scrollOffY) < 10) {
                if (forward) {
                    setLocked(true);
                } else {
                    setLocked(false);
                }

            } else {
                startFlip(0, scrollOffY,
                    computeScrollDelta(0, scrollOffY, 0, pageView.flingDistance));
                MobclickAgent.onEvent(context, forward ? "read_page_down_V3" : "read_page_up_V3");
            }
        }
    }

    /**
     * Returns the index of the visible child that contains the given y coordinate, or -1.
     */
    public int findPositionAt(int x, int y) {
        return clampOffset(x, y);
    }

    /**
     * With drawForward set, returns the first child whose bottom is at or below y. Otherwise it
     * searches from the end for the last child whose top is at or above y. There is no match with
     * no children.
     */
    @Override
    public int clampOffset(int x, int y) {
        int count = pageView.getChildCount();
        if (count > 0) {
            if (pageView.drawForward) {
                for (int i = 0; i < count; i++) {
                    AbsPageHelper child = pageView.getHelperAt(i);
                    if (child != null && y <= child.getBounds().bottom) {
                        return i;
                    }
                }
                return -1;
            }
            for (int i = count - 1; i >= 0; i--) {
                AbsPageHelper child = pageView.getHelperAt(i);
                if (child != null && y >= child.getBounds().top) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Acts only for an item-type-0 reading page whose data is a ChapterImageInfo, and only when
     * displayParams exists. The page origin is written into the params before the chapter is bound
     * to the sliding view.
     */
    @Override
    public void resumeRendering() {
        if (pageView.readingHelper != null && pageView.readingHelper.getItemType() == 0) {
            Object data = pageView.readingHelper.getData();
            if (data != null && data instanceof ChapterImageInfo) {
                ChapterImageInfo imageInfo = (ChapterImageInfo) data;
                Rect bounds = pageView.readingHelper.getBounds();
                if (displayParams != null) {
                    displayParams.setLeft(bounds.left);
                    displayParams.setTop(bounds.top);
                    slidingView.bindChapter(imageInfo, displayParams);
                }
            }
        }
    }

}
