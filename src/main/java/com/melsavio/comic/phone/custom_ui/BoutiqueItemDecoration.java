/*
 * Draws a side strip beside RecyclerView items and reserves room for it, based on each item's
 * decoration type from NewBoutiqueRecyclerViewAdapter. Both callbacks map a child's layout
 * position to a data position through the adapter, fetch the BoutiqueDividedItem, and skip the
 * child when the item is null or its type is 0. Type 1 puts the strip on the left of the item and
 * type 2 on the right. The drawable's intrinsic width is used both for the reserved offset and for
 * the drawn strip.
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
import com.melsavio.comic.phone.adapters.NewBoutiqueRecyclerViewAdapter;
import com.melsavio.loader.entitys.BoutiqueDividedItem;

public class BoutiqueItemDecoration extends RecyclerView.ItemDecoration{

    private Drawable divider;

    public BoutiqueItemDecoration(Context context){
        divider = ContextCompat.getDrawable(context, R.drawable.shape_boutique_item_side);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Casts the adapter, so this decoration works only on lists backed by
        // NewBoutiqueRecyclerViewAdapter.
        NewBoutiqueRecyclerViewAdapter adapter = (NewBoutiqueRecyclerViewAdapter) parent.getAdapter();
        final int childCount =  parent.getChildCount();
        for (int i = 0; i<childCount;i++){
            final View child = parent.getChildAt(i);
            int index = adapter.getDataPosition(parent.getLayoutManager().getPosition(child));
            BoutiqueDividedItem item = adapter.getDividedItem(index);
            if (null == item){
                continue;
            }
            int type = item.getDecorationType();

            if ( 0 == type ){
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left, right, top, bottom;

            // The strip covers the child's height including its margins and ends at its left
            // margin edge, inside the space that getItemOffsets reserved.
            if ( 1 == type ){
                top = child.getTop() - params.topMargin;
                bottom = child.getBottom() + params.bottomMargin;

                right = child.getLeft() - params.leftMargin;
                left = right - divider.getIntrinsicWidth();

            }else if ( 2 == type ){
                top = child.getTop() - params.topMargin;
                bottom = child.getBottom() + params.bottomMargin;

                left = child.getRight() + params.rightMargin;
                right = left + divider.getIntrinsicWidth();
            }else {
                // Any other type gets empty bounds, so nothing visible is drawn.
                right = 0;
                top = 0;
                left = 0;
                bottom = 0;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        NewBoutiqueRecyclerViewAdapter adapter = (NewBoutiqueRecyclerViewAdapter) parent.getAdapter();

        int position = parent.getLayoutManager().getPosition(view);

        BoutiqueDividedItem item = adapter.getDividedItem(adapter.getDataPosition(position));

        if ( null == item ){
            return;
        }

        int type = item.getDecorationType();
        if ( 0 == type ){
            return ;
        }

        // Other nonzero types reserve no space.
        if ( 1 == type ){
            outRect.left = divider.getIntrinsicWidth();
        }else if ( 2 == type ){
            outRect.right = divider.getIntrinsicWidth();
        }
    }
}
