/*
 * Runs a two-page pager for the comic reader, paging either vertically or horizontally. Its
 * children are measured to the full inner size and stacked end to end along the current axis, and
 * the view's own scroll offset picks which one shows. onInterceptTouchEvent takes over a gesture
 * once it moves mainly along the axis past the slop and shouldStartDrag agrees, or at once when a
 * touch lands during a settling animation. onTouchEvent then moves the offset with the finger, and
 * on release it picks a page that setCurrentItem animates to through the scroller, which
 * computeScroll drives until completeScroll settles it. currentPage, the last-motion coordinates,
 * the active pointer id and the drag flags are shared by both touch paths.
 */
package com.melsavio.phone.read.core.ui;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melsavio.comic.phone.R;

/**
 * Pages are indexed 0 and 1 only; setCurrentItem clamps any other value into that range and
 * scrollToPage rejects it, and these are the only places that change currentPage.
 */
public class ComicReadContainerView extends FrameLayout {
    private String tag = ComicReadContainerView.class.getSimpleName();

    /**
     * States are recorded in scrollState; onInterceptTouchEvent reads SETTLING so it can catch a
     * page mid-animation.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Decides which axis the children are stacked along and which scroll coordinate, X or Y,
     * tracks paging.
     */
    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    private static final int INVALID_POINTER_ID = -1;
    private static final boolean DEBUG = false;
    private int orientation = ORIENTATION_VERTICAL;
    private int currentPage = 0;

    /**
     * Last position of the active pointer. While dragging, only the coordinate on the paging axis
     * is rebased, and it keeps the fractional part cut from the integer scroll so sub-pixel moves
     * add up.
     */
    private float lastMotionY;
    private float lastMotionX;
    private ComicReadPageView pageView;
    private boolean ready = false;
    /**
     * Holds INVALID_POINTER_ID after up or cancel; move handling then looks up this id's index in
     * each event.
     */
    private int activePointerId;
    /**
     * Down position on the paging axis; on release it is compared with the last position to pick
     * the direction and to measure the drag distance.
     */
    private float initialMotion;
    /**
     * Set once a move passes the slop along the paging axis; from then on onInterceptTouchEvent
     * keeps the rest of the gesture.
     */
    private boolean isDragging;
    /**
     * Set when the cross-axis move passes the slop first; the rest of that gesture is left to the
     * children until the next down.
     */
    private boolean isUnableToDrag;
    private int scrollState = SCROLL_STATE_IDLE;
    private Context context;
    private float touchSlop;
    private VelocityTracker velocityTracker;
    private int minimumFlingVelocity;
    private int maximumFlingVelocity;
    private boolean inMeasure;
    private int widthMeasureSpec;
    private int heightMeasureSpec;
    private GestureDetector gestureDetector;
    /**
     * scrolling is true from the start of a smoothScrollTo or scrollToPage animation until
     * completeScroll runs, which only acts while it is set.
     */
    private Scroller scroller;
    private boolean scrolling;
    private FrameLayout overContainer;
    /**
     * onPageSelected receives the already-clamped page as soon as it is chosen, before any
     * animation toward it ends.
     */
    public interface MyScrollViewListener {
        void onPageSelected(int currentPos);
    }

    private MyScrollViewListener viewListener;

    /**
     * The other two constructors delegate here, so every instance is set up by init(true) and
     * starts in vertical mode.
     */
    public ComicReadContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(true);
    }

    public ComicReadContainerView(Context context) {
        this(context, null);
    }

    public ComicReadContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    /**
     * Stops the scroller and applies its reported position, so the offset lands where the scroller
     * says; it does nothing but clear the flag when no animation is pending.
     */
    private void completeScroll() {
        if (scrolling) {
            scroller.abortAnimation();
            scrolling = false;
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = scroller.getCurrX();
            final int y = scroller.getCurrY();

            if (oldX != x || oldY != y) {
                scrollTo(x, y);
            }
            setScrollState(SCROLL_STATE_IDLE);
        }
        scrolling = false;
    }

    /**
     * When the pointer being tracked lifts, tracking moves to the other one (index 1 if the lifted
     * one was 0, else 0). The paging coordinate is rebased to that pointer so the offset does not
     * jump, and the velocity tracker is cleared so the old finger's speed is not reused.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

            if (orientation == ORIENTATION_HORIZONTAL) {
                lastMotionX = MotionEventCompat.getX(ev, newPointerIndex);
            } else {
                lastMotionY = MotionEventCompat.getY(ev, newPointerIndex);
            }

            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * x and y are signed deltas since the last motion; diff and opposite are their sizes on and
     * across the paging axis; xPx and yPx are the raw touch coordinates. On page 0 a drag starts
     * only when the finger moves toward the next page (negative delta) and the page view is at its
     * end. On page 1 it starts when the overlay container cannot scroll that way itself. Example:
     * vertical, page 0, dy -30 with slop 10 and page view at end gives true. With no page view
     * found, any drag is allowed.
     */
    private boolean shouldStartDrag(float x, float y, float diff, float opposite, float xPx, float yPx) {
        final boolean isScrollHor = (diff > opposite) && (diff > touchSlop);
        if (pageView != null) {
            final boolean valid = currentPage == 0 && pageView.isAtEnd() && x < 0;
            return (valid && orientation == ORIENTATION_HORIZONTAL && isScrollHor)
                    || (currentPage == 0 && y < 0 && orientation == ORIENTATION_VERTICAL && isScrollHor && pageView.isAtEnd())
                    || (currentPage == 1 && isScrollHor && !canOverlayScroll(orientation, (int) x, (int) y, xPx, yPx));
        } else {
            return true;
        }
    }

    /**
     * Hit-tests the overlay container at the raw touch point and asks whether it, or a descendant
     * under the finger, can scroll in the delta's direction.
     */
    private boolean canOverlayScroll(int orientation, int x, int y, float xPx, float yPx) {
        return canScroll(overContainer, true, orientation, x, y, (int) xPx, (int) yPx);
    }

    /**
     * Recycles the tracker and nulls it, so the next onTouchEvent obtains a fresh one.
     */
    private void resetTouch() {
        isDragging = false;
        isUnableToDrag = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * setWillNotDraw(true) skips drawing for this group itself; children still draw and
     * computeScroll is still called.
     */
    private void init(boolean isVertical) {
        setWillNotDraw(true);
        scroller = new Scroller(context);
        orientation = isVertical ? ORIENTATION_VERTICAL : ORIENTATION_HORIZONTAL;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        // Reduces the system paging slop by 20 pixels, so drags start after less movement than the
        // platform default.
        touchSlop -= 20f;
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Rounds the offset to the nearest page and animates there, capping at page 1. Example: height
     * 1000 and scrollY 600 give (600 + 500) / 1000 = 1. It does nothing while an animation is
     * already running.
     */
    private void settlePage() {
        if (!scrolling) {
            int page;
            if (orientation == ORIENTATION_HORIZONTAL) {
                page = (getScrollX() + (getWidth() / 2)) / getWidth();
            } else {
                page = (getScrollY() + (getHeight() / 2)) / getHeight();
            }
            if (page > 1) {
                page = 1;
            }
            scrollToPage(page);
        }
    }

    /**
     * Only records the state; no listener is told about the change.
     */
    private void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;
    }

    /**
     * Starts a scroller animation from the current offset. Callers pass 0 on the cross axis. When
     * neither axis needs to move, it finishes any pending animation instead and returns.
     */
    void smoothScrollTo(int x, int y) {
        int sx = getScrollX();
        int sy = getScrollY();
        int dx = x - sx;
        int dy = y;
        if (dx == 0) {
            dy = y - sy;
            if (dy == 0) {
                completeScroll();
                return;
            }
        }

        // The flag must be set before the animation starts so completeScroll later snaps to the
        // scroller's position and resets the state to idle.
        scrolling = true;
        setScrollState(SCROLL_STATE_SETTLING);

        scroller.startScroll(sx, sy, dx, dy);
        // Invalidating schedules a draw, which calls computeScroll and advances the animation
        // frame by frame.
        invalidate();
    }


    /**
     * Clamps the item to 0 or 1, then either animates there or jumps. Example: currentPage 1 plus
     * one gives 2, which is clamped back to 1, so a drag past the last page springs back.
     */
    void setCurrentItem(int item, boolean smoothScroll, boolean always) {

        if (item < 0) {
            item = 0;
        } else if (item >= 1) {
            item = 1;
        }
        // The page and listener update happen before the animation, so listeners see the target
        // page, not the one currently on screen.
        currentPage = item;
        if (viewListener != null) {
            viewListener.onPageSelected(item);
        }
        final int destX;
        if (smoothScroll) {
            if (orientation == ORIENTATION_HORIZONTAL) {
                destX = getWidth() * item;
                smoothScrollTo(destX, 0);
            } else {
                destX = getHeight() * item;
                smoothScrollTo(0, destX);
            }
        } else {
            // Any running animation is finished first so computeScroll cannot move the offset away
            // from the jump target afterwards.
            completeScroll();
            if (orientation == ORIENTATION_HORIZONTAL) {
                destX = getWidth() * item;
                scrollTo(destX, 0);
            } else {
                destX = getHeight() * item;
                scrollTo(0, destX);
            }
        }
    }


    /**
     * Switches axis while keeping the current page: it ends the animation, clears the touch
     * tracking and moves the offset onto the new axis, for example page 1 at height 1200 becomes
     * scrollY 1200.
     */
    public void setOrientation(boolean vertical) {
        orientation = vertical ? ORIENTATION_VERTICAL : ORIENTATION_HORIZONTAL;
        completeScroll();
        initialMotion = 0;
        lastMotionX = 0;
        lastMotionY = 0;
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        if (orientation == ORIENTATION_HORIZONTAL) {
            scrollTo(currentPage * getWidth(), 0);
        } else {
            scrollTo(0, currentPage * getHeight());
        }
        // Layout must run again so onLayout re-stacks the children along the new axis; until then
        // the offset and the child positions disagree.
        requestLayout();
    }

    /**
     * Returns false and changes nothing for pages outside 0..1; otherwise it records the page,
     * notifies the listener and animates there.
     */
    public boolean scrollToPage(int page) {
        if (page < 0 || page > 1) {
            return false;
        }

        final int dest;
        currentPage = page;
        if (viewListener != null) {
            viewListener.onPageSelected(page);
        }
        if (orientation == ORIENTATION_HORIZONTAL) {
            dest = getWidth() * page;
            // The duration equals the distance in pixels, so 540 px of travel is passed as 540; a
            // page already in place gives 0.
            final int duration = Math.abs(dest - getScrollX());
            scrolling = true;
            scroller.startScroll(getScrollX(), 0, dest - getScrollX(), 0, duration);
        } else {
            dest = getHeight() * page;
            final int duration = Math.abs(dest - getScrollY());
            scrolling = true;
            scroller.startScroll(0, getScrollY(), 0, dest - getScrollY(), duration);
        }

        invalidate();
        return true;
    }

    /**
     * Walks children from topmost to bottommost, keeping only those under the point. It translates
     * the point into each child's coordinates, including the parent's scroll, and recurses.
     * Example: x 50, parent scrollX 100, child left 120 gives child x 30. After the children, v
     * itself is tested, but only when checkV is true.
     */
    protected boolean canScroll(View v, boolean checkV, int parentOrientation, int dx, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight() &&
                        y + scrollY >= child.getTop() && y + scrollY < child.getBottom() &&
                        canScroll(child, true, parentOrientation, dx, dy, x + scrollX - child.getLeft(),
                                y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // The delta is negated: a finger moving down (dy > 0) asks whether the view can scroll
        // back toward its top.
        if (parentOrientation == ORIENTATION_VERTICAL) {
            return checkV && ViewCompat.canScrollVertically(v, -dy);
        } else {
            return checkV && ViewCompat.canScrollHorizontally(v, -dx);
        }
    }

    /**
     * While the scroller reports progress, applies its position and invalidates again for the next
     * frame; once it reports finished, completeScroll clears the animation and sets the state to
     * idle.
     */
    @Override
    public void computeScroll() {
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = scroller.getCurrX();
            final int y = scroller.getCurrY();

            if (oldX != x || oldY != y) {
                scrollTo(x, y);
            }
            invalidate();
            return;
        }
        completeScroll();
    }

    public MyScrollViewListener getViewListener() {
        return viewListener;
    }

    /**
     * Children are found by id after inflation; shouldStartDrag allows every drag when the page
     * view is missing.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pageView = (ComicReadPageView) findViewById(R.id.id_reader_main);
        overContainer = (FrameLayout) findViewById(R.id.id_reader_over_container);

    }

    /**
     * Returns true to take the gesture from the children. Once dragging, every later event is
     * taken without further tests; once marked unable, every later event goes to the children
     * until the next down.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEventCompat.ACTION_MASK;
        // Up and cancel clear the drag flags and are never taken, so children still receive the
        // end of their gesture.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isDragging = false;
            isUnableToDrag = false;
            activePointerId = INVALID_POINTER_ID;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN) {
            if (isDragging) {
                return true;
            }
            if (isUnableToDrag) {
                return false;
            }
        }
        int pointerIndex;
        float dx;
        float dy;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                int pointerId = this.activePointerId;
                // With no tracked pointer, there is no position to compare against, so the move is
                // ignored.
                if (pointerId == INVALID_POINTER_ID && Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
                    break;
                }

                pointerIndex = MotionEventCompat.findPointerIndex(ev, pointerId);
                float x;
                float y;
                try {
                    x = MotionEventCompat.getX(ev, pointerIndex);
                    y = MotionEventCompat.getY(ev, pointerIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                dx = x - lastMotionX;
                dy = y - lastMotionY;

                final float xDiff = Math.abs(dx);
                final float yDiff = Math.abs(dy);

                // horiz is the move along the paging axis and vert the move across it, whatever
                // the orientation.
                final float horiz = orientation == ORIENTATION_HORIZONTAL ? xDiff : yDiff;
                final float vert = orientation == ORIENTATION_HORIZONTAL ? yDiff : xDiff;
                // Example: vertical, slop 10, dy -25 and dx 4 give horiz 25 and vert 4, so the
                // drag starts if shouldStartDrag agrees.
                if (horiz > touchSlop && vert < horiz && shouldStartDrag(dx, dy, horiz, vert, x, y)) {
                    isDragging = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                    if (orientation == ORIENTATION_HORIZONTAL) {
                        lastMotionX = x;
                    } else {
                        lastMotionY = y;
                    }
                } else if (vert > touchSlop) {
                    isUnableToDrag = true;
                }
                break;
            case MotionEvent.ACTION_DOWN: {
                if (orientation == ORIENTATION_HORIZONTAL) {
                    initialMotion = ev.getX();
                    lastMotionX = initialMotion;
                    lastMotionY = ev.getY();
                } else {
                    initialMotion = ev.getY();
                    lastMotionX = ev.getX();
                    lastMotionY = initialMotion;
                }

                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                // A touch during an animation grabs the page at once, so the user can catch it
                // mid-flight.
                if (scrollState == SCROLL_STATE_SETTLING) {
                    isDragging = true;
                    isUnableToDrag = false;
                    setScrollState(SCROLL_STATE_DRAGGING);

                } else {
                    completeScroll();
                    isDragging = false;
                    isUnableToDrag = false;
                }
                break;
            }

            // Moves tracking to the remaining pointer and rebases the paging coordinate to it; an
            // invalid index is logged and the old value kept.
            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
                try {
                    if (orientation == ORIENTATION_HORIZONTAL)
                        lastMotionX = MotionEventCompat.getX(ev, index);
                    else
                        lastMotionY = MotionEventCompat.getY(ev, index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = INVALID_POINTER_ID;
                isDragging = false;
                isUnableToDrag = false;
                break;
            default:
                break;
        }

        return isDragging;
    }

    /**
     * Places the visible children one after another along the axis. Example: vertical with no
     * padding and height 1200 puts child 0 at 0..1200 and child 1 at 1200..2400, so scrollY 1200
     * shows the second child.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int count = getChildCount();
        int pageLeft = getPaddingLeft();
        int pageTop = getPaddingTop();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(pageLeft, pageTop, pageLeft + child.getMeasuredWidth(), pageTop + child.getMeasuredHeight());
                if (orientation == ORIENTATION_HORIZONTAL)
                    pageLeft += child.getMeasuredWidth();
                else
                    pageTop += child.getMeasuredHeight();
            }
        }
    }

    /**
     * Takes the size the parent offers (0 under UNSPECIFIED) and measures each visible child
     * exactly to that size minus padding, so each child fills one page.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        inMeasure = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        this.widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        this.heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(this.widthMeasureSpec, this.heightMeasureSpec);
            }
        }
        inMeasure = false;
    }

    /**
     * Handles gestures this view already owns, plus those no child consumed; it returns true for
     * every event except an edge-flagged down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // A down on a screen edge is refused, so this view receives nothing further of that
        // gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }

        // The tracker is created lazily here and released in resetTouch after up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);


        int activePointerIndex = 0;
        float x = 0;
        float y = 0;

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            // Any running animation is finished first so the drag starts from a settled offset.
            case MotionEvent.ACTION_DOWN:

                completeScroll();
                if (orientation == ORIENTATION_HORIZONTAL) {
                    initialMotion = ev.getX();
                    this.lastMotionX = initialMotion;
                } else {
                    initialMotion = ev.getY();
                    this.lastMotionY = initialMotion;
                }
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                // Reached when the intercept did not start a drag, so only the slop and
                // dominant-axis test applies; shouldStartDrag is not consulted.
                if (!isDragging) {
                    activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    final float ddx;
                    try {
                        x = MotionEventCompat.getX(ev, activePointerIndex);
                        y = MotionEventCompat.getY(ev, activePointerIndex);
                    } catch (Exception e) {

                        e.printStackTrace();
                        if (orientation == ORIENTATION_HORIZONTAL) {
                            ddx = (y - lastMotionX) + getScrollX();
                            final int width = getWidth();
                            x = ddx;
                            lastMotionY = y;
                            final float leftBound = Math.max(0, (currentPage - 1) * width);
                            final float rightBound = Math.min(currentPage + 1, 1) * width;
                            if (x < leftBound) x = leftBound;
                            else if (x > rightBound) x = rightBound;
                            lastMotionY += x - (int) x;
                            scrollTo(getScrollX(), (int) x);
                        } else {
                            ddx = (x - lastMotionX) + getScrollX();
                            final int width = getWidth();
                            x = ddx;
                            lastMotionX = x;
                            final float leftBound = Math.max(0, (currentPage - 1) * width);
                            final float rightBound = Math.min(currentPage + 1, 1) * width;
                            if (x < leftBound) x = leftBound;
                            else if (x > rightBound) x = rightBound;
                            lastMotionX += x - (int) x;
                            scrollTo((int) x, getScrollY());
                        }
                        return true;
                    }
                    final float dx = x - lastMotionX;
                    final float dy = y - lastMotionY;

                    final float xDiff = Math.abs(dx);
                    final float yDiff = Math.abs(dy);

                    if (orientation == ORIENTATION_HORIZONTAL) {
                        if (xDiff > touchSlop && xDiff > yDiff) {
                            isDragging = true;
                            if (orientation == ORIENTATION_HORIZONTAL) {
                                lastMotionX = x;
                            } else {
                                lastMotionY = y;
                            }
                            setScrollState(SCROLL_STATE_DRAGGING);
                        }
                    } else {
                        if (yDiff > touchSlop && yDiff > xDiff) {
                            isDragging = true;
                            if (orientation == ORIENTATION_HORIZONTAL) {
                                lastMotionX = x;
                            } else {
                                lastMotionY = y;
                            }
                            setScrollState(SCROLL_STATE_DRAGGING);
                        }
                    }

                }
                // Moves the offset by the finger's travel since the last event, clamped to one
                // page length. Example: vertical, page 0, scrollY 100, lastMotionY 500 and y 460
                // give 40 + 100 = 140.
                if (isDragging) {
                    activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    x = MotionEventCompat.getX(ev, activePointerIndex);
                    y = MotionEventCompat.getY(ev, activePointerIndex);
                    final float ddx;
                    if (orientation == ORIENTATION_HORIZONTAL) {
                        ddx = (lastMotionX - x) + getScrollX();
                        final int width = getWidth();
                        lastMotionX = x;
                        x = ddx;
                        // For pages 0 and 1 the bounds always work out to 0 and one page length,
                        // so the offset never leaves the two pages.
                        final float leftBound = Math.max(0, (currentPage - 1) * width);
                        final float rightBound = Math.min(currentPage + 1, 1) * width;
                        if (x < leftBound) x = leftBound;
                        else if (x > rightBound) x = rightBound;
                        lastMotionX += x - (int) x;
                        scrollTo((int) x, getScrollY());
                    } else {
                        final float ddy = (lastMotionY - y) + getScrollY();
                        final int height = getHeight();
                        x = ddy;
                        lastMotionY = y;
                        final float leftBound = Math.max(0, (currentPage - 1) * height);
                        final float rightBound = Math.min(currentPage + 1, 1) * height;
                        if (x < leftBound) x = leftBound;
                        else if (x > rightBound) x = rightBound;
                        lastMotionY += x - (int) x;
                        scrollTo(getScrollX(), (int) x);

                    }
                }
                break;
            // Only a drag that was in progress picks a page; a tap or an unclaimed release leaves
            // the page unchanged.
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    final VelocityTracker vt = velocityTracker;
                    vt.computeCurrentVelocity(1000, maximumFlingVelocity);
                    int initialVelocity = 0;
                    int size = 0;
                    if (orientation == ORIENTATION_HORIZONTAL) {
                        initialVelocity = (int) VelocityTrackerCompat.getXVelocity(vt, activePointerId);
                        y = lastMotionX;
                        size = getWidth();
                    } else {
                        initialVelocity = (int) VelocityTrackerCompat.getYVelocity(vt, activePointerId);
                        y = lastMotionY;
                        size = getHeight();
                    }
                    final int y1 = size;
                    // A fast enough fling, or a drag of at least a third of a page, changes page.
                    // Example: height 1200, initial 900 and last 450 move 450, which is at least
                    // 400; the finger ended lower than it began, so the next page is chosen.
                    if (Math.abs(initialVelocity) > minimumFlingVelocity || Math.abs(initialMotion - y) >= (y1 / 3)) {
                        if (y > initialMotion) {
                            setCurrentItem(currentPage - 1, true, true);
                        } else {
                            setCurrentItem(currentPage + 1, true, true);
                        }
                    } else {
                        // Too short and too slow, so the view animates back to the current page.
                        setCurrentItem(currentPage, true, true);
                    }
                    activePointerId = INVALID_POINTER_ID;
                    resetTouch();
                }

                break;

            // The finger that just went down becomes the tracked one and the paging coordinate is
            // rebased to it, so the offset does not jump.
            case MotionEventCompat.ACTION_POINTER_DOWN:
                final int indexp = MotionEventCompat.getActionIndex(ev);
                try {
                    if (orientation == ORIENTATION_HORIZONTAL)
                        this.lastMotionX = MotionEventCompat.getX(ev, indexp);
                    else
                        this.lastMotionY = MotionEventCompat.getY(ev, indexp);
                } catch (IllegalArgumentException e) {

                    e.printStackTrace();
                }

                activePointerId = MotionEventCompat.getPointerId(ev, indexp);
                break;

            // Same handover as in the intercept path; the lookup failure is only logged.
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                int index2 = MotionEventCompat.findPointerIndex(ev, activePointerId);
                try {
                    if (orientation == ORIENTATION_HORIZONTAL)
                        lastMotionX = MotionEventCompat.getX(ev, index2);
                    else
                        lastMotionY = MotionEventCompat.getY(ev, index2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // A cancelled drag returns to the current page and releases the tracker.
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    setCurrentItem(currentPage, true, true);
                    activePointerId = INVALID_POINTER_ID;
                    resetTouch();
                }
                break;
        }
        return true;

    }


    /**
     * Replaces any earlier listener; passing null stops page notifications.
     */
    public void setViewListener(MyScrollViewListener viewListener) {
        this.viewListener = viewListener;
    }


}
