/*
 * Drives a page fling frame by frame. startFling or fling looks up the page helper at a list
 * position, seeds lastX/lastY from its bounds and starts the Scroller. run(), which reposts itself
 * on the animation timeline, then moves that same helper by each frame's change in scroller
 * position. The fields lastX, lastY, currentHelper and pageRect are shared between the start
 * methods and run(), so run() relies on a start method having set currentHelper first. endFling
 * puts the view's touch and scroll state back and removes any queued frame.
 */
package com.melsavio.phone.read.core.render;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.melsavio.phone.read.core.ui.Scroller;
import com.melsavio.utils.ULog;

/**
 * @DESC: 页面飞行相关的runnable
 */
public class PanRunable implements Runnable {

    private static final boolean DEBUG = false;
    private static final String TAG = PanRunable.class.getSimpleName();
    private final Scroller scroller;
    private ListImageView listImageView;

    private static final Interpolator overshootInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float x) {
            return x * x * x * (x - 1.f) * x + 1.f;
        }
    };

    private static final Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();


    /**
     * Scroller coordinate applied on the previous frame; run() offsets the page by the difference
     * from it, so both must start at the value handed to the scroller.
     */
    private int lastX;
    private int lastY;

    private AbsPageHelper currentHelper;

    private Rect pageRect;

    public PanRunable(Context ctx, ListImageView listImageView) {
        scroller = new Scroller(ctx, accelerateDecelerateInterpolator);
        this.listImageView = listImageView;
    }
    /**
     * End a fling.
     */
    private void endFling() {
        ULog.log(TAG + "endFling ()", " now endFling");
        lastX = 0;
        lastY = 0;
        // Reverts the touchState 4 and scroll state 2 set when a fling starts.
        listImageView.touchState = -1;
        listImageView.setScrollState(0);

        // Drops any queued run() frame so the helper is not moved again after the fling ends.
        listImageView.removeCallbacks(this);
        scroller.forceFinished(true);
    }

    public void stop() {
        scroller.forceFinished(true);
        endFling();
    }

    /**
     * Start a fling animation for the page at the given position.
     *
     * @param velocityX       Initial velocity of the fling (X) measured in pixels per
     *                        second.
     * @param velocityY       Initial velocity of the fling (Y) measured in pixels per
     *                        second.
     * @param maxY            The maximum Y that can be reached by the fling.
     * @param currentPosition current position at which this scroller is used.
     */
    void startFling(int velocityX, int velocityY, int maxY, int currentPosition) {
        // Cancels a fling still in flight so the new one starts from the page's current bounds
        // instead of continuing the old motion.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }


        currentHelper = listImageView.getHelperAt(currentPosition);

        pageRect = (currentHelper == null) ? null : currentHelper.getBounds();

        // With no helper or no bounds at the position nothing starts, but currentHelper has still
        // been overwritten.
        if (pageRect != null) {
            lastX = pageRect.left;
            lastY = pageRect.top;
            listImageView.touchState = 4;
            listImageView.setScrollState(2);

            scroller.flingVertical(lastX, lastY, velocityX, velocityY, maxY);
        }
    }

    public void fling(int displayedWidth,
                      int displayedHeight, int velocityX, int velocityY, int currentPosition) {

        currentHelper = listImageView.getHelperAt(currentPosition);
        pageRect = currentHelper == null ? null : currentHelper.getBounds();

        if (pageRect != null) {
            // fling works in negated coordinates: a page whose left edge sits at -30 starts at
            // scroll x 30. Velocities are negated to match, and run() negates the deltas back.
            // Example: displayedWidth 1080 and page width 1500 give an x range of 0..420. A page
            // no wider than the display collapses the range to startX, so it cannot move sideways.
            int startX = Math.round(-pageRect.left);
            int minX, maxX, minY, maxY;

            if (displayedWidth < pageRect.width()) {
                minX = 0;
                maxX = Math.round(pageRect.width() - displayedWidth);
            } else {
                minX = maxX = startX;
            }

            int startY = Math.round(-pageRect.top);
            if (displayedHeight < pageRect.height()) {
                minY = 0;
                maxY = Math.round(pageRect.height() - displayedHeight);
            } else {
                minY = maxY = startY;
            }

            lastX = startX;
            lastY = startY;

            // Skipped only when the start sits on the maximum of both axes, as when the page fits
            // the display in both directions and each range is a single point.
            if (startX != maxX || startY != maxY) {
                listImageView.touchState = 4;
                listImageView.setScrollState(2);

                scroller.fling(lastX, lastY, -velocityX, -velocityY, minX, maxX,
                        minY, maxY);
            }
        }


    }

    /**
     * Compares horizontal travel since the fling began with the view's smallSpacingPx. For
     * example, start 0, current 25 and spacing 20 gives true.
     */
    public boolean isScrollBeyondThreshold() {
        return Math.abs(scroller.getStartX() - scroller.getCurrX()) > listImageView.smallSpacingPx;
    }


    @Override
    public void run() {
        if (scroller.isFinished()) {
            endFling();
        } else if (listImageView != null) {

            // When computeScrollOffset reports no further motion, no new frame is posted and the
            // loop stops here.
            if (scroller.computeScrollOffset()) {
                final int x = scroller.getCurrX();
                final int y = scroller.getCurrY();
                final int totalDx = x - lastX;
                final int totalDy = y - lastY;

                // The page moves opposite to the scroller coordinate, undoing the negation used in
                // fling().
                currentHelper.offset(-totalDx, -totalDy, listImageView);
                listImageView.postInvalidate();
                lastX = x;
                lastY = y;
                //必须在请求绘制的最后添加动画
                ViewCompat.postOnAnimation(listImageView, this);
            }

        }

    }
}
