/*
 * Draws a vertical strip drawable beside items of the rank list and reserves room for it. For each
 * item, the layout position is mapped through the adapter's getRealPosition to a RankDividedItem
 * whose decoration type picks the side: 0 or a missing item means none, 1 means left, 2 means
 * right. getItemOffsets insets the item on that side by the drawable's intrinsic width, and onDraw
 * paints the drawable into exactly that gap, so the two methods must keep the same type rules. The
 * RecyclerView's adapter must be a NewRankRecyclerViewAdapter, or the casts throw
 * ClassCastException.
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
import com.melsavio.comic.phone.adapters.NewRankRecyclerViewAdapter;
import com.melsavio.loader.entitys.RankDividedItem;

public class RankItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One drawable is shared by every item; its intrinsic width sets both the inset and the strip
     * width.
     */
    private Drawable divider = null;

    public RankItemDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.shape_boutique_item_side);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        NewRankRecyclerViewAdapter adapter = (NewRankRecyclerViewAdapter) parent.getAdapter();

        final int indexStart = 0;

        // Only children currently attached to the RecyclerView are decorated, so off-screen items
        // cost nothing.
        int indexEnd = parent.getChildCount();

        for (int index = indexStart; index < indexEnd; index++) {
            View child = parent.getChildAt(index);
            int adapterPosition = parent.getLayoutManager().getPosition(child);
            RankDividedItem mDividedItem = adapter.getDividedItem(adapter.getRealPosition(adapterPosition));
            // Items without divider data get neither a strip nor an inset.
            if (mDividedItem == null) continue;
            int decorationType = mDividedItem.getDecorationType();
            if (decorationType == 0) continue;

            int left, top, right, bottom;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (decorationType == 1) {
                // side strip to the left of the item
                top = child.getTop() - params.topMargin;
                bottom = child.getBottom() + params.bottomMargin;
                // The strip ends where the left margin begins, filling the inset added in
                // getItemOffsets; e.g. child left 40, left margin 4, drawable width 6 gives right
                // 36 and left 30.
                right = child.getLeft() - params.leftMargin;
                left = right - divider.getIntrinsicWidth();
            } else if (decorationType == 2) {
                // side strip to the right of the item
                top = child.getTop() - params.topMargin;
                bottom = child.getBottom() + params.bottomMargin;
                // Mirror of the left case: the strip starts just past the right margin and extends
                // by the drawable's width.
                left = child.getRight() + params.rightMargin;
                right = left + divider.getIntrinsicWidth();
            } else {
                // Any other type gets empty bounds, so the draw below paints nothing.
                bottom = top = right = left = 0;
            }
            // Bounds are reset for every child because the same drawable is reused across the
            // loop.
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int adapterPosition = parent.getLayoutManager().getPosition(view);

        NewRankRecyclerViewAdapter rankRecyclerViewAdapter = (NewRankRecyclerViewAdapter) parent.getAdapter();

        int realPositon = rankRecyclerViewAdapter.getRealPosition(adapterPosition);

        RankDividedItem mDividedItem = rankRecyclerViewAdapter.getDividedItem(realPositon);
        if (mDividedItem != null) {

            // Type 0 adds no inset; types other than 1 and 2 also leave outRect untouched.
            if (mDividedItem.getDecorationType() == 0)
                return;

            int decorationType = mDividedItem.getDecorationType();
            if (decorationType == 1) {
                outRect.left = divider.getIntrinsicWidth();
            } else if (decorationType == 2) {
                outRect.right = divider.getIntrinsicWidth();
            }
        }
    }
}
