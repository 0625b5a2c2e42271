/*
 * Lays out a horizontal strip of zoomable pages inside a ListImageView, scrolls the strip by drag
 * offsets, snaps and flings to whole pages, and pans or zooms the page being read. Drags enter
 * through computeTransformedDelta. It either pans the touched page inside the viewport through
 * fitHelperToBounds or hands the remaining offset to computeScaledDelta. computeScaledDelta shifts
 * the strip, recycles helpers that leave the screen and refills gaps via cancelAnimation, scrollBy
 * and setOffset. Flings enter through isAreaVisible, which picks a page flip (calcTargetPage,
 * scrollOverToPage, startFlip) or an in-page PanRunable fling. The inherited flags pageScrolling
 * and scrollEnabled, plus edgeState, velocity and offsetResult, carry state from drag handling
 * into later fling handling.
 */
package com.melsavio.phone.read.core.render;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.utils.ULog;

/**
 * pageView, context, flingSlop, pageScrolling, scrollEnabled, slidingView and displayParams are
 * not declared here, so they come from PageControler and are shared with it.
 */
public class FlipHorizotalController extends PageControler {
    /**
     * Edge codes written to edgeState by fitHelperToBounds. LEFT and RIGHT mean a
     * wider-than-viewport page had a gap on that side that was closed. CENTER means the page was
     * no wider than the viewport. NONE means the page covered the viewport with no gap.
     */
    public static final int EDGE_NONE = -1;
    public static final int EDGE_LEFT = 0;
    public static final int EDGE_RIGHT = 1;
    public static final int EDGE_CENTER = 2;
    public static final String TAG = FlipHorizotalController.class.getSimpleName();
    /**
     * Horizontal velocity is zeroed when |vx| / |vy| falls below this, e.g. vx 20 and vy 100 give
     * 0.2, so the gesture counts as vertical.
     */
    private static final float FACTOR_HORIZONTAL_SLOP_LOCK_PORTRAIT = 0.3f;
    private static final boolean DEBUG2 = false;
    /**
     * Created lazily on the first startFlip and reused for every later flip.
     */
    private FlipScrollRunnble flipScroller;
    /**
     * Scratch matrix reset and reused on each setZoomAt call.
     */
    private Matrix scaleMatrix = new Matrix();
    /**
     * Stays -1 until recycle records the reading position; finishScroll compares against it.
     */
    private int lastReadingPosition = -1;
    /**
     * Written on every fitHelperToBounds call and read by computeTransformedDelta right afterwards
     * to decide whether leftover drag goes to the strip.
     */
    private int edgeState = EDGE_CENTER;
    /**
     * Receives the total [x, y] shift actually applied by fitHelperToBounds, including the snap
     * correction.
     */
    private float[] offsetResult = new float[2];
    /**
     * Scratch [x, y] velocity pair that suppressHorizontalVelocity edits in place.
     */
    private float[] velocity = new float[2];
    /**
     * Replaced on each pan fling; clearSelection stops it and isScrolling polls it, and both
     * tolerate null before the first fling.
     */
    private PanRunable panRunnable = null;

    public FlipHorizotalController(ListImageView pageView, Context context) {
        super(pageView, context);
    }

    /**
     * 图片放大时 控制器回流, 把上下左右边界也回流下
     */
    private void fitHelperToBounds(AbsPageHelper helper, float dx, float dy, float[] results) {
        if (helper != null) {
            Rect bounds = helper.getBounds();
            if (bounds != null) {
                // Works on a copy, so the helper's real bounds only change through the single
                // helper.offset call below.
                Rect newPageBounds = new Rect(bounds);
                newPageBounds.offset((int) dx, (int) dy);
                int pageHeight = newPageBounds.height();
                int pageWidth = newPageBounds.width();
                int offsetX;
                int offsetY;
                int containerHeight = pageView.pageRender.getViewHeight();
                // Vertically, a page that fits is centred; otherwise a gap at the top or bottom is
                // closed. Example: container 1000, page height 600, top 50 gives offsetY = 200 -
                // 50 = 150, so the top lands at 200.
                if (pageHeight <= containerHeight) {
                    offsetY = (containerHeight - pageHeight) / 2 - newPageBounds.top;
                } else if (newPageBounds.top > 0) {
                    offsetY = 0 - newPageBounds.top;
                } else if (newPageBounds.bottom < containerHeight) {
                    offsetY = containerHeight - newPageBounds.bottom;
                } else {
                    offsetY = 0;
                }
                int containerWidth = pageView.pageRender.getViewWidth();
                // Same rule horizontally, and the chosen branch is recorded in edgeState for the
                // caller.
                if (pageWidth <= containerWidth) {
                    offsetX = (containerWidth - pageWidth) / 2 - newPageBounds.left;
                    edgeState = EDGE_CENTER;
                } else if (newPageBounds.left > 0) {
                    edgeState = EDGE_LEFT;
                    offsetX = 0 - newPageBounds.left;
                } else if (newPageBounds.right < containerWidth) {
                    edgeState = EDGE_RIGHT;
                    offsetX = containerWidth - newPageBounds.right;
                } else {
                    edgeState = EDGE_NONE;
                    offsetX = 0;
                }
                newPageBounds.offset(offsetX, offsetY);
                // The helper moves by the requested delta, truncated to int, plus the correction
                // in a single step.
                helper.offset((int) dx + offsetX, (int) dy + offsetY, pageView);
                // Callers read back the total shift applied; dx and dy keep their fractional part
                // here, unlike the offset applied above.
                if (results != null) {
                    results[0] = dx + offsetX;
                    results[1] = dy + offsetY;
                }
            }
        }
    }

    /**
     * Computes the flip distance from the bounds of currentPage's helper, not targetPage's. It
     * returns false and starts nothing when that distance is 0, which includes a missing helper or
     * missing bounds.
     */
    private boolean scrollOverToPage(int velocityX, int targetPage, int currentPage) {
        int maxOffset;
        int containerWidth = 0;
        containerWidth = pageView.pageRender.getViewWidth();
        final AbsPageHelper targetHelper = pageView.adapter.getHelper(currentPage);
        maxOffset = 0;
        if (targetHelper != null && targetHelper.getBounds() != null) {
            final int right = targetHelper.getBounds().right;
            final int left = targetHelper.getBounds().left;
            ULog.d(TAG + "onScrollOver start", "targetHelper:is not null,left:" + left + ",right:" + right);
            // Example with container 1080, left -200, flingSlop 20: going back gives -(1080 + 200
            // + 20) = -1300. Staying with right 1180 gives 100. Going forward gives right + 20.
            if (targetPage < currentPage) {
                //这里要加上一个滚动阀值
                maxOffset = -(containerWidth - left + flingSlop);
            } else if (targetPage == currentPage) {
                maxOffset = right - containerWidth;
            } else {
                maxOffset = right + flingSlop;
            }
        }

        int duration = (int) computeDuration(velocityX, maxOffset, pageView.pageRender.getViewWidth());
        boolean consumed = false;
        if (maxOffset != 0) {
            startFlip(maxOffset, 0, duration);
            consumed = true;
        }

        return consumed;
    }

    /**
     * Returns -1 when currentPage is -1. Otherwise percent is the fraction of content width that
     * the current page's left edge lies from zero, taken as an absolute value.
     */
    private int calcTargetPage(int currentPage, int velocityX, int offsetX) {
        int targetPage = -1;
        if (currentPage != -1) {
            final AbsPageHelper currentHelper = pageView.adapter.getHelper(currentPage);
            float percent = 0f;
            if (currentHelper != null) {
                if (currentHelper.getBounds() != null) {
                    percent = Math.abs(currentHelper.getBounds().left)
                            / ((float) pageView.pageRender.contentRect.width());
                }
            }
            // Past both the distance and velocity thresholds, only velocityX <= 0 moves one page
            // forward; a positive velocity keeps the current page.
            if (Math.abs(offsetX) > pageView.scrollThresholdPx && Math.abs(velocityX) > pageView.minFlingVelocity) {
                // true when offset and fling both reach their threshold limit
                if (velocityX <= 0) {
                    currentPage++;
                }
            } else {
                // Slow or short drags round by percent. Example: left -600, content width 1000
                // gives 0.6, and 0.6 + 0.5 truncates to one page forward.
                currentPage = (int) (currentPage + percent + .5f);
            }
            // Clamped at 0 only; there is no upper bound here.
            targetPage = Math.max(0, currentPage);
        }
        return targetPage;
    }

    //控制横线滚动的简单逻辑
    private void suppressHorizontalVelocity() {

        float vX = Math.abs(velocity[0]);
        float vY = Math.abs(velocity[1]);
        // A zero vertical speed would divide by zero, so the horizontal speed is kept as is.
        if (vY == 0) {
            return;
        }

        if (vX / vY < FACTOR_HORIZONTAL_SLOP_LOCK_PORTRAIT) {
            velocity[0] = 0;
        }
    }

    @Override
    public int computeScaledDelta(
            float left, float top, float distanceX, float offsetX) {
        int ret;
        int childCount = pageView.getChildCount();
        // A zero offset returns before any caching or layout work.
        if (offsetX == 0) {
            return 11;
        }
        ret = 11;
        if (childCount <= 0) {
            return -1;
        }
        pageView.cachedStartIndex = pageView.getFillChildLeft();
        pageView.cachedEndIndex = pageView.getFillChildRight();
        pageView.lastVisiblePosition = pageView.firstPosition + childCount - 1;
        // At the first item a rightward move is clamped so the first child's left edge stops at
        // content left. Example: content left 0, cached start -30, offset 50 becomes 30.
        if (pageView.firstPosition == 0 && pageView.cachedStartIndex + offsetX >= pageView.pageRender.getContentLeft()
                && offsetX >= 0) {
            offsetX = pageView.pageRender.getContentLeft() - pageView.cachedStartIndex;
        }
        // Mirror clamp for the last item: its right edge stops at content right.
        if (pageView.lastVisiblePosition == pageView.adapter.getCount() - 1
                && pageView.cachedEndIndex + offsetX <= pageView.pageRender.getContentRight()
                && offsetX <= 0) {
            offsetX = pageView.pageRender.getContentRight() - pageView.cachedEndIndex;
        }

        // 9 and 10 report that the strip was already at or past that end while moving toward it.
        if (pageView.firstPosition == 0 && pageView.cachedStartIndex >= pageView.pageRender.getContentLeft()
                && offsetX >= 0) {
            ret = 9;
        }
        if (pageView.lastVisiblePosition == pageView.adapter.getCount() - 1
                && pageView.cachedEndIndex <= pageView.pageRender.getContentRight()
                && offsetX <= 0) {
            ret = 10;
        }

        // While more pages can load, a ready placeholder neighbour clamps the move the same way
        // and sets 20 or 19, replacing 9 or 10.
        if (pageView.adapter.canLoadMore()) { //当在加载更多的过程中
            if (offsetX < 0 && pageView.adapter.isNextPlaceholderReady(pageView.lastVisiblePosition)) {
                if (pageView.cachedEndIndex + offsetX <= pageView.pageRender.getContentRight()) {
                    offsetX = pageView.pageRender.getContentRight() - pageView.cachedEndIndex;
                    ret = 20;
                }
            } else if (offsetX > 0 && pageView.adapter.isPrevPlaceholderReady(pageView.firstPosition)) {
                if (pageView.cachedStartIndex + offsetX >= pageView.pageRender.getContentLeft()) {
                    offsetX = pageView.pageRender.getContentLeft() - pageView.cachedStartIndex;
                    ret = 19;
                }
            }
        }
        // A negative offset moves content left; forward mode decides which end is trimmed and
        // which end is refilled.
        pageView.drawForward = offsetX < 0;
        int removeCount = 0;
        int newFirstHelperIndex = 0;
        if (pageView.drawForward) {
            float maxBottom = pageView.pageRender.getContentLeft();
            Rect b = null;
            for (int i = 0; i < childCount; i++) {
                AbsPageHelper pageHelper = pageView.getHelperAt(i);
                if (pageHelper != null) {
                    b = pageHelper.getBounds();
                }
                if (b != null) {
                    // A child survives while its right edge plus the offset stays beyond content
                    // left. Example: content left 0, offset -300, right 250 gives 250 > 300 as
                    // false, so that child is counted for removal.
                    if (b.right > (maxBottom - offsetX)) {
                        break;
                    }
                }
                removeCount++;
            }
        } else {
            // Backward mode scans from the end. newFirstHelperIndex ends at the lowest index
            // removed, so the recycled range is the trailing block.
            float min = pageView.pageRender.getContentRight();
            Rect b = null;
            for (int i = childCount - 1; i >= 0; i--) {
                AbsPageHelper pageHelper = pageView.getHelperAt(i);
                if (pageHelper != null) {
                    b = pageHelper.getBounds();
                }
                if (b != null) {
                    if (b.left < min - offsetX) {
                        break;
                    }
                }
                newFirstHelperIndex = i;
                removeCount++;
            }
        }

        // isInitialized is true only while helpers are recycled and shifted, and it is cleared
        // before returning.
        pageView.isInitialized = true;

        if (removeCount > 0) {
            pageView.recycleHelperRange(newFirstHelperIndex, removeCount);
        }
        setScrollPosition((int) offsetX, (int) top);
        if (pageView.drawForward) {
            // Dropping leading helpers means the first remaining child has an adapter position
            // removeCount higher.
            pageView.firstPosition += removeCount;
        }
        pageView.cachedStartIndex = pageView.getFillChildLeft();
        pageView.cachedEndIndex = pageView.getFillChildRight();

        // cachedTopOffset > 0 means a gap before the first child; cachedBottomOffset < 0 means a
        // gap after the last child.
        pageView.cachedTopOffset = pageView.cachedStartIndex - pageView.pageRender.getContentLeft();
        pageView.cachedBottomOffset = pageView.cachedEndIndex
                - pageView.pageRender.getContentRight();
        boolean goAnimationEnd = false;
        if (pageView.drawForward) {
            goAnimationEnd = pageView.cachedBottomOffset < 0;
        } else {

            // Integer.MIN_VALUE from getFillChildLeft is treated as "no children left", which also
            // needs a refill.
            goAnimationEnd = pageView.cachedTopOffset > 0 || pageView.cachedStartIndex == Integer.MIN_VALUE;
        }
        if (goAnimationEnd) {

            // With nothing left, refilling starts from content right - 1. Otherwise the anchors
            // sit one flingSlop outside the current fill edges for cancelAnimation to use.
            if (!pageView.drawForward && pageView.cachedStartIndex == Integer.MIN_VALUE) {
                pageView.itemRight = pageView.pageRender.getContentRight() - 1;
                pageView.itemTop = 1;
            } else {
                pageView.itemRight = pageView.getFillChildLeft() - flingSlop;
                pageView.itemTop = pageView.getFillChildRight() + flingSlop;
            }

            cancelAnimation();
        }
        pageView.postInvalidate();
        pageView.isInitialized = false;
        return ret;
    }

    @Override
    public int computeTransformedDelta(float eventX, float offsetY, float distanceX, float offsetX, float velocityX, float velocityY) {
        // During a pinch both flags are cleared and the method falls through to return 11 without
        // moving anything.
        if (pageView.scaleDetector.isInProgress()) {
            pageScrolling = false;
            scrollEnabled = false;
        } else {
            // Once strip scrolling has started, every later move goes straight to the strip.
            if (pageScrolling) {
                return computeScaledDelta(0, 0, distanceX, offsetX);
            }
            int result;
            // At the first item a drag with negative distanceX goes to the strip; a normal result
            // 11 locks the gesture into strip scrolling.
            if (pageView.firstPosition == 0 && distanceX < 0) {
                result = computeScaledDelta(0, 0, distanceX, offsetX);
                if (result == 11) {
                    pageScrolling = true;
                    scrollEnabled = false;
                }
                return result;
            }
            // Otherwise the touched page is panned first. Only the leftover horizontal motion that
            // the page cannot absorb is passed on.
            final AbsPageHelper readingHelper = pageView.getHelperAt(pageView.touchPosition);
            if (readingHelper != null && readingHelper.getBounds() != null) {
                velocity[0] = velocityX;
                velocity[1] = velocityY;
                // Near-vertical drags lose their horizontal part here, so they only pan the page
                // vertically.
                suppressHorizontalVelocity();
                if (velocity[0] == 0) {
                    offsetX = 0;
                    distanceX = 0;
                }

                fitHelperToBounds(readingHelper, offsetX, offsetY, offsetResult);
                pageScrolling = false;
                scrollEnabled = true;
                final float newOffsetTop = offsetResult[1];
                final float newOffsetLeft = offsetResult[0];
                //减去吸附效果的偏移量
                offsetX -= offsetResult[0];

                pageView.postInvalidate();

                // Leftover goes to the strip when the page is centred, or when a left gap was
                // closed and at least 1px remains moving right, or when a right gap was closed and
                // at least 1px remains moving left.
                boolean positiveOverScroll =
                        edgeState == EDGE_CENTER
                                || ((edgeState == EDGE_LEFT && offsetX >= 1f)
                                || edgeState == EDGE_RIGHT && offsetX <= -1f);
                if (positiveOverScroll) {
                    // The leftover must also exceed touchSlop and beat 0.35 of the vertical
                    // residue, e.g. 40 > 100 * 0.35, and a concurrent pan-plus-pinch (flagUnused)
                    // blocks the handoff.
                    if (!pageView.flagUnused
                            && (Math.abs(offsetX) > pageView.touchSlop) &&
                            Math.abs(offsetX) > Math.abs(offsetY - newOffsetTop) * 0.35f) {
                        result = computeScaledDelta(0, 0, distanceX - newOffsetLeft, offsetX);
                        if (result == 11) {
                            pageScrolling = true;
                            scrollEnabled = false;
                        }
                        return result;
                    }
                }
            }
        }
        return 11;
    }

    /**
     * Distance is half the container width plus half again scaled by easeValue of the travelled
     * fraction; that fraction is capped at 1.
     */
    public long computeDuration(int velocity, int dx, int width) {
        int containerWidth = pageView.pageRender.getViewWidth();
        int halfWidth = containerWidth / 2;
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / containerWidth);
        float distance = halfWidth + halfWidth
                * easeValue(distanceRatio);
        int duration;
        velocity = Math.abs(velocity);
        // With a velocity, duration is 4 * round(1000 * distance / velocity) milliseconds.
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            // Without a velocity it grows with pages travelled. Example: dx 500, width 1000,
            // flingSlop 0 gives pageDelta 0.5, so 150ms.
            final float pageDelta = (float) Math.abs(dx) / (width + flingSlop);
            duration = (int) ((pageDelta + 1) * 100);
        }

        // Every result is capped at 600ms.
        return Math.min(duration, 600);
    }

    @Override
    public void resetIndex() {
    }

    @Override
    public void setZoomAt(float f, int mx, int my) {
        float scale = f;
        AbsPageHelper readingHelper = pageView.getReadingHelper();
        // Nothing is zoomed unless the reading page exists and has bounds.
        if (readingHelper == null || readingHelper.getBounds() == null) {
            return;
        }
        RectF boundF = new RectF(readingHelper.getBounds());
        float originalScale = readingHelper.getScale();
        scaleMatrix.reset();
        // Scales the bounds around (mx, my). Example: scale 2 around (500, 500) moves a left edge
        // at 0 to -500.
        scaleMatrix.postScale(scale, scale, mx, my);
        scaleMatrix.mapRect(boundF);
        Rect newBounds = new Rect(Math.round(boundF.left), Math.round(boundF.top),
                Math.round(boundF.right), Math.round(boundF.bottom));//精度丢失
        readingHelper.setScale(originalScale * scale);
        // A cumulative scale within about 0.4% of 1 snaps the left and right edges to the content
        // rect, so rounding drift does not accumulate at 1x.
        if (readingHelper.getScale() <= 1.004f
                && readingHelper.getScale() >= 0.996f) {
            newBounds.left = pageView.pageRender.contentRect.left;
            newBounds.right = pageView.pageRender.contentRect.right;
        }

        readingHelper.setBounds(
                newBounds, pageView);
        // Recentres the page or closes gaps after the rescale, and updates edgeState.
        fitHelperToBounds(readingHelper, 0.0f, 0.0f, null);

        // When the page was at least 1x and the scaled rect spills past the content edges, earlier
        // pages shift by leftDelta and later pages by rightDelta so they stay beside the zoomed
        // page.
        if (originalScale >= 1f && (boundF.left < pageView.pageRender.contentRect.left
                || boundF.right > pageView.pageRender.contentRect.right)) {
            int leftDelta = (int) (boundF.left - pageView.pageRender.getContentLeft());
            int rightDelta = (int) (boundF.right - pageView.pageRender.getContentRight());
            int flagIndex = pageView.pageHelpers.indexOf(readingHelper);
            if (flagIndex != -1) {
                for (int i = 0; i < pageView.pageHelpers.size(); i++) {
                    AbsPageHelper pageHelper = pageView.getHelperAt(i);
                    if (pageHelper != null && pageHelper.getBounds() != null
                            && pageHelper != readingHelper) {
                        Rect bounds = pageHelper.getBounds();
                        if (i < flagIndex) {
                            pageHelper.offset(leftDelta, 0, pageView);

                        } else if (i > flagIndex) {
                            pageHelper.offset(rightDelta, 0, pageView);

                        }
                        ULog.d(TAG + "layoutChildrenByScale", "left:"
                                + bounds.left + "top:"
                                + bounds.top + "right:"
                                + bounds.right + ",bottom:" + bounds.bottom);

                    }
                }
            }
        }
        pageView.pageController.removePageHelper(pageView.readingHelper);
        slidingView.bindParams(displayParams);
        pageView.postInvalidate();
    }

    @Override
    public void setTouchMode(int mode) {
        // Rebuilds the strip rightward from firstPosition at the current item left, exactly as
        // reset does.
        int top = pageView.getItemLeft();
        clampPageIndex();
        scrollBy(pageView.firstPosition, top);
    }

    @Override
    public void scrollToIndex(int offsetY, boolean direction, int offsetX, AbsPageHelper pageHelper, int displayWidth, int displayHeight) {
        Rect newItemBounds;
        // true places the page starting at offsetX and appends it; false places it ending at
        // offsetX and prepends it, so list order matches left-to-right order.
        if (direction) {
            newItemBounds = new Rect(offsetX, offsetY, offsetX + displayWidth, offsetY + displayHeight);
            // Visibility is reported with the rect before vertical centring.
            pageHelper.onVisibilityChanged(newItemBounds, false, direction);
            int newHeight = newItemBounds.height();
            // A page shorter than the view is centred vertically.
            if (newHeight < pageView.pageRender.getViewHeight()) {
                newItemBounds.offset(0, (pageView.pageRender.getViewHeight() - newHeight) / 2);
            }
            pageView.pageHelpers.add(pageHelper);
        } else {
            newItemBounds = new Rect(offsetX - displayWidth, offsetY, offsetX, offsetY + displayHeight);
            pageHelper.onVisibilityChanged(newItemBounds, false, direction);
            int newHeight = newItemBounds.height();
            if (newHeight < pageView.pageRender.getViewHeight()) {
                newItemBounds.offset(0, (pageView.pageRender.getViewHeight() - newHeight) / 2);
            }
            // Only the prepend path also pushes a negative top back to 0.
            if (newItemBounds.top < 0) {
                newItemBounds.offset(0, 0 - newItemBounds.top);
            }
            pageView.pageHelpers.add(0, pageHelper);
        }
        pageHelper.resetBounds(newItemBounds, pageView);
    }

    @Override
    public void setInteractive(boolean interactive) {
        // Works on the reading page's helper, indexed relative to firstPosition.
        int readingPosition = pageView.getReadingPosition();
        int firstTag = readingPosition - pageView.firstPosition;
        AbsPageHelper pageHelper = pageView.getHelperAt(firstTag);
        if (pageHelper != null) {
            Rect bounds = pageHelper.getBounds();
            int tempDx = bounds.top;
            int top = bounds.top;
            int bottom = bounds.bottom;
            // A tall page pans by up to 4/5 of the view height. Example: view 1000 gives maxDy
            // 800. Near the end the pan shrinks to reach the content bottom exactly.
            int maxDy = pageView.pageRender.getViewHeight() * 4 / 5;
            if (bounds.height() > pageView.pageRender.getViewHeight()) {
                if (interactive) {
                    tempDx = maxDy;
                    if (bottom - maxDy - pageView.pageRender.contentRect.height() <= pageView.pageRender.getViewHeight() / 5) {
                        tempDx = bottom - pageView.pageRender.getContentBottom();
                    }
                } else {
                    if (top + maxDy < -pageView.pageRender.getViewHeight() / 5) {
                        tempDx = 0 - maxDy;
                    }

                }

            } else {
                // A page no taller than the view does not pan, so the branch below flips pages
                // instead.
                tempDx = 0;
            }
            // A pan under 10px is treated as none; the call swaps containers and flips a page via
            // setLocked instead.
            if (Math.abs(tempDx) < 10) {
                if (interactive) {
                    pageView.switchToContainer(true);
                    setLocked(true);
                } else {
                    pageView.switchToContainer(false);
                    setLocked(false);

                }
                return;
            }
            // The fling speed comes from the inherited computeScrollDelta for the chosen distance.
            int velocity = computeScrollDelta(0, tempDx, 0, pageView.flingDistance);
            panRunnable = new PanRunable(context, pageView);
            panRunnable.startFling(0, tempDx, velocity, firstTag);
            ViewCompat.postOnAnimation(pageView, panRunnable);
        }

    }

    @Override
    public boolean hitTest(int x, int y) {
        // Hit testing is off while the strip itself is scrolling.
        if (pageScrolling) {
            return false;
        }
        return super.hitTest(x, y);
    }

    @Override
    public boolean isAreaVisible(
            int viewFlingX,
            int viewFlingY,
            int flingPosition,
            int flingX, int flingY) {
        boolean handled = false;
        // Speeds below the minimum fling velocity count as 0 on each axis.
        if (Math.abs(viewFlingX) < pageView.minFlingVelocity) {
            viewFlingX = 0;
        }
        if (Math.abs(viewFlingY) < pageView.minFlingVelocity) {
            viewFlingY = 0;
        }
        if (pageView.getHelperAt(flingPosition) != null) {
            //fling over
            if (pageScrolling) {
                int currentPage = getCurrentPage();
                int targetPage = calcTargetPage(currentPage, viewFlingX, flingX);
                handled = scrollOverToPage(viewFlingX, targetPage, currentPage);
            } else {
                final AbsPageHelper readingHelper = pageView.getHelperAt(flingPosition);

                Rect bounds = null;
                if (readingHelper != null) {
                    bounds = readingHelper.getBounds();
                }
                //如果是横向滚动的话 另外一个速度应该是0
                velocity[0] = flingX;
                velocity[1] = flingY;
                suppressHorizontalVelocity();
                int vX = Math.round(velocity[0]);
                Math.round(velocity[1]);
                // A fling that suppressHorizontalVelocity judged vertical drops its horizontal
                // part.
                if (vX == 0)
                    viewFlingX = 0;
                if (bounds != null) {
                    // Inside this test the page cannot pan further in the fling direction, within
                    // a 10px tolerance. Such a fling is left unhandled if it is horizontal, has no
                    // vertical speed, or the page fits vertically.
                    if ((viewFlingX >= 0 || bounds.right <= pageView.pageRender.contentRect.right + 10) &&
                            (viewFlingX <= 0 || bounds.left >= pageView.pageRender.contentRect.left - 10)) {
                        if (viewFlingX != 0) {
                            return handled;
                        }
                        if (viewFlingY == 0) {
                            return handled;
                        }
                        if (bounds.height() <= pageView.pageRender.getViewHeight()) {
                            return handled;
                        }
                    }
                    // Otherwise a pan fling on the page is started and reported as handled.
                    panRunnable = new PanRunable(context, pageView);
                    panRunnable.fling(pageView.pageRender.getViewWidth(), pageView.pageRender.getViewHeight(),
                            viewFlingX, viewFlingY, flingPosition);
                    ViewCompat.postOnAnimation(pageView, panRunnable);
                    handled = true;
                }
            }
        }
        return handled;

    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // This single-argument form never consumes events.
        return false;
    }

    @Override
    public boolean handleTouch(MotionEvent event, boolean flag) {

        boolean scaleIdle;
        boolean panIdle;
        // Pinch state is sampled before the event is fed, so scaleIdle needs the detector idle
        // both before and after.
        boolean scaleDetectInProgress = pageView.scaleDetector.isInProgress();
        // The pinch detector is not fed while the strip is scrolling, so a strip drag cannot turn
        // into a zoom.
        if (!pageScrolling) {
            pageView.scaleDetector.onTouchEvent(event);

        }
        //确定滑动模式
        scaleIdle = !scaleDetectInProgress && !pageView.scaleDetector.isInProgress();
        panIdle = !flag && !scrollEnabled;
        // flagUnused is true only when both panning and pinching are active;
        // computeTransformedDelta reads it to block strip handoff.
        pageView.flagUnused = !panIdle && !scaleIdle;
        return true;
    }

    @Override
    public void scrollBy(int position, int start) {
        int bottom = pageView.pageRender.getContentRight();
        int step = pageView.pageRender.getContentTop();
        //divide range 屏幕可容纳多少
        while (start < bottom) {
            if (position < pageView.itemCount) {
                scrollToPosition(position, step, pageView.drawForward, start);
                start = pageView.getFillChildRight() + flingSlop;
                position++;
            } else {
                break;
            }

        }
        if (pageView.adapter != null) {
            // Preloads the first position not placed and the one after it.
            pageView.adapter.preload(true, position);
            pageView.adapter.preload(true, position + 1);
        }
    }

    @Override
    public void startFlip(int offsetX, int offsetY, int duration) {
        if (flipScroller == null) {
            flipScroller = new FlipScrollRunnble(pageView);
        }
        flipScroller.startScrollWithOffset(offsetX, offsetY, duration);
    }

    /**
     * @param to true the default is to scroll forward
     */
    @Override
    public void setLocked(boolean to) {
        // true gives a negative velocity and a forward flip; false gives a backward flip at the
        // minimum fling speed.
        int direction = to ? -1 : 1;
        int v = (direction) * pageView.minFlingVelocity;
        int currentPage = getCurrentPage();
        int desiredPage;
        if (v > 0) {
            desiredPage = Math.max(0, currentPage - 1);
        } else {
            // The forward target is capped at the item count, not count - 1.
            desiredPage = Math.min(pageView.adapter.getCount(), currentPage + 1);
        }
        scrollOverToPage(v, desiredPage, currentPage);
    }

    @Override
    public boolean canScroll() {
        return false;
    }

    @Override
    public void reset() {
        // Same rebuild as setTouchMode: clamp the page index, then fill rightward from the current
        // item left.
        int top = pageView.getItemLeft();
        clampPageIndex();
        scrollBy(pageView.firstPosition, top);
    }

    @Override
    public void setOffset(int position, int offsetX) {
        int top = pageView.pageRender.getContentLeft();
        int step = pageView.pageRender.getContentTop();
        // Fills leftward from offsetX until content left is passed or position 0 has been placed.
        // Each earlier page ends one flingSlop before the current fill's left edge.
        while (offsetX > top) {
            if (position >= 0) {
                scrollToPosition(position, step, pageView.drawForward, offsetX);
                offsetX = pageView.getFillChildLeft() - flingSlop;
                position--;

            } else {
                break;
            }
        }
        // The loop overshoots by one position, so the first shown position is position + 1.
        pageView.firstPosition = position + 1;
        pageView.adapter.preload(false, position + 1);
        pageView.adapter.preload(false, position);
    }

    @Override
    public int clampOffset(int offsetY, int offsetX) {
        Rect b;
        int childCount = pageView.getChildCount();
        // Returns the index of the first child whose horizontal span contains the given
        // coordinate, or -1. Both ends are inclusive, so a shared edge matches the earlier child.
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                AbsPageHelper pageHelper = pageView.getHelperAt(i);
                if (pageHelper != null) {
                    b = pageHelper.getBounds();
                    if (b != null) {
                        if (offsetY >= b.left
                                && offsetY <= b.right) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public void cancelAnimation() {
        final int childCount = pageView.getChildCount();
        // Finishes the refill from the anchors set in computeScaledDelta: forward appends after
        // the last child from itemTop, and backward prepends from itemRight.
        if (pageView.drawForward) {
            int tempPosition = pageView.firstPosition + childCount;
            scrollBy(tempPosition, pageView.itemTop);
        } else {
            int tempPosition = pageView.firstPosition - 1;
            setOffset(tempPosition, pageView.itemRight);
        }
    }

    @Override
    public boolean isZoomed() {
        boolean result = false;
        // true only when not strip scrolling and the strip does not start at position 0.
        if (!pageScrolling) {
            if (pageView.firstPosition != 0) {
                super.isZoomed();
                result = true;
            }

        }
        return result;
    }

    @Override
    public boolean isFlipping() {
        return false;
    }

    @Override
    public void recycle() {
        // Remembers where reading was so finishScroll can reset a page left far behind.
        lastReadingPosition = pageView.getReadingPosition();
    }

    @Override
    public void invalidateView() {
        // Positions the strip one flingSlop to the left via the inherited setScrollPosition.
        setScrollPosition(-flingSlop, 0);
    }

    @Override
    public boolean isScrolling() {
        super.isScrolling();

        // The locals shadow the fields. A runnable that was never created counts as true, and the
        // fields are overwritten with the polled values.
        boolean scrollEnabled = true;
        boolean pageScrolling = true;
        if (panRunnable != null) {
            scrollEnabled = panRunnable.isScrollBeyondThreshold();
        }
        if (flipScroller != null) {
            pageScrolling = flipScroller.isPastThreshold();
        }
        this.pageScrolling = pageScrolling;
        this.scrollEnabled = scrollEnabled;
        return this.pageScrolling || this.scrollEnabled;
    }

    @Override
    public void finishScroll() {
        AbsPageHelper readingHelper = pageView.getReadingHelper();
        // Snaps the reading page back inside the viewport after any scroll ends.
        fitHelperToBounds(readingHelper, 0.0f, 0.0f, offsetResult);
        final int currentReadingPosition = pageView.getReadingPosition();
        // When reading jumped more than one page since recycle, the old page's scale resets to 1
        // and its bounds reset, except for item type 1.
        if ((lastReadingPosition != -1) && (Math.abs(lastReadingPosition - currentReadingPosition) > 1)) {
            final AbsPageHelper newReadingHelper = pageView.adapter.getHelper(lastReadingPosition);
            if (newReadingHelper != null && newReadingHelper.getItemType() != 1
                    && newReadingHelper.getBounds() != null) {
                newReadingHelper.setScale(1.0f);
                newReadingHelper
                        .resetBounds((Rect) null, pageView);
            }
        }
    }

    @Override
    public float getScale() {
        // Reports 1.0 when there is no reading page with bounds.
        AbsPageHelper helper = pageView.getReadingHelper();
        if (helper != null && helper.getBounds() != null) {
            return helper.getScale();
        }
        return 1.0f;
    }

    @Override
    public int getCurrentPage() {
        final int currentPage;
        // -1 when no helpers exist; otherwise firstPosition clamped to [0, count - 1].
        if (DataTypeUtils.isEmpty(pageView.pageHelpers)) {
            currentPage = -1;
        } else {
            int p = pageView.firstPosition;
            pageView.getFirstItemRect();
            currentPage = Math.max(0, Math.min(p, pageView.getAdapter().getCount() - 1));
        }
        return currentPage;
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        // Also stops any in-flight pan fling.
        if (panRunnable != null) {
            panRunnable.stop();
        }
    }

    @Override
    public boolean isReady() {
        // true with no children. Otherwise it needs the last child to be the adapter's last item,
        // its right edge within content right, and no further loading.
        boolean at_bottom = true;
        int childCount = pageView.getChildCount();
        if (childCount > 0) {
            int lastVisiblePosition = pageView.firstPosition + childCount - 1;
            final int lastItemRight = pageView.getFillChildRight();
            if (lastVisiblePosition != pageView.adapter.getCount() - 1
                    || lastItemRight > pageView.pageRender.getContentRight()
                    || pageView.adapter.canLoadMore()) {
                at_bottom = false;
            }
        }
        return at_bottom;
    }

    @Override
    public boolean isDragging() {
        // Returns true in both branches; when pageScrolling is set, it is cleared as a side
        // effect.
        if (pageScrolling) {
            pageScrolling = false;
        } else {
            return true;
        }
        return true;
    }
}
