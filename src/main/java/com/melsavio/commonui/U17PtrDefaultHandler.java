/*
 * Decides whether a pull-to-refresh frame may start a pull: refresh is allowed only when the
 * content view cannot scroll further up. Subclasses supply the remaining PtrHandler callbacks,
 * while the static helpers let other handlers reuse the same test. The three static variants all
 * return the same result and ignore frame and header.
 */
package com.melsavio.commonui;

import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class U17PtrDefaultHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return U17PtrDefaultHandler.isNotScrollable(frame, content, header);
    }

    public static boolean canChildScrollUp(View view) {
        // Before Ice Cream Sandwich, the scroll position is worked out by hand. Example: a list
        // showing position 0 whose first child top is 10, with a padding top of 10, is at the top,
        // so this returns false and refresh is allowed; a child top of 4 means the list is
        // scrolled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            }
            else if(view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if(layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    // A list with no children counts as unable to scroll up.
                    if(layoutManager.getChildCount() > 0) {
                        return linearLayoutManager.findFirstVisibleItemPosition() > 0 || linearLayoutManager.getChildAt(0).getTop() < recyclerView.getPaddingTop();
                    }
                    return false;
                }
                else {
                    return view.getScrollY() > 0;
                }
            }
             else {
                return view.getScrollY() > 0;
            }
        } else {
            // A negative direction asks whether the view can still scroll up towards its start.
            return view.canScrollVertically(-1);
        }
    }

    /**
     * this is default judgement for can in refresh mode
     */
    public static boolean isNotScrollable(PtrFrameLayout frame, View content, View header) {
        return !canChildScrollUp(content);
    }

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return isNotScrollable(frame, content, header);
    }

    public static boolean canPullDown(PtrFrameLayout frame, View content, View header) {
        return isNotScrollable(frame, content, header);
    }

}
