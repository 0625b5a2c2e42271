// Stand-in for the pull-to-refresh library in.srain.cube.views.ptr (ultra-ptr). The served
// ultra-ptr AAR does not fit: the app calls a renamed copy (PtrUIHandler.a/b/c/d,
// PtrFrameLayout.a(PtrUIHandler), a(boolean), b(boolean)) that no registry serves.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * A layout holding one content view (its child from XML) and a header view above it. Pulling the
 * content down (with resistance) reveals the header; releasing past getOffsetToRefresh() starts a
 * refresh, which keeps the header shown until refreshComplete().
 */
public class PtrFrameLayout extends ViewGroup {
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    private static final int DURATION_TO_CLOSE = 200;
    private static final int DURATION_TO_CLOSE_HEADER = 1000;
    private static final int FRAME_DELAY_MS = 16;

    private byte status = PTR_STATUS_INIT;
    private View headerView;
    private View contentView;
    private PtrHandler ptrHandler;
    private final List<PtrUIHandler> uiHandlers = new ArrayList<PtrUIHandler>();
    private final PtrIndicator indicator = new PtrIndicator();
    private final int touchSlop;
    private final Scroller scroller;
    private int scrollLastY;
    private boolean scrolling;
    private boolean keepHeaderWhenRefresh = true;
    private boolean disableWhenHorizontalMove;
    private boolean autoRefreshPending;

    private float downX;
    private float downY;
    private boolean pulling;
    private boolean preventForHorizontal;
    private boolean hasSentCancelEvent;
    private MotionEvent lastMoveEvent;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int curY = scroller.getCurrY();
            int delta = curY - scrollLastY;
            scrollLastY = curY;
            if (delta != 0) {
                updatePos(Math.max(0, indicator.getCurrentPosY() + delta));
            }
            if (more && !scroller.isFinished()) {
                postDelayed(this, FRAME_DELAY_MS);
            } else {
                scrolling = false;
                onScrollFinish();
            }
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        if (count >= 2 && headerView == null) {
            headerView = getChildAt(0);
            contentView = getChildAt(1);
        } else {
            findContent();
        }
    }

    private void findContent() {
        if (contentView != null && contentView.getParent() == this) {
            return;
        }
        contentView = null;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerView) {
                contentView = getChildAt(i);
                return;
            }
        }
    }

    public void setHeaderView(View header) {
        if (headerView != null && header != null && headerView != header) {
            removeView(headerView);
        }
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        headerView = header;
        if (header.getParent() != this) {
            addView(header);
        }
        findContent();
    }

    public View getContentView() {
        return contentView;
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (handler != null && !uiHandlers.contains(handler)) {
            uiHandlers.add(handler);
        }
    }

    /** Same as addPtrUIHandler. */
    public void a(PtrUIHandler handler) {
        addPtrUIHandler(handler);
    }

    /** Disables the pull while the finger moves mainly sideways (e.g. inside a ViewPager). */
    public void b(boolean disable) {
        disableWhenHorizontalMove = disable;
    }

    public int getOffsetToRefresh() {
        return indicator.getOffsetToRefresh();
    }

    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    public void autoRefresh() {
        a(true);
    }

    /**
     * Opens the header and starts a refresh: at once when atOnce is true, otherwise when the
     * header has finished opening. Does nothing unless idle.
     */
    public void a(boolean atOnce) {
        if (status != PTR_STATUS_INIT) {
            return;
        }
        status = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : uiHandlers) {
            handler.b(this);
        }
        autoRefreshPending = !atOnce;
        scrollHeaderTo(keepHeaderWhenRefresh ? indicator.getHeaderHeight() : 0, DURATION_TO_CLOSE);
        if (atOnce) {
            performRefresh();
        }
    }

    /** Ends the refresh and closes the header. */
    public final void refreshComplete() {
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        status = PTR_STATUS_COMPLETE;
        autoRefreshPending = false;
        for (PtrUIHandler handler : uiHandlers) {
            handler.d(this);
        }
        if (!indicator.isUnderTouch()) {
            if (indicator.isInStartPosition()) {
                abortScroll();
                notifyResetIfNeeded();
            } else {
                scrollHeaderTo(0, DURATION_TO_CLOSE_HEADER);
            }
        }
    }

    private void performRefresh() {
        autoRefreshPending = false;
        status = PTR_STATUS_LOADING;
        for (PtrUIHandler handler : uiHandlers) {
            handler.c(this);
        }
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    private void notifyResetIfNeeded() {
        if ((status == PTR_STATUS_COMPLETE || status == PTR_STATUS_PREPARE) && indicator.isInStartPosition()) {
            status = PTR_STATUS_INIT;
            autoRefreshPending = false;
            for (PtrUIHandler handler : uiHandlers) {
                handler.a(this);
            }
        }
    }

    private void onRelease() {
        if (status == PTR_STATUS_PREPARE) {
            if (indicator.isOverOffsetToRefresh()) {
                scrollHeaderTo(keepHeaderWhenRefresh ? indicator.getHeaderHeight() : 0, DURATION_TO_CLOSE);
                performRefresh();
            } else {
                scrollHeaderTo(0, DURATION_TO_CLOSE);
            }
        } else if (status == PTR_STATUS_LOADING) {
            if (!keepHeaderWhenRefresh) {
                scrollHeaderTo(0, DURATION_TO_CLOSE);
            } else if (indicator.getCurrentPosY() > indicator.getHeaderHeight()) {
                scrollHeaderTo(indicator.getHeaderHeight(), DURATION_TO_CLOSE);
            }
        } else {
            scrollHeaderTo(0, DURATION_TO_CLOSE_HEADER);
        }
    }

    private void onScrollFinish() {
        if (autoRefreshPending && status == PTR_STATUS_PREPARE) {
            performRefresh();
        } else if (status == PTR_STATUS_COMPLETE) {
            notifyResetIfNeeded();
        }
    }

    private void scrollHeaderTo(int to, int duration) {
        abortScroll();
        int distance = to - indicator.getCurrentPosY();
        if (distance == 0) {
            onScrollFinish();
            return;
        }
        scrollLastY = 0;
        scroller.startScroll(0, 0, 0, distance, duration);
        scrolling = true;
        postDelayed(scrollStep, FRAME_DELAY_MS);
    }

    private void abortScroll() {
        if (scrolling) {
            removeCallbacks(scrollStep);
            scroller.forceFinished(true);
            scrolling = false;
        }
    }

    private void movePos(float deltaY) {
        if (deltaY < 0 && indicator.isInStartPosition()) {
            return;
        }
        updatePos(Math.max(0, indicator.getCurrentPosY() + Math.round(deltaY)));
    }

    private void updatePos(int to) {
        int change = to - indicator.getCurrentPosY();
        if (change == 0) {
            return;
        }
        boolean underTouch = indicator.isUnderTouch();
        if (underTouch && !hasSentCancelEvent && indicator.isInStartPosition() && lastMoveEvent != null) {
            sendCancelEvent();
        }
        if (indicator.isInStartPosition() && status == PTR_STATUS_INIT) {
            status = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : uiHandlers) {
                handler.b(this);
            }
        }
        indicator.setCurrentPos(to);
        if (to == 0) {
            notifyResetIfNeeded();
            if (underTouch && lastMoveEvent != null) {
                sendDownEvent();
            }
        }
        if (headerView != null) {
            headerView.offsetTopAndBottom(change);
        }
        if (contentView != null) {
            contentView.offsetTopAndBottom(change);
        }
        invalidate();
        for (PtrUIHandler handler : uiHandlers) {
            handler.onUIPositionChange(this, underTouch, status, indicator);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!isEnabled() || contentView == null || headerView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                hasSentCancelEvent = false;
                preventForHorizontal = false;
                pulling = false;
                lastMoveEvent = null;
                downX = e.getX();
                downY = e.getY();
                indicator.onPressDown(e.getY());
                abortScroll();
                super.dispatchTouchEvent(e);
                return true;

            case MotionEvent.ACTION_MOVE:
                lastMoveEvent = e;
                indicator.onMove(e.getY());
                if (preventForHorizontal) {
                    return super.dispatchTouchEvent(e);
                }
                if (!pulling) {
                    float dx = Math.abs(e.getX() - downX);
                    float dy = Math.abs(e.getY() - downY);
                    if (disableWhenHorizontalMove && dx > touchSlop && dx > dy && indicator.isInStartPosition()) {
                        preventForHorizontal = true;
                        return super.dispatchTouchEvent(e);
                    }
                    if (dy <= touchSlop && indicator.isInStartPosition()) {
                        return super.dispatchTouchEvent(e);
                    }
                    pulling = true;
                }
                float offsetY = indicator.getOffsetY();
                boolean moveDown = offsetY > 0;
                boolean canMoveUp = !indicator.isInStartPosition();
                if (moveDown && ptrHandler != null && !ptrHandler.checkCanDoRefresh(this, contentView, headerView)) {
                    return super.dispatchTouchEvent(e);
                }
                if (moveDown || canMoveUp) {
                    movePos(offsetY);
                    return true;
                }
                return super.dispatchTouchEvent(e);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                indicator.onRelease();
                boolean pulled = pulling;
                pulling = false;
                if (!indicator.isInStartPosition()) {
                    onRelease();
                    if (pulled) {
                        if (!hasSentCancelEvent) {
                            lastMoveEvent = e;
                            sendCancelEvent();
                        }
                        return true;
                    }
                }
                return super.dispatchTouchEvent(e);

            default:
                return super.dispatchTouchEvent(e);
        }
    }

    private void sendCancelEvent() {
        hasSentCancelEvent = true;
        MotionEvent last = lastMoveEvent;
        MotionEvent cancel = MotionEvent.obtain(last.getDownTime(), last.getEventTime(), MotionEvent.ACTION_CANCEL,
                last.getX(), last.getY(), last.getMetaState());
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void sendDownEvent() {
        hasSentCancelEvent = false;
        MotionEvent last = lastMoveEvent;
        MotionEvent down = MotionEvent.obtain(last.getDownTime(), last.getEventTime(), MotionEvent.ACTION_DOWN,
                last.getX(), last.getY(), last.getMetaState());
        super.dispatchTouchEvent(down);
        down.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChildWithMargins(headerView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            indicator.setHeaderHeight(headerView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        if (contentView != null) {
            measureChildWithMargins(contentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = indicator.getCurrentPosY();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        if (headerView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            int left = paddingLeft + lp.leftMargin;
            int top = paddingTop + lp.topMargin + offset - indicator.getHeaderHeight();
            headerView.layout(left, top, left + headerView.getMeasuredWidth(), top + headerView.getMeasuredHeight());
        }
        if (contentView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int left = paddingLeft + lp.leftMargin;
            int top = paddingTop + lp.topMargin + offset;
            contentView.layout(left, top, left + contentView.getMeasuredWidth(), top + contentView.getMeasuredHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        abortScroll();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
