/*
 * Draws a strip beside items of the VIP list and reserves room for it. Each item's divided item
 * supplies a decoration type. getItemOffsets widens that side by the drawable's intrinsic width,
 * and onDraw paints the drawable into that gap, outside the item's margins.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.NewVipRecyclerViewAdapter;
import com.melsavio.loader.entitys.VipDividedItem;

/**
 * The side strips of RankItemDecoration for the VIP list, whose items come from a
 * NewVipRecyclerViewAdapter: type 1 on the left, type 2 on the right, nothing otherwise.
 */
public class VipItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public VipItemDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.shape_boutique_item_side);
    }

    private int getDecorationType(RecyclerView parent, View child) {
        NewVipRecyclerViewAdapter adapter = (NewVipRecyclerViewAdapter) parent.getAdapter();
        // The layout position goes through the adapter's getRealPosition before the lookup. The
        // adapter must be a NewVipRecyclerViewAdapter or the cast fails. A missing item gives type
        // 0, which draws nothing.
        VipDividedItem item = adapter.getDividedItem(adapter.getRealPosition(parent.getLayoutManager().getPosition(child)));
        return item == null ? 0 : item.getDecorationType();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int index = 0; index < parent.getChildCount(); index++) {
            View child = parent.getChildAt(index);
            int decorationType = getDecorationType(parent, child);
            if (decorationType != 1 && decorationType != 2) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a type 1 child at left 20 with a 4 px left margin and a 10 px wide drawable
            // gets a strip from 6 to 16.
            int left = decorationType == 1 ? child.getLeft() - params.leftMargin - divider.getIntrinsicWidth()
                    : child.getRight() + params.rightMargin;
            divider.setBounds(left, child.getTop() - params.topMargin,
                    left + divider.getIntrinsicWidth(), child.getBottom() + params.bottomMargin);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int decorationType = getDecorationType(parent, view);
        if (decorationType == 1) {
            outRect.left = divider.getIntrinsicWidth();
        } else if (decorationType == 2) {
            outRect.right = divider.getIntrinsicWidth();
        }
    }
}
