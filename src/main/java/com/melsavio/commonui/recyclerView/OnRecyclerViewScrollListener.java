/*
 * Records the last visible adapter position on every scroll and tells an OnBottomListener when
 * scrolling stops with that position at the end of the data. It also reports each change of
 * vertical scroll direction to an OnSlideDirectionChangeListener. The constructor's layout manager
 * type decides which cast reads the position, so it must match the manager actually attached.
 * onScrolled stores the position and onScrollStateChanged reads it.
 */
package com.melsavio.commonui.recyclerView;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Scroll listener that reports reaching the last item (when the list comes to rest there) and
 * changes of the scroll direction.
 */
public class OnRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    public static final int SLIDE_DIRECTION_NONE = 0;
    public static final int SLIDE_DIRECTION_UP = 1;
    public static final int SLIDE_DIRECTION_DOWN = 2;

    public enum LAYOUT_MANAGER_TYPE {
        LINEAR, GRID, STAGGERED_GRID
    }

    private LAYOUT_MANAGER_TYPE layoutManagerType;
    /**
     * Stays 0 until onScrolled first runs. So with a single item, a change to the idle state
     * already counts as the bottom.
     */
    private int lastVisibleItemPosition;
    private int slideDirection = SLIDE_DIRECTION_NONE;
    private OnBottomListener onBottomListener;
    private OnSlideDirectionChangeListener onSlideDirectionChangeListener;

    public OnRecyclerViewScrollListener(LAYOUT_MANAGER_TYPE layoutManagerType) {
        this.layoutManagerType = layoutManagerType;
    }

    public void setOnBottomListener(OnBottomListener onBottomListener) {
        this.onBottomListener = onBottomListener;
    }

    public void setOnSlideDirectionChangeListener(OnSlideDirectionChangeListener listener) {
        this.onSlideDirectionChangeListener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        switch (layoutManagerType) {
            case GRID:
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) layoutManager;
                // A staggered grid reports one last position per span, and the largest is the true
                // end: spans {17, 19} give 19.
                int[] positions = staggered.findLastVisibleItemPositions(null);
                int max = positions.length > 0 ? positions[0] : 0;
                for (int p : positions) {
                    max = Math.max(max, p);
                }
                lastVisibleItemPosition = max;
                break;
            case LINEAR:
            default:
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
        }
        // Only vertical movement counts: dy > 0 maps to UP and dy < 0 to DOWN. dy == 0, as in a
        // horizontal scroll, keeps the current direction, so no change is reported.
        int direction = dy > 0 ? SLIDE_DIRECTION_UP : (dy < 0 ? SLIDE_DIRECTION_DOWN : slideDirection);
        if (direction != slideDirection) {
            slideDirection = direction;
            if (onSlideDirectionChangeListener != null) {
                onSlideDirectionChangeListener.onSlideDirectionChange(direction);
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        // Fires each time scrolling settles at the end, for example with 20 items and last visible
        // position 19. An empty list never fires.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && itemCount > 0
                && lastVisibleItemPosition >= itemCount - 1 && onBottomListener != null) {
            onBottomListener.onBottom();
        }
    }
}
