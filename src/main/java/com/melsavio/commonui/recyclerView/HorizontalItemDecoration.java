/*
 * Reserves gaps beside the items of a horizontal RecyclerView and paints a drawable into each gap,
 * sized by the drawable's intrinsic width. getItemOffsets makes the room and onDraw fills it. Both
 * ask getRightDrawable which drawable follows an item, so the room and the painting stay in step.
 * The Builder loads drawables from resources and create() passes them in.
 */
package com.melsavio.commonui.recyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Draws a drawable to the right of each item of a horizontal list, chosen by the item's view
 * type. An optional first drawable goes before the first item and an optional last drawable
 * replaces the type drawable after the last item. Each drawable takes its intrinsic width.
 */
public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Keyed by view type; a type with no entry gets no gap. This is the builder's own map, so
     * type() calls made on that builder after create() also reach this decoration.
     */
    private final SparseArray<Drawable> typeDrawables;
    private final Drawable firstDrawable;
    private final Drawable lastDrawable;

    HorizontalItemDecoration(SparseArray<Drawable> typeDrawables, Drawable firstDrawable, Drawable lastDrawable) {
        this.typeDrawables = typeDrawables;
        this.firstDrawable = firstDrawable;
        this.lastDrawable = lastDrawable;
    }

    /**
     * No adapter or NO_POSITION gives null. Otherwise the last position takes lastDrawable when
     * one is set, ahead of the view type. With 5 items and a last drawable, position 4 gets it
     * whatever its type.
     */
    private Drawable getRightDrawable(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || position == RecyclerView.NO_POSITION) {
            return null;
        }
        if (lastDrawable != null && position == adapter.getItemCount() - 1) {
            return lastDrawable;
        }
        return typeDrawables.get(adapter.getItemViewType(position));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position == 0 && firstDrawable != null) {
            // getIntrinsicWidth() is -1 for drawables without a natural size, such as a plain
            // color, so the clamp makes that a zero gap rather than a negative one.
            outRect.left = Math.max(0, firstDrawable.getIntrinsicWidth());
        }
        Drawable right = getRightDrawable(parent, position);
        if (right != null) {
            outRect.right = Math.max(0, right.getIntrinsicWidth());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Each drawable spans the parent's height inside its padding. It is drawn before the
        // children, so it shows in the gaps beside them.
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (position == 0 && firstDrawable != null) {
                // Ends where the first item's left margin begins: child left 40, leftMargin 8 and
                // width 16 give bounds 16..32.
                int right = child.getLeft() - params.leftMargin;
                firstDrawable.setBounds(right - Math.max(0, firstDrawable.getIntrinsicWidth()), top, right, bottom);
                firstDrawable.draw(c);
            }
            Drawable drawable = getRightDrawable(parent, position);
            if (drawable != null) {
                // Starts past the child's right margin: right 300, rightMargin 8 and width 2 give
                // bounds 308..310.
                int left = child.getRight() + params.rightMargin;
                drawable.setBounds(left, top, left + Math.max(0, drawable.getIntrinsicWidth()), bottom);
                drawable.draw(c);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private final SparseArray<Drawable> typeDrawables = new SparseArray<Drawable>();
        private Drawable firstDrawable;
        private Drawable lastDrawable;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Drawable after items of the given view type.
         */
        public Builder type(int viewType, int drawableRes) {
            // SparseArray.put replaces an earlier entry, so the last call for a view type wins.
            typeDrawables.put(viewType, ContextCompat.getDrawable(context, drawableRes));
            return this;
        }

        public Builder first(int drawableRes) {
            firstDrawable = ContextCompat.getDrawable(context, drawableRes);
            return this;
        }

        public Builder last(int drawableRes) {
            lastDrawable = ContextCompat.getDrawable(context, drawableRes);
            return this;
        }

        public Builder divider(int viewType, int drawableRes) {
            return type(viewType, drawableRes);
        }

        public Builder startDrawable(int drawableRes) {
            return first(drawableRes);
        }

        public Builder endDrawable(int drawableRes) {
            return last(drawableRes);
        }

        public HorizontalItemDecoration create() {
            return new HorizontalItemDecoration(typeDrawables, firstDrawable, lastDrawable);
        }

        public HorizontalItemDecoration build() {
            return create();
        }
    }
}
