/*
 * Moves the reading list one page forward or back. startScroll picks the neighbouring position,
 * records the direction and posts this runnable on the view. run() then finds the current page
 * among the laid-out helpers and asks pageController to flip by a distance derived from that
 * page's bounds. currentPosition and direction are captured in startScroll and only read in run(),
 * so run() depends on a preceding startScroll.
 */
package com.melsavio.phone.read.core.render;

import android.graphics.Rect;
import android.view.ViewConfiguration;

public class PositionScroller implements Runnable {
    private static final boolean DEBUG = false;
    private final ListImageView listImageView;
    private static final int SCROLL_NEXT = 1;
    private static final int SCROLL_PREVIOUS = 2;


    private int targetPosition;
    private int currentPosition;
    private int direction;
    private final int fadingEdgeLength;

    private static final String TAG = PositionScroller.class.getSimpleName();

    PositionScroller(ListImageView listImageView) {
        this.listImageView = listImageView;
        fadingEdgeLength = ViewConfiguration.get(
                this.listImageView.getContext()).getScaledFadingEdgeLength();
    }

    void cancel() {
        listImageView.removeCallbacks(this);
    }

    boolean startScroll(boolean startPage) {
        boolean invoked = false;
        currentPosition = listImageView.getReadingPosition();

        // viewTraveDistance is the neighbouring index, not a distance: reading position 5 gives 6
        // when startPage is true and 4 otherwise.
        int viewTraveDistance = currentPosition + (startPage ? 1 : -1);

        // At either end of the adapter (before index 0 or at the item count) nothing is posted and
        // false is returned.
        if (viewTraveDistance == -1 || viewTraveDistance == listImageView.adapter.getItemCount()) {
            return invoked;
        } else if (viewTraveDistance < currentPosition) {
            direction = SCROLL_PREVIOUS;
        } else if (viewTraveDistance > currentPosition) {
            direction = SCROLL_NEXT;
        } else {
            return invoked;
        }

        targetPosition = viewTraveDistance;
        listImageView.post(this);
        invoked = true;
        return invoked;
    }

    @Override
    public void run() {
        listImageView.pageRender.reloadBitmaps();
        int currtDislayPosition;
        int l;
        switch (direction) {
            case SCROLL_NEXT: {
                // Stops when no fill top is known or the current page lies before the first
                // laid-out position; the previous-page branch checks only the fill top.
                if (listImageView.getFillChildTop() == Integer.MIN_VALUE || currentPosition < listImageView.firstPosition) {
                    cancel();
                    return;
                } else {
                    //找到当前首页
                    currtDislayPosition = currentPosition - listImageView.firstPosition;
                    // currentPosition minus firstPosition is the index into pageHelpers; an index
                    // outside the laid-out helpers does nothing without cancelling.
                    if (currtDislayPosition >= 0 && currtDislayPosition < listImageView.pageHelpers.size()) {
                        Rect bounds = listImageView.pageHelpers.get(currtDislayPosition).getBounds();
                        if (bounds == null) {
                            cancel();
                            return;
                        }

                        // Next page flips by the current page's bottom plus 10dp: bottom 1800 with
                        // 10dp at 30px gives 1830.
                        l = bounds.bottom + listImageView.dpToPx(10);
                        // pageController derives the animation duration from the delta and the
                        // view's flingDistance before starting the flip.
                        int duration = listImageView.pageController.computeScrollDelta(0, l, 0, listImageView.flingDistance);
                        listImageView.pageController.startFlip(0, l, duration);
                    }
                }
                break;
            }

            case SCROLL_PREVIOUS: {
                if (listImageView.getFillChildTop() == Integer.MIN_VALUE) {
                    cancel();
                    return;
                } else {
                    //找到当前首页
                    currtDislayPosition = currentPosition - listImageView.firstPosition;
                    if (currtDislayPosition >= 0 && currtDislayPosition < listImageView.pageHelpers.size()) {
                        Rect bounds = listImageView.pageHelpers.get(currtDislayPosition).getBounds();
                        if (bounds == null) {
                            cancel();
                            return;
                        }
                        // Previous page flips by the page top minus 10dp minus the content bottom:
                        // top 0, 30px and content bottom 1800 give -1830, the opposite direction.
                        l = bounds.top - listImageView.dpToPx(10);
                        l -= listImageView.pageRender.getContentBottom();
                        int duration = listImageView.pageController.computeScrollDelta(0, l, 0, listImageView.flingDistance);
                        listImageView.pageController.startFlip(0, l, duration);
                    }
                }
                break;
            }
        }
    }
}
