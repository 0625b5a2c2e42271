/*
 * Reserves gaps above and below the items of a vertical RecyclerView and paints a drawable into
 * each, sized by the drawable's intrinsic height. getItemOffsets makes the room and onDraw fills
 * it. Both go through getBottomDrawable to pick the drawable under an item, so the reserved height
 * and the painted one match. The Builder resolves drawable resources and create() hands the result
 * over.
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
 * Draws a drawable below each item of a vertical list, chosen by the item's view type. An optional
 * first drawable goes above the first item and an optional last drawable replaces the type
 * drawable below the last item. Each drawable takes its intrinsic height.
 */
public class VerticalItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A view type with no entry gets no gap and nothing drawn. The map is shared with the builder
     * that made this decoration, so that builder's later type() calls show up here too.
     */
    private final SparseArray<Drawable> typeDrawables;
    private final Drawable firstDrawable;
    private final Drawable lastDrawable;

    VerticalItemDecoration(SparseArray<Drawable> typeDrawables, Drawable firstDrawable, Drawable lastDrawable) {
        this.typeDrawables = typeDrawables;
        this.firstDrawable = firstDrawable;
        this.lastDrawable = lastDrawable;
    }

    /**
     * Null without an adapter or for NO_POSITION. Otherwise the last adapter position prefers
     * lastDrawable over its type's entry: with 3 items, position 2 takes lastDrawable when one is
     * set and its type's drawable when not.
     */
    private Drawable getBottomDrawable(RecyclerView parent, int position) {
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
        // Unbound or removed views report NO_POSITION and get no offsets from this decoration.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position == 0 && firstDrawable != null) {
            // getIntrinsicHeight() returns -1 for drawables with no natural size, such as a plain
            // color; the clamp turns that into a zero gap.
            outRect.top = Math.max(0, firstDrawable.getIntrinsicHeight());
        }
        Drawable bottom = getBottomDrawable(parent, position);
        if (bottom != null) {
            outRect.bottom = Math.max(0, bottom.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Drawables run across the parent's width between its paddings. They are drawn before the
        // children, so they show through the gaps.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (position == 0 && firstDrawable != null) {
                // Ends at the first item's top margin: top 50, topMargin 4 and height 10 give
                // bounds 36..46.
                int bottom = child.getTop() - params.topMargin;
                firstDrawable.setBounds(left, bottom - Math.max(0, firstDrawable.getIntrinsicHeight()), right, bottom);
                firstDrawable.draw(c);
            }
            Drawable drawable = getBottomDrawable(parent, position);
            if (drawable != null) {
                // Starts below the child's bottom margin: bottom 200, bottomMargin 6 and height 1
                // give 206..207.
                int top = child.getBottom() + params.bottomMargin;
                drawable.setBounds(left, top, right, top + Math.max(0, drawable.getIntrinsicHeight()));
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
         * Drawable below items of the given view type.
         */
        public Builder type(int viewType, int drawableRes) {
            // A repeated view type replaces its earlier drawable, so the last call wins.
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

        /**
         * divider, typeDrawable, setTypeDrawable, addType, add and setDrawable all forward to
         * type; lastDrawable forwards to last, and build to create.
         */
        public Builder divider(int viewType, int drawableRes) {
            return type(viewType, drawableRes);
        }

        public Builder typeDrawable(int viewType, int drawableRes) {
            return type(viewType, drawableRes);
        }

        public Builder setTypeDrawable(int viewType, int drawableRes) {
            return type(viewType, drawableRes);
        }

        public Builder addType(int viewType, int drawableRes) {
            return type(viewType, drawableRes);
        }

        public Builder add(int viewType, int drawableRes) {
            return type(viewType, drawableRes);
        }

        public Builder setDrawable(int viewType, int drawableRes) {
            return type(viewType, drawableRes);
        }

        public Builder lastDrawable(int drawableRes) {
            return last(drawableRes);
        }

        public VerticalItemDecoration create() {
            return new VerticalItemDecoration(typeDrawables, firstDrawable, lastDrawable);
        }

        public VerticalItemDecoration build() {
            return create();
        }
    }
}
