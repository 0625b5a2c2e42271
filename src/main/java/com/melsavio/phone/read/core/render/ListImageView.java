/*
 * A custom View that draws a vertical strip of comic pages itself, keeping a list of page helpers
 * in place of child views: getChildCount returns their number and firstPosition is the adapter
 * position of index 0. A PageControler lays out, fills and scrolls those helpers, and PageRender
 * holds the visible rect and paints each helper in onDraw. Touches go to the controller first;
 * otherwise onTouchEvent runs a state machine in touchState that separates taps, scrolls and
 * flings, delays single taps by the double-tap timeout and routes clicks to OnClickListener. When
 * a scroll goes idle, updateReadingPosition picks the page being read, saves it through the
 * adapter and notifies listeners, while edge gestures ask ChapterLoaderListener for adjacent
 * chapters. setViewMode is the only method here that creates pageController, so it must run before
 * setAdapter, onSizeAvailable or touch handling, which all use the controller without a null
 * check.
 */
package com.melsavio.phone.read.core.render;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.phone.read.core.ListModeAdapter;
import com.melsavio.phone.read.core.OnViewPortListener;
import com.melsavio.phone.read.core.ui.ComicReadContainerView;
import com.melsavio.phone.read.core.ui.ImageTouchProgressUnit;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.ULog;
import com.melsavio.utils.Vector2Int;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListImageView extends View implements IMotionEventConstant {
    public static final int SCROLL_MODE_DEFAULT = 0x2;
    public static final int MAX_CACHED_PAGES = 15;
    public boolean flagUnused = true;
    private static final boolean DEBUG_ENABLED = false;
    private static final String TAG = ListImageView.class.getSimpleName();
    /**
     * Supplies page count, loading and preloading; setAdapter registers dataSetObserver on it and
     * unregisters that observer from the previous adapter.
     */
    ListModeAdapter adapter;
    /**
     * Gesture state: -1 idle, 0 just pressed, 1 tap timeout passed over a helper, 2 pressed while
     * the controller was still scrolling or no helper was hit, 3 scrolling past touch slop.
     * ACTION_DOWN also reads the values 4 and 14 to 17.
     */
    int touchState;
    /**
     * Set only by onTouchDown, which runs on the second tap of a double tap.
     */
    int lastTouchX;
    int lastTouchY;
    public ScaleGestureDetector scaleDetector;
    private VelocityTracker velocityTracker;
    private CheckForTap checkForTap;
    private OnViewPortListener viewPortListener;
    private ChapterLoaderListener chapterLoaderListener;
    private OnScrollListener scrollListener;
    private OnClickListener clickListener;
    private ComicReadContainerView comicContainer;
    private float lastMotionX;
    private float lastMotionY;
    private float touchStartX;
    private float touchStartY;
    private PerformClick performClick;
    private PositionScroller positionScroller;
    /**
     * Down coordinates, used to rebuild the pressed rect; both are reset to -1 on up and cancel.
     */
    int downX;
    int downY;
    private boolean isAttached = false;
    /**
     * Index into pageHelpers, not an adapter position, found at ACTION_DOWN; -1 when no page was
     * hit or after a cancel.
     */
    public int touchPosition;
    /**
     * Adapter position of pageHelpers.get(0); every index-to-position conversion adds it, e.g.
     * index 2 with firstPosition 7 is page 9.
     */
    int firstPosition = 1;
    /**
     * Fill direction: onDraw uses it to choose the paint order, and recycleHelperRange uses it to
     * pick which adapter page to release. checkBottomBoundary clears it when the pages do not
     * reach the bottom.
     */
    boolean drawForward = true;
    private float previousX;
    private float previousY;
    int lastVisiblePosition;
    int itemCount;
    int previousItemCount;
    AbsPageHelper readingHelper;
    public PageControler pageController;
    public PageRender pageRender;
    int lastScrollX;
    int lastScrollY;
    int itemRight = 0;
    int itemLeft = 0;
    int itemTop = 0;
    int itemBottom = 0;
    private DataSetObserver dataSetObserver;
    /**
     * Set to +1 or -1 only when the reading page moves by exactly one; any larger jump leaves the
     * previous value. The value is passed to onScrollStateChanged.
     */
    private int readingDelta = -1;
    List<AbsPageHelper> pageHelpers = new ArrayList<AbsPageHelper>();
    private int activePointerId;
    private int scrollState;
    /**
     * -1 means no page has been chosen yet; reset, clearReadingPosition and initView all put it
     * back to -1.
     */
    private int readingPosition = -1;
    float scale = 1.0f;
    /**
     * True while setAdapter or setViewMode rebuilds the pages; onTouchEvent swallows every event
     * until it is cleared.
     */
    boolean dataChanged = false;
    int spacingPx = 0;
    int smallSpacingPx = 0;
    /**
     * Highlight area of the pressed page, passed to every drawPage call and cleared on ACTION_UP.
     */
    Rect pressedRect = null;
    /**
     * Pair that drives double-tap detection in schedulePerformClick: isFirstTap is false while a
     * delayed single tap is pending, and tapCancelled tells that pending tap to drop itself.
     */
    private boolean tapCancelled = false;
    private int doubleTapTimeout;
    private boolean isFirstTap = true;
    private String logTag = TAG;
    int cachedStartIndex;
    int cachedEndIndex;
    int cachedTopOffset;
    int cachedBottomOffset;
    private ScaleGestureDetector.OnScaleGestureListener scaleListener;
    /**
     * Read once by setViewMode to start from position 0 instead of the reading position, then
     * cleared there.
     */
    boolean resetFirstPosition = false;
    int touchSlop;
    int minFlingVelocity;
    int maxFlingVelocity;
    /**
     * Starts at seven times the minimum fling velocity; onSizeAvailable replaces it with a value
     * derived from the view height.
     */
    int flingDistance;
    /**
     * Ten density-independent pixels, e.g. 30 px at density 3.
     */
    int scrollThresholdPx;
    private Canvas canvas;
    private int backgroundColor = 0;
    private Rect cachedRect;
    boolean isInitialized = false;
    Context context;

    public ListImageView(Context context) {
        this(context, null);
    }

    public ListImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ListImageView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private int checkBitmap(Bitmap bitmap, GeneralPageHelper pageHelper) {
        int result = 0;
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
            }
        }
        return result;
    }

    /**
     * Reads the application's display metrics, so this is the full display size and not the size
     * of this view.
     */
    private Vector2Int getScreenSize(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return new Vector2Int(dm.widthPixels, dm.heightPixels);
    }

    private void onPointerUp(MotionEvent ev) {
        // Decodes which pointer went up from the action's pointer-index bits.
        int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        // Only a lift of the tracked pointer matters; tracking then moves to pointer 1 if pointer
        // 0 lifted, otherwise to pointer 0. Clearing the tracker stops velocity samples from two
        // fingers being mixed into one fling.
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionX = (int) ev.getX(newPointerIndex);
            lastMotionY = (int) ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * The first two arguments are movement deltas and the last two are absolute coordinates. When
     * the straight-line distance reaches touch slop, the gesture becomes a scroll (state 3) and
     * the last motion point is moved to the start point plus or minus slop on each axis, so the
     * next move counts only distance beyond the slop. For example, start (100,200), current
     * (105,212) and slop 8 give a distance of 13, so the state becomes 3, lastMotionX becomes 108
     * and lastMotionY becomes 208.
     */
    private boolean checkScrollStart(float x, float y, float dx, float dy) {
        boolean result = true;
        float delta = Math.abs(x);
        float ndelta = Math.abs(y);
        double distance = Math.sqrt(delta * delta + ndelta * ndelta);
        if (distance >= touchSlop) {
            touchState = 3;
            if (dx - touchStartX > 0) {
                this.lastMotionX = touchStartX + touchSlop;
            } else {
                this.lastMotionX = touchStartX - touchSlop;
            }
            if (dy - touchStartY > 0) {
                this.lastMotionY = touchStartY + touchSlop;
            } else {
                this.lastMotionY = touchStartY - touchSlop;
            }
            setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Decides at ACTION_UP whether the gesture ends as a scroll or fling. It returns false when
     * there are no helpers, or when the first page sits at position 0 at or below the content top,
     * more items remain and the last bottom is within height minus content height. Otherwise it
     * returns true for a touch outside any page, or the controller's answer for the pressed page.
     * A true result makes ACTION_UP skip tap handling.
     */
    private boolean handleFling(final int virVelocityX, final int virVelocityY, int velocityX, int velocityY) {
        int childCount = getChildCount();
        if (childCount > 0) {
            int firstTop = getFillChildTop();
            int lastBottom = getFillChildBottom();
            boolean beforeEnd = firstPosition + childCount < itemCount;
            boolean atVeryTop = firstPosition == 0;
            boolean move = true;
            if (atVeryTop && firstTop >= pageRender.getContentTop()
                    && beforeEnd
                    && lastBottom <= this.getHeight()
                    - pageRender.getContentHeight()) {
                move = false;
            }
            if (move) {
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is in pixels per second and is capped at half the system maximum, e.g.
                // 4000 when the maximum is 8000.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity / 2);

                final int initialYVelocity = (int) velocityTracker.getYVelocity(activePointerId);
                final int xVelocity = (int) velocityTracker.getXVelocity(activePointerId);
                final int touchPosition = this.touchPosition;
                ULog.debug(logTag + "touch event up", "motion pos:" + touchPosition + ",");
                if (touchPosition != -1) {
                    return pageController.isAreaVisible(xVelocity, initialYVelocity,
                            touchPosition, velocityX, velocityY);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The position here is an adapter position, not a helper index. The click runs only when
     * attached, in range, with a helper and no scroll going on. The helper gets the first chance
     * to handle it; if it does not, the click listener decides between the progress area and the
     * content, and the controller's hitTest runs only if the listener did not consume the click.
     * The result tells whether something consumed it.
     */
    private boolean handleItemClick(int position, AbsPageHelper helper, int x,
                                    int y) {
        boolean actionDown = false;
        boolean doJob = isAttached && position != -1
                && position <= itemCount - 1 && helper != null
                && scrollState == OnScrollListener.SCROLL_STATE_IDLE;
        doJob = doJob && !helper.handleClick(x, y, clickListener, spacingPx);
        if (doJob) {
            ImageTouchProgressUnit unit = pageController.getTouchUnit();
            if (clickListener != null) {
                if (unit.contains(x, y)) {
                    actionDown = clickListener.onProgressAreaClick();
                } else {
                    actionDown = clickListener.onContentClick();
                }
            }
            if (!actionDown) {
                actionDown = pageController.hitTest(x, y);
            }
        }
        return actionDown;
    }

    /**
     * Delays a single tap by the double tap timeout; a second tap within it is handled as a double tap.
     */
    private boolean schedulePerformClick(final MotionEvent ev,
                                         final int position, final AbsPageHelper helper) {
        // Stored in a field so onDetachedFromWindow can remove it; the helper index is converted
        // to an adapter position here.
        performClick = new PerformClick(position + firstPosition, helper, (int) ev.getX(), (int) ev.getY());
        if (isFirstTap) {
            isFirstTap = false;
            // This runnable fires after the double-tap timeout and re-enables first taps. It
            // performs the click only if no second tap arrived, and it runs handleItemClick
            // directly when post fails.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFirstTap = true;
                    if (!tapCancelled) {
                        if (!post(performClick)) {
                            handleItemClick(position + firstPosition, helper,
                                    (int) ev.getX(), (int) ev.getY());
                        }
                    }
                }
            }, doubleTapTimeout);
            // Runs straight after scheduling, so a cancel left by an earlier double tap cannot
            // drop this new tap.
            tapCancelled = false;
        } else {
            // A second tap inside the timeout cancels the pending single tap. If the page is
            // zoomed, onTouchDown makes it a handled double tap.
            tapCancelled = true;
            if (onTouchDown((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        touchState = -1;
        return false;
    }

    /**
     * Strict comparisons, so rects that only share an edge do not overlap: an item with bottom 100
     * against an area with top 100 gives false.
     */
    private boolean isRectOverlapping(Rect area, Rect item) {
        if (item.bottom > area.top && item.top < area.bottom && item.left < area.right && item.right > area.left) {
            return true;
        }
        return false;
    }

    /**
     * Handles the second tap of a double tap: it records the point and reports whether the
     * controller is zoomed, but only when attached and idle.
     */
    private boolean onTouchDown(int x, int y) {
        boolean actionDown = false;
        boolean doJob = isAttached && scrollState == OnScrollListener.SCROLL_STATE_IDLE;
        if (doJob) {
            lastTouchX = x;
            lastTouchY = y;
            actionDown = pageController.isZoomed();
        }
        return actionDown;
    }

    /**
     * Also called from onConfigChanged, so every call builds a new PageRender and
     * ScaleGestureDetector from the current screen size. The data-set observer and scale listener
     * are created only once.
     */
    private void initView() {
        Vector2Int size = getScreenSize(context);
        pageRender = new PageRender(context);
        pageRender.setupWithSize(size);
        backgroundColor = context.getResources().getColor(com.melsavio.comic.phone.R.color.app_bg_color);
        if (dataSetObserver == null) {
            dataSetObserver = new PageDataSetObserver(this);
        }
        if (scaleListener == null) {
            scaleListener = new PageScaleGestureListener(this);
        }
        readingPosition = -1;
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        scrollThresholdPx = (int) (10 * getContext().getResources().getDisplayMetrics().density);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Temporary value; onSizeAvailable recomputes it from the view height.
        flingDistance = minFlingVelocity * 7;
        spacingPx = ContextUtil.dpToPx(context, 15.0f);
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
        smallSpacingPx = ContextUtil.dpToPx(context, 2.0f);
    }

    /**
     * Returns -1 if a rect is missing, 13 or 14 if the second rect's bottom lies below the first one
     * (14 when it covers the first one), otherwise 12.
     */
    int getPositionRelation(Rect firstRect, Rect secondRect) {
        int ret = -1;
        if (firstRect != null && secondRect != null) {
            ret = 12;
            if (!(secondRect.bottom >= firstRect.top && secondRect.bottom <= firstRect.bottom)) {
                if (secondRect.bottom > firstRect.top) {
                    ret = 13;
                    if (secondRect.top <= firstRect.top
                            && secondRect.bottom >= firstRect.bottom) {
                        ret = 14;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Does nothing with no helpers. Otherwise it takes firstPosition from the first helper's own
     * position, so adapter must already be set.
     */
    public void refreshItemCounts() {
        if (!DataTypeUtils.isEmpty(pageHelpers)) {
            AbsPageHelper helper = pageHelpers.get(0);
            if (helper != null) {
                firstPosition = helper.getPosition();
            }
            lastVisiblePosition = firstPosition + pageHelpers.size() - 1;
            previousItemCount = itemCount;
            itemCount = adapter.getCount();
        }
    }

    public void onPositionChanged(int delta) {
    }

    public void setScrollPosition(int delta, int total) {
        if (pageController != null) {
            pageController.setScrollPosition(delta, total);
        }
    }

    /**
     * Rebuilds the whole layout for a new size. Loading is resumed while pages are refilled and
     * paused again at the end. reset clears helpers and the reading position before the controller
     * refills from firstPosition.
     */
    public void onSizeAvailable(int mode, Vector2Int sizeVec) {
        if (adapter != null) {
            adapter.resumeLoading();
        }
        pageRender.setBoundsFromSize(mode, sizeVec);
        pageController.setViewSize(pageRender.visibleRect.width(), pageRender.visibleRect.height());
        int position = 0;
        if (pageHelpers != null && pageHelpers.size() > 0) {
            AbsPageHelper helper = pageHelpers.get(0);
            if (helper != null) {
                Rect rect = helper.getRect();
                if (rect != null) {
                    position = rect.top;
                }
            }
        }
        reset();
        if (adapter != null) {
            adapter.resetPages();
        }
        // For example, a view height of 1920 px gives 1920 / 0.175, about 10971.
        flingDistance = (int) (pageRender.getViewHeight() / 0.175f);
        drawForward = true;
        pageController.fillPages();
        checkBottomBoundary();
        // The redraw is posted 50 ms later, so it runs after the refill has settled into this
        // frame.
        postInvalidateDelayed(50);
        if (adapter != null) {
            adapter.pauseLoading();
        }
    }

    /**
     * Redraws a helper only if its position is in the adapter's range, it is one of the helpers
     * held now, and its rect meets the visible rect. postInvalidate lets loaders call this from a
     * non-UI thread.
     */
    public void invalidatePage(AbsPageHelper pageHelper, int position) {
        if (pageHelper != null && position >= 0
                && position < adapter.getCount()) {
            Rect rect = pageHelper.getRect();
            if (rect != null) {
                if (position >= firstPosition
                        && position < (firstPosition + getChildCount())) {
                    if (isRectOverlapping(pageRender.visibleRect, rect)) {
                        this.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
                    }
                }
            }
        }
    }

    /**
     * Redraws a child image only while its drawable holder still holds an image, using the image's
     * own bounds.
     */
    public void invalidateChildImage(ChildImageHelper imageHelper) {
        if (imageHelper != null && imageHelper.getDrawableHolder() != null) {
            if (imageHelper.getDrawableHolder().isHeld()) {
                Rect rect = imageHelper.getBounds();
                if (rect != null) {
                    this.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
                }
            }
        }

    }

    /**
     * Same checks as invalidatePage, but uses the single image's bounds instead of the page rect.
     */
    public void invalidateSingleImage(SingleImageHelper pageHelper, int position) {
        if (pageHelper != null && position >= 0
                && position < adapter.getCount()) {
            Rect rect = pageHelper.getBounds();
            if (rect != null) {
                if (position >= firstPosition
                        && position < (firstPosition + getChildCount())) {
                    if (isRectOverlapping(pageRender.visibleRect, rect)) {
                        this.postInvalidate(rect.left, rect.top, rect.right,
                                rect.bottom);
                    }
                }
            }
        }
    }

    /**
     * Needs helpers and a known reading position. One PositionScroller is reused, and any scroll
     * it is running is cancelled before the new one starts.
     */
    public void scrollToReadingPosition(boolean animate) {
        if (pageHelpers == null || pageHelpers.size() == 0
                || readingPosition == -1) {
            return;
        }
        if (positionScroller == null) {
            positionScroller = new PositionScroller(this);
        } else {
            positionScroller.cancel();
        }
        positionScroller.startScroll(animate);
    }

    /**
     * Recycles every helper, clears its scale and bounds, then empties the list; firstPosition and
     * drawForward are kept.
     */
    public void recycleHelpers() {
        if (scale != 1.0f) {
            scale = 1.0f;
        }
        for (AbsPageHelper helper : pageHelpers) {
            helper.recycle();
            helper.setScale(1.0f);
            helper.resetBounds((Rect) null, this);
        }
        pageHelpers.clear();
    }

    /**
     * Acts on two result codes from computeTransformedDelta: 19 asks the adapter for the chapter
     * adjacent to the first held page going back and loads the previous chapter, and 20 does the
     * same from the last held page going forward. Any other code does nothing, and nothing happens
     * without a listener.
     */
    void onEdgeReached(int gestureResult) {
        int position = 0;
        int nextIndex = 0;
        if (chapterLoaderListener != null) {
            switch (gestureResult) {
                case 19:
                    int firstPos = firstPosition;
                    nextIndex = adapter.findAdjacentChapter(firstPos, false);
                    position = nextIndex;
                    chapterLoaderListener.loadPreviousChapter(position);
                    break;
                case 20:
                    int lastPosition = firstPosition + this.getChildCount() - 1;
                    nextIndex = adapter.findAdjacentChapter(lastPosition, true);
                    position = nextIndex;
                    chapterLoaderListener.loadNextChapter(position);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes up to length helpers starting at index start, clamped to the list end. For each one
     * it releases an adapter page two positions back when filling forward, or two ahead otherwise.
     * For example, firstPosition 10, start 0, length 2, forward releases pages 8 and 9. Helpers
     * are collected first and removed afterwards so removal cannot shift the indices being read.
     */
    void recycleHelperRange(int start, int length) {
        List<AbsPageHelper> helperList = pageHelpers;
        if (helperList == null || helperList.size() == 0 || length == 0) {
            return;
        }
        int maxCap = helperList.size();
        if (start < maxCap) {
            List<AbsPageHelper> helpers = new ArrayList<AbsPageHelper>();
            for (int i = start; i < start + length && i < maxCap; i++) {
                AbsPageHelper helper = helperList.get(i);
                helpers.add(helper);
                int position = 0;
                if (drawForward) {
                    position = firstPosition + i - 2;
                } else {
                    position = firstPosition + i + 2;
                }
                adapter.releasePage(drawForward, position);
            }
            if (!helpers.isEmpty()) {
                helperList.removeAll(helpers);
            }
        }
    }

    /**
     * Only a request from the bottom at the chapter end, with a container set, scrolls the
     * container to page 1; the result tells whether that happened.
     */
    public boolean switchToContainer(boolean fromBottom) {
        boolean ret = true;
        if (fromBottom && isChapterEnd() && comicContainer != null) {
            comicContainer.scrollToPage(1);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Cancels pending loads, reloads every held helper into the visible rect, then preloads two
     * pages past each end and redraws.
     */
    public void refreshHelpers() {
        if (adapter != null) {
            adapter.cancelLoading();
        }
        if (!DataTypeUtils.isEmpty(pageHelpers)) {
            int maxCap = pageHelpers.size();
            for (int i = 0; i < maxCap; i++) {
                AbsPageHelper helper = pageHelpers.get(i);
                helper.recycle();
                helper.load(this, pageRender.visibleRect, false);
            }
            int firstVisiblePage;
            int lastVisiblePage;
            // Both branches give the same range, from firstPosition to the last held index.
            if (drawForward) {
                firstVisiblePage = firstPosition;
                lastVisiblePage = firstPosition + pageHelpers.size() - 1;
            } else {
                firstVisiblePage = firstPosition;
                lastVisiblePage = firstPosition + pageHelpers.size() - 1;
            }
            // preload two pages after and before the visible ones
            if (drawForward) {
                // In both branches the pages after the last one get true and the pages before the
                // first get false. For example, firstPosition 5 with three helpers preloads 8 and
                // 9 with true and 4 and 3 with false.
                adapter.preloadPage(drawForward, lastVisiblePage + 1);
                adapter.preloadPage(drawForward, lastVisiblePage + 2);
                adapter.preloadPage(!drawForward, firstVisiblePage - 1);
                adapter.preloadPage(!drawForward, firstVisiblePage - 2);
            } else {
                adapter.preloadPage(!drawForward, lastVisiblePage + 1);
                adapter.preloadPage(!drawForward, lastVisiblePage + 2);
                adapter.preloadPage(drawForward, firstVisiblePage - 1);
                adapter.preloadPage(drawForward, firstVisiblePage - 2);
            }
        }
        invalidate();
    }

    /**
     * Looks from the last helper back for a paragraph helper whose end position equals the given
     * position; helpers of other types and null entries are skipped.
     */
    public boolean containsParagraph(int position) {
        int maxCap = pageHelpers.size();
        for (int i = maxCap - 1; i >= 0; i--) {
            AbsPageHelper pageHelper = pageHelpers.get(i);
            if (pageHelper == null) {
                continue;
            } else if (pageHelper instanceof ParagraphPageHelper) {
                if (((ParagraphPageHelper) pageHelper).getEndPosition() == position) {
                    return true;
                }
            }
        }
        return false;
    }

    int dpToPx(int dp) {
        return ContextUtil.dpToPx(context, dp);
    }

    /**
     * Only while the controller is flipping. If the last page's bottom plus flingSlop stays above
     * the content height, the pages do not reach the bottom. Filling then switches to backward,
     * the helpers are dropped, and the controller lays out from the content bottom. For example,
     * content height 1800, last bottom 1500 and slop 100 give 1600 < 1800, so the layout is
     * rebuilt.
     */
    public void checkBottomBoundary() {
        if (!pageController.isFlipping()) {
            return;
        }
        int bottom = getFillChildBottom();
        if (bottom + pageController.flingSlop < pageRender.getContentHeight()) {
            drawForward = false;
            if (!DataTypeUtils.isEmpty(pageHelpers)) {
                pageHelpers.clear();
            }
            pageController.setCurrentPage(pageRender.getContentHeight());
        }
    }

    /**
     * Acts only when there are at least two helpers and the last one is of type 2. That helper is
     * always removed, and any space between its top and the content height is shared by the
     * others, which are marked type 3.
     */
    void distributeLastGap() {
        int childCount = getChildCount();
        if (childCount >= 2) {
            AbsPageHelper loadingPage = getHelperAt(childCount - 1);
            if (loadingPage != null) {
                int endPageTop = 0;
                int type = loadingPage.getType();
                if (type == 2) {
                    endPageTop = loadingPage.getRect().top;
                    int deltaY = pageRender.getContentHeight();
                    if (endPageTop < deltaY) {
                        // spread the free space over the remaining pages
                        deltaY = deltaY - endPageTop;
                        // For example, content height 1800, last top 1500 and four helpers give
                        // 300 / 3 = 100 each. The inset grows each rect by 50 on both sides and
                        // the offset moves it down 50, so each top stays and each bottom moves
                        // down 100.
                        deltaY /= childCount - 1;
                        for (int i = 0; i < childCount - 1; i++) {
                            loadingPage = getHelperAt(i);
                            if (loadingPage != null) {
                                loadingPage.setItemType(3);
                                Rect rect = loadingPage.getRect();
                                rect.inset(0, -deltaY / 2);
                                rect.offset(0, deltaY / 2);
                            }
                        }
                    }
                    pageHelpers.remove(childCount - 1);
                }
            }
        }
    }

    /**
     * The lower bound is exclusive, unlike isVisiblePosition. With firstPosition 4 and three
     * helpers, only 5 and 6 pass here, while isVisiblePosition also accepts 4.
     */
    public boolean isInsideVisibleRange(int position) {
        return position > firstPosition && position < firstPosition + getChildCount();
    }


    /**
     * Raises an unknown reading position, or one above the first held page, to firstPosition.
     */
    public void ensureReadingPosition() {
        if (readingPosition == -1 || readingPosition < firstPosition) {
            readingPosition = firstPosition;
        }
    }

    public boolean isVisiblePosition(int position) {
        if (position >= firstPosition) {
            if (position < firstPosition + getChildCount()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a helper index, not an adapter position, and returns null for an empty list or an
     * index outside 0 to count - 1.
     */
    AbsPageHelper getHelperAt(int indexToLayout) {
        if (pageHelpers == null || pageHelpers.size() == 0
                || indexToLayout < 0
                || indexToLayout > getChildCount() - 1) {
            return null;
        }
        return pageHelpers.get(indexToLayout);
    }

    /**
     * Drops helpers without recycling them, stops scrolling, cancels loads and forgets the tap
     * check and reading page. firstPosition and drawForward are left as they are.
     */
    public void reset() {
        if (pageController != null) {
            pageController.stopScroll();
        }
        if (!DataTypeUtils.isEmpty(pageHelpers)) {
            pageHelpers.clear();
        }
        if (adapter != null) {
            adapter.cancelLoading();
        }
        if (checkForTap != null) {
            checkForTap = null;
        }
        readingPosition = -1;
        readingHelper = null;
    }

    public ListModeAdapter getAdapter() {
        return adapter;
    }

    public int getChildCount() {
        if (pageHelpers == null || pageHelpers.size() == 0) {
            return 0;
        }
        return pageHelpers.size();
    }

    /**
     * Bottom of the last held helper, or 0 with none.
     */
    int getFillChildBottom() {
        int bottom = 0;
        int childCount = getChildCount();
        if (childCount == -1 || childCount == 0) {
            bottom = 0;
        } else {
            int fillBottom = Integer.MIN_VALUE;
            childCount = pageHelpers.size();
            AbsPageHelper helper = pageHelpers.get(childCount - 1);
            fillBottom = helper.getRect().bottom;
            bottom = fillBottom;
        }
        return bottom;
    }

    /**
     * Left of the first held helper. It gives Integer.MIN_VALUE with no helpers or when that
     * helper has no rect.
     */
    int getFillChildLeft() {
        int left = Integer.MIN_VALUE;
        int childCount = getChildCount();
        if (childCount == -1 || childCount == 0) {
            left = Integer.MIN_VALUE;
        } else {
            AbsPageHelper helper = pageHelpers.get(0);
            Rect rect = helper.getRect();
            if (rect != null) {
                left = rect.left;
            }
        }
        return left;
    }

    /**
     * Right of the last held helper, or 0 with none.
     */
    int getFillChildRight() {
        int right = 0;
        int childCount = getChildCount();
        if (childCount == -1 || childCount == 0) {
            right = 0;
        } else {
            int fillRight = Integer.MIN_VALUE;
            childCount = pageHelpers.size();

            AbsPageHelper helper = pageHelpers.get(childCount - 1);
            fillRight = helper.getRect().right;
            right = fillRight;
        }
        return right;
    }

    /**
     * Top of the first held helper, or Integer.MIN_VALUE with no helpers or no rect.
     */
    int getFillChildTop() {
        int top = Integer.MIN_VALUE;
        int childCount = getChildCount();
        if (childCount == -1 || childCount == 0) {
            top = Integer.MIN_VALUE;
        } else {
            AbsPageHelper helper = pageHelpers.get(0);
            if (helper.getRect() != null) {
                top = helper.getRect().top;
            }
        }
        return top;
    }

    Rect getFirstItemRect() {
        int childCount = getChildCount();
        if (childCount == -1 || childCount == 0) {
            return null;
        }
        return pageHelpers.get(0).getRect();
    }

    /**
     * Gives the first page's top minus flingSlop, the edge above the pages, e.g. top 200 and slop
     * 30 give 170. With no pages it gives content height minus bottom padding.
     */
    int getItemBottom() {
        int bottom = 0;
        int childCount = getChildCount();
        if (childCount > 0) {
            int firstTop = getFillChildTop();
            bottom = firstTop - pageController.flingSlop;
        } else {
            bottom = pageRender.getContentHeight() - getPaddingBottom();
        }
        return bottom;
    }

    /**
     * First page's left minus flingSlop, or the left padding with no pages.
     */
    int getItemLeft() {
        int left = 0;
        int childCount = getChildCount();
        if (childCount > 0) {
            int firstLeft = getFillChildLeft();
            left = firstLeft - pageController.flingSlop;
        } else {
            left = getPaddingLeft();
        }
        return left;
    }

    /**
     * Last page's right plus flingSlop, or content width minus right padding with no pages.
     */
    int getItemRight() {
        int right = 0;
        int childCount = getChildCount();
        if (childCount > 0) {
            int firstRight = getFillChildRight();
            right = firstRight + pageController.flingSlop;
        } else {
            right = pageRender.getContentWidth() - getPaddingRight();
        }
        return right;
    }

    /**
     * Gives the last page's bottom plus flingSlop, where a following page would begin. With no
     * pages it gives the top padding.
     */
    int getItemTop() {
        int top = 0;
        int childCount = getChildCount();
        if (childCount > 0) {
            int lastBottom = getFillChildBottom();
            top = lastBottom + pageController.flingSlop;
        } else {
            top = getPaddingTop();
        }
        return top;
    }

    /**
     * Refreshes the cached lastVisiblePosition as a side effect; -1 with no helpers.
     */
    public int getLastVisiablePosition() {
        int count = getChildCount();
        if (count <= 0) {
            return -1;
        }
        lastVisiblePosition = firstPosition + count - 1;
        return lastVisiblePosition;
    }

    public AbsPageHelper getReadingHelper() {
        return readingHelper;
    }

    public int getReadingPosition() {
        return readingPosition;
    }

    public Rect getReadingRect() {
        if (readingHelper == null) {
            return null;
        } else {
            return readingHelper.getRect();
        }
    }

    /**
     * Gives 0 rather than Integer.MIN_VALUE when there is no first helper or rect.
     */
    int getStartLeft() {
        int left = 0;
        if (pageHelpers != null && pageHelpers.size() > 0) {
            AbsPageHelper helper = getHelperAt(0);
            if (helper != null && helper.getRect() != null) {
                left = helper.getRect().left;
            }
        }
        return left;
    }

    /**
     * Right edge of the first helper, or 0 with none.
     */
    int getStartRight() {
        int right = 0;
        if (pageHelpers != null && pageHelpers.size() > 0) {
            AbsPageHelper helper = getHelperAt(0);
            if (helper != null && helper.getRect() != null) {
                right = helper.getRect().right;
            }
        }
        return right;
    }

    /**
     * The reading page is the lowest held page that meets the visible rect and whose top, raised
     * by half of 10 dp, lies above the rect's center. At density 3 that is 15 px, so with a center
     * at 960 a page whose top is 950 qualifies (935 < 960).
     */
    void updateReadingPosition() {
        if (pageHelpers == null || pageHelpers.size() == 0) {
            return;
        }
        int thisReadingPosition = -1;
        int maxCap = pageHelpers.size();
        // the last visible page whose top lies above the view center is the one being read
        for (int i = maxCap - 1; i >= 0; i--) {
            AbsPageHelper curHelper = pageHelpers.get(i);
            if (curHelper == null) {
                continue;
            }
            Rect rect = curHelper.getRect();
            if (isRectOverlapping(pageRender.visibleRect, rect)) {
                if (rect.top - dpToPx(10) / 2 < pageRender.visibleRect.centerY()) {
                    thisReadingPosition = firstPosition + i;
                    readingHelper = curHelper;
                    break;
                }
            }
        }
        if (thisReadingPosition == -1) {
            return;
        }
        // The adapter saves every new reading page. readingPosition and the controller are updated
        // only when a viewport listener is set. onViewPortChanged gets the previous position and
        // onViewPortChangedSmooth gets the new one.
        if (readingPosition != thisReadingPosition) {
            adapter.saveReadPosition(thisReadingPosition);
            // Moving from -1 to 0 also counts as one step, giving a delta of 1.
            if (Math.abs(readingPosition - thisReadingPosition) == 1) {
                readingDelta = thisReadingPosition - readingPosition;
            }
            if (viewPortListener != null) {
                viewPortListener.onViewPortChanged(readingPosition);
                viewPortListener.onViewPortChangedSmooth(thisReadingPosition, drawForward);
                readingPosition = thisReadingPosition;
                pageController.finishScroll();
                pageController.setPageHelper(readingHelper);
                pageController.resumeRendering();
            }
        }
    }

    /**
     * Moving from idle into a touch scroll or fling resets the last scroll coordinates to -1. A
     * programmatic scroll first recycles the controller. Idle recomputes the reading page before
     * listeners run, so onScrollStateChanged already gets the new position. The scroll listener
     * hears only real state changes.
     */
    void setScrollState(int state) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (state == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                    || state == OnScrollListener.SCROLL_STATE_FLING) {
                lastScrollY = -1;
                lastScrollX = -1;
            }
        }
        if (state == OnScrollListener.SCROLL_STATE_PROGRAMMATIC) {
            pageController.recycle();
        }
        if (state == OnScrollListener.SCROLL_STATE_IDLE) {
            updateReadingPosition();
        } else if (state == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                || state == OnScrollListener.SCROLL_STATE_PROGRAMMATIC) {
            if (clickListener != null) {
                clickListener.onScrollStart();
            }
        }
        if (state != scrollState) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(this, state, readingPosition,
                        readingDelta);
            }
            scrollState = state;
        }
    }

    void initPageController() {
        pageController.setVisible(resetFirstPosition);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Rebuilds the renderer from the current screen size and re-reads touch and spacing settings,
     * without touching helpers or the adapter.
     */
    public void onConfigChanged() {
        initView();
    }

    public void clearReadingPosition() {
        readingPosition = -1;
    }

    public boolean isChapterEnd() {
        return pageController.isReady();
    }

    /**
     * Clears each helper's error text and puts helpers in state 800008, 800009 or 800010 into
     * 800021. It then asks the adapter to preload the held range again.
     */
    public void markHelpersForReload() {
        if (pageHelpers == null || pageHelpers.size() == 0) {
            return;
        }
        Iterator<AbsPageHelper> itHelpers = pageHelpers.iterator();
        while (itHelpers.hasNext()) {
            AbsPageHelper helper = itHelpers.next();
            helper.setError("");
            int state = helper.getStateCode();
            if (state == 800010 || state == 800009
                    || state == 800008) {
                helper.setStateCode(800021);
            }
        }
        if (adapter != null) {
            adapter.preloadPages(firstPosition, pageHelpers.size());
        }
    }

    void onPrepareLayout() {
    }

    /**
     * Reloads type-0 helpers, which onDetachedFromWindow recycled, and preloads two neighbours on
     * each side. isAttached is set last, and touches are ignored until it is true.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!DataTypeUtils.isEmpty(pageHelpers)) {
            int maxCap = pageHelpers.size();
            for (int i = 0; i < maxCap; i++) {
                AbsPageHelper helper = pageHelpers.get(i);
                if (helper.getType() == 0) {
                    helper.load(this, pageRender.visibleRect, false);
                }
            }
            int firstVisiblePage;
            int lastVisiblePage;
            if (drawForward) {
                firstVisiblePage = firstPosition;
                lastVisiblePage = firstPosition + pageHelpers.size() - 1;
            } else {
                firstVisiblePage = firstPosition;
                lastVisiblePage = firstPosition + pageHelpers.size() - 1;
            }
            if (drawForward) {
                adapter.preloadPage(drawForward, lastVisiblePage + 1);
                adapter.preloadPage(drawForward, lastVisiblePage + 2);
                adapter.preloadPage(!drawForward, firstVisiblePage - 1);
                adapter.preloadPage(!drawForward, firstVisiblePage - 2);
            } else {
                adapter.preloadPage(!drawForward, lastVisiblePage + 1);
                adapter.preloadPage(!drawForward, lastVisiblePage + 2);
                adapter.preloadPage(drawForward, firstVisiblePage - 1);
                adapter.preloadPage(drawForward, firstVisiblePage - 2);
            }
        }
        isAttached = true;
    }

    /**
     * Recycles type-0 helpers, stops scrolling, cancels loads and removes a pending click.
     * Clearing isAttached makes later touches and clicks do nothing.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!DataTypeUtils.isEmpty(pageHelpers)) {
            int maxCap = pageHelpers.size();
            for (int i = 0; i < maxCap; i++) {
                AbsPageHelper helper = pageHelpers.get(i);
                if (helper.getType() == 0) {
                    helper.recycle();
                }
            }
        }
        if (pageController != null) {
            pageController.stopScroll();
        }
        if (adapter != null) {
            adapter.cancelLoading();
        }
        if (performClick != null) {
            removeCallbacks(performClick);
        }
        isAttached = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping keeps parts of pages outside the visible rect from being painted.
        canvas.clipRect(pageRender.visibleRect);
        // Forward filling paints from first to last and backward filling from last to first, so
        // later-painted helpers cover earlier ones where they overlap.
        if (drawForward) {
            for (int i = 0; i < pageHelpers.size(); i++) {
                AbsPageHelper helper = pageHelpers.get(i);
                pageRender.drawPage(canvas, helper, pressedRect,
                        helper.getContent(), i);
            }
        } else {
            int minIndex = 0;
            for (int i = pageHelpers.size() - 1; i >= minIndex; i--) {
                AbsPageHelper helper = pageHelpers.get(i);
                pageRender.drawPage(canvas, helper, pressedRect,
                        helper.getContent(), i);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Ignores size changes until the adapter has data. Landscape mode in the app configuration
        // gives mode 2, otherwise 1.
        if (adapter != null && !adapter.isDataEmpty()) {
            Vector2Int size = new Vector2Int(w, h);
            int mode = U17AppCfg.getInstance().isLandscapeMode() ? 2 : 1;
            onSizeAvailable(mode, size);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Always returns true, so this view keeps the whole gesture. Touches are ignored while
        // pages are rebuilt or the view is detached, and the controller may take the event
        // outright.
        if (dataChanged || !isAttached) {
            return true;
        }
        boolean dispatched = pageController.handleTouch(ev);
        if (dispatched) {
            return true;
        }
        boolean isScrolling = false;
        final int action = ev.getAction();
        // Obtained on demand and recycled on up or cancel, so each gesture gets fresh velocity
        // data.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        AbsPageHelper pageHelper = null;
        switch (action & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = ev.getPointerId(0);
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                downX = (int) MotionEventCompat.getX(ev, pointerIndex);
                downY = (int) MotionEventCompat.getY(ev, pointerIndex);
                int position = pageController.findPositionAt(downX, downY);
                if (!dataChanged) {
                    // These states swallow the down before touch start and position are recorded
                    // and before the controller's second handleTouch call.
                    if (touchState == 14
                            || touchState == 15
                            || touchState == 16) {
                        return true;
                    }
                    // A down during a scroll that is still running (state 4 or 17) only marks
                    // state 2, which ACTION_UP can turn into a tap. Any other down stops
                    // scrolling, starts a new press and arms the tap timer.
                    if ((touchState != 4 && touchState != 17)
                            || !pageController.isScrolling()) {
                        pageController.stopScroll();
                        touchState = 0;
                        if (position != -1) {
                            if (checkForTap == null) {
                                checkForTap = new CheckForTap();
                            }
                            // position comes from findPositionAt and is used directly as a helper
                            // index.
                            if ((pageHelper = pageHelpers.get(position)) != null) {
                                pressedRect = pageRender.getPressedRect(this, pageHelper, downX,
                                        downY);
                                if (pressedRect != null) {
                                    invalidate(pressedRect);
                                } else {
                                    pressedRect = null;
                                }
                            }
                            postDelayed(checkForTap,
                                    ViewConfiguration.getTapTimeout());
                        }
                    } else {
                        touchState = 2;
                    }
                }
                lastMotionX = touchStartX = downX;
                lastMotionY = touchStartY = downY;
                touchPosition = position;
                // Minus Integer.MAX_VALUE ensures the first move in state 3 never matches the
                // stored value.
                previousX = previousY = -Integer.MAX_VALUE;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                int y = 0;
                int x = 0;
                // If the active pointer is gone, the lookup fails, the exception is printed and x
                // and y stay 0.
                try {
                    y = (int) MotionEventCompat.getY(ev, activePointerIndex);
                    x = (int) MotionEventCompat.getX(ev, activePointerIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (touchState) {
                    case -1:
                    case 0:
                    case 1:
                    case 2: {
                        // States -1 to 2 only test whether the finger has moved past touch slop.
                        checkScrollStart(y - lastMotionY, x - lastMotionX, x, y);
                        break;
                    }
                    case 3: {
                        // previousX holds the last y and previousY the last x (set below), so
                        // repeated events at the same y are skipped. In this block dx is the
                        // vertical delta and dy the horizontal one.
                        if (y != previousX) {
                            float dx = y - lastMotionY;
                            float dy = x - lastMotionX;
                            int result;
                            if (dx == 0 && dy == 0) {
                                result = -1;
                                isScrolling = false;
                            } else {
                                isScrolling = pageController.pageScrolling;
                                // The controller converts the movement, including the total offset
                                // from the touch start, into a result code. Codes 19 and 20 go to
                                // onEdgeReached, and 9 or 10 make the page under the finger the
                                // new touchPosition.
                                result = pageController.computeTransformedDelta(0.0f, dx, 0.0f, dy, x - touchStartX, y - touchStartY);
                            }
                            onEdgeReached(result);
                            if ((result == 10 || result == 9) && getChildCount() > 0) {
                                int paging = pageController.findPositionAt(x, y);
                                if (paging >= 0) {
                                    touchPosition = paging;
                                    invalidate();
                                }
                            }
                            lastMotionY = y;
                            lastMotionX = x;
                            previousX = y;
                            previousY = x;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                int y = 0;
                int x = 0;
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                try {
                    y = (int) MotionEventCompat.getY(ev, activePointerIndex);
                    x = (int) MotionEventCompat.getX(ev, activePointerIndex);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                if (pressedRect != null) {
                    pressedRect = null;
                    invalidate();
                }
                // touchPosition is a helper index; schedulePerformClick adds firstPosition to it.
                final int position = touchPosition;
                pageHelper = getHelperAt(position);
                final AbsPageHelper helper = pageHelper;
                switch (touchState) {
                    // A press that never moved: the scroll state returns to idle and the tap is
                    // scheduled. It returns early only when a double tap hit a zoomed page.
                    case 0:
                    case 1: {
                        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                        if (helper != null) {
                            if (pressedRect != null) {
                                pressedRect = null;
                                invalidate(pageRender.getPressedRect(this, helper, downX, downY));
                            }
                            if (schedulePerformClick(ev, position, helper)) {
                                return true;
                            }
                        }
                        touchState = -1;
                        break;
                    }

                    case 2:
                    case 3: {
                        // Offsets are truncated to whole pixels before the fling test and the tap
                        // test.
                        final float offsetX = (int) (x - touchStartX);
                        final float offsetY = (int) (y - touchStartY);
                        boolean started = handleFling(x, y,
                                (int) offsetX, (int) offsetY);
                        // For example, offsets 3 and 4 give a distance of 5, which is below a slop
                        // of 8.
                        boolean tappedInternal = Math.sqrt(offsetX * offsetX
                                + offsetY * offsetY) < touchSlop;
                        // When no fling or scroll takes over, only a state-2 press that stayed
                        // within slop becomes a tap. A finished scroll just returns to idle.
                        if (!started) {
                            boolean isTap = touchState == 2;
                            if (isTap && tappedInternal) {
                                schedulePerformClick(ev, position, helper);
                            } else {
                                touchState = -1;
                            }
                            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                // No pointer is tracked until the next ACTION_DOWN.
                activePointerId = -1;
                downX = downY = -1;
                break;
            }

            // Drops the gesture entirely: state, tracker, touched page and pointer are cleared and
            // the controller drops its selection.
            case MotionEvent.ACTION_CANCEL: {
                touchState = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                touchPosition = -1;
                activePointerId = -1;
                downX = downY = -1;

                pageController.clearSelection();
                break;
            }

            // A second finger down changes nothing here; the first pointer stays the tracked one.
            case MotionEvent.ACTION_POINTER_DOWN: {
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                onPointerUp(ev);
                break;
            }

            default:
                break;
        }
        // Every event that did not return early reaches the controller again, with the scrolling
        // flag set during a state-3 move.
        pageController.handleTouch(ev, isScrolling);
        return true;
    }

    /**
     * Blocks touches while switching adapters and moves the data-set observer from the old adapter
     * to the new one. The controller then refills from the given position, checks the bottom edge
     * and picks the reading page.
     */
    public void setAdapter(ListModeAdapter listAdapter, int position) {
        dataChanged = true;
        ULog.debug(logTag + " setAdapter", "mDataChanged set true");
        reset();
        if (adapter != null) {
            adapter.unregisterObserver(dataSetObserver);
        }
        adapter = listAdapter;
        if (dataSetObserver != null) {
            adapter.registerObserver(dataSetObserver);
        }
        pageController.reset();
        previousItemCount = itemCount;
        itemCount = adapter.getCount();
        firstPosition = position;
        drawForward = true;
        pageController.setViewSize(pageRender.visibleRect.width(), pageRender.visibleRect.height());
        pageController.fillPages();
        checkBottomBoundary();
        updateReadingPosition();
        invalidate();
        dataChanged = false;
    }

    public void setChapterLoaderListener(ChapterLoaderListener listener) {
        this.chapterLoaderListener = listener;
    }

    public void setComicReadContainerView(ComicReadContainerView containerView) {
        this.comicContainer = containerView;
    }

    public void setIsResetFirstPosition(boolean flag) {
        resetFirstPosition = flag;
    }

    public void setOnClickListener(ListImageView.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnScrollListener(ListImageView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnViewPortListener(OnViewPortListener listener) {
        this.viewPortListener = listener;
    }

    public void setSelection(int position) {
        setSelection(position, 0);
    }

    /**
     * Does nothing unless a helper is already held and the position is within the adapter's range.
     * It clears the helpers, jumps firstPosition to the target and lets the controller lay out
     * with distanceFromTop.
     */
    public void setSelection(int position, int distanceFromTop) {
        if (getHelperAt(0) != null && position >= 0 && position <= adapter.getCount() - 1) {
            reset();
            firstPosition = position;
            if (!drawForward) {
                drawForward = true;
            }
            pageController.setTouchMode(distanceFromTop);
            checkBottomBoundary();
            invalidate();
            updateReadingPosition();
        }
    }

    /**
     * Creates the controller for the given mode and connects it to the parent, which must be a
     * SlidingImageView or the cast throws ClassCastException. Paging restarts at 0 when no page
     * has been read or a reset was requested, otherwise at the reading page. The old controller is
     * stopped only after the new one exists.
     */
    public void setViewMode(int viewMode, ImageTouchProgressUnit progressView) {
        dataChanged = true;
        PageControler oldcontroller = pageController;
        pageController = PageControllerFactory.createController(this, context, viewMode);
        SlidingImageView slidingView = (SlidingImageView) this.getParent();
        pageController.setSlidingView(slidingView);
        progressView.setScreenSize(getScreenSize(context));
        pageController.setProgressUnit(progressView);
        drawForward = true;
        if (readingPosition == -1 || resetFirstPosition) {
            firstPosition = 0;
        } else {
            firstPosition = readingPosition;
        }
        if (oldcontroller != null) {
            oldcontroller.stopScroll();
        }
        if (!DataTypeUtils.isEmpty(pageHelpers)) {
            recycleHelpers();
        }
        if (adapter != null && !adapter.isDataEmpty()) {
            pageController.reset();
            // Helpers were just recycled, so these edges come from padding and content size, e.g.
            // itemTop equals the top padding.
            itemRight = this.getItemRight();
            itemLeft = this.getItemLeft();
            itemTop = this.getItemTop();
            itemBottom = this.getItemBottom();
            initPageController();
            checkBottomBoundary();
            invalidate();
        }
        resetFirstPosition = false;
        dataChanged = false;
    }

    /**
     * The scroll state values that setScrollState works with.
     */
    public interface OnScrollListener {
        public static final int SCROLL_STATE_IDLE = 0x0;
        public static final int SCROLL_STATE_TOUCH_SCROLL = 0x1;
        public static final int SCROLL_STATE_FLING = 0x2;
        public static final int SCROLL_STATE_PROGRAMMATIC = 0x3;

        public void onScrollStateChanged(ListImageView listView, int scrollState,
                                         int readingPosition, int readingDelta);

    }

    /**
     * onProgressAreaClick and onContentClick return true to consume a click, which skips the
     * controller's hitTest; the result of onScrollStart is ignored here.
     */
    public interface OnClickListener {
        void onSingleImageClick(int position, int helperDelta,
                          AbsPageHelper absPageHelper, SingleImageHelper singleImg);

        void onChildImageClick(int position, ChildImageHelper imageHelper);

        boolean onProgressAreaClick();

        boolean onContentClick();

        boolean onScrollStart();

        boolean onItemClick(int startX);
    }

    /**
     * onEdgeReached calls only the previous and next chapter methods and ignores what they return.
     */
    public interface ChapterLoaderListener {
        public boolean loadChapter(int position);

        public boolean loadNextChapter(int painting);

        public boolean loadPreviousChapter(int chapterPosition);

        public boolean reloadChapter(int position);
    }

    public interface ChangeChapterListener {
        void onChapterChange(int position, boolean forwarded);
    }

    /**
     * Runs after the tap timeout. A press still in state 0 becomes 1 if a helper is under it,
     * otherwise 2. A press that has already started scrolling is left alone.
     */
    final class CheckForTap implements Runnable {
        @Override
        public void run() {
            if (touchState == 0) {
                touchState = 1;
                AbsPageHelper helper = getHelperAt(touchPosition);
                if (helper == null) {
                    touchState = 2;
                }
            }
        }
    }

    /**
     * Holds the adapter position, helper and coordinates of one tap, so the delayed click uses the
     * values from tap time.
     */
    private final class PerformClick implements Runnable {
        private int position;
        private AbsPageHelper helper;
        private int x;
        private int y;

        public PerformClick(int position, AbsPageHelper helper, int x, int y) {
            this.position = position;
            this.helper = helper;
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            handleItemClick(position, helper, x, y);
        }
    }

}
