/*
 * Arranges the adapter's views in rows from left to right, wrapping a child to the next row when
 * it would pass the right padding, and keeps a selected flag per position. setAdapter and the data
 * set observer both rebuild every child through reloadData, which also resets the selection from
 * each new view's selected state. A tap goes through onTagTapped, which either reports a click or
 * toggles selection by mode and then reports the full selected list. onMeasure and onLayout apply
 * the same row-breaking rule, so the sizes computed in one match the positions placed by the
 * other.
 */
package com.melsavio.commonui.flowtags;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the views of a ListAdapter left to right, wrapping to a new row when a row is full.
 * In mode NONE a tap goes to the OnTagClickListener; in SINGLE and MULTI mode a tap selects or
 * deselects the tag (View.setSelected) and the OnTagSelectListener gets the selected positions; a
 * tag whose view the adapter selects starts selected.
 */
public class FlowTagLayout extends ViewGroup {

    /**
     * Tap modes: NONE reports clicks only, SINGLE keeps at most one tag selected, MULTI toggles
     * each tag on its own.
     */
    public static final int FLOW_TAG_CHECKED_NONE = 0;
    public static final int FLOW_TAG_CHECKED_SINGLE = 1;
    public static final int FLOW_TAG_CHECKED_MULTI = 2;

    private ListAdapter adapter;
    private int tagCheckedMode = FLOW_TAG_CHECKED_NONE;
    /**
     * Selected state per adapter position; cleared and refilled on each reload and changed by taps
     * in onTagTapped.
     */
    private final SparseBooleanArray checkedTags = new SparseBooleanArray();
    private OnTagClickListener onTagClickListener;
    private OnTagSelectListener onTagSelectListener;

    /**
     * Any adapter change or invalidation rebuilds all tag views and resets the selection.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadData();
        }

        @Override
        public void onInvalidated() {
            reloadData();
        }
    };

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowTagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Detaches from the old adapter so its later changes no longer trigger reloads here.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        reloadData();
    }

    public void setTagCheckedMode(int tagCheckedMode) {
        // Existing selections are not cleared; the new mode applies from the next tap.
        this.tagCheckedMode = tagCheckedMode;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        this.onTagSelectListener = listener;
    }

    private void reloadData() {
        removeAllViews();
        checkedTags.clear();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No convertView is passed, so each reload asks the adapter for a new view at every
            // position.
            final View child = adapter.getView(i, null, this);
            addView(child);
            // Selection starts from whatever the adapter's view reports, e.g. a view the adapter
            // marked selected begins checked.
            checkedTags.put(i, child.isSelected());
            // Replaces any click listener the adapter set on the view root.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagTapped(child, position);
                }
            });
        }
    }

    private void onTagTapped(View child, int position) {
        if (tagCheckedMode == FLOW_TAG_CHECKED_NONE) {
            if (onTagClickListener != null) {
                onTagClickListener.onTagClick(this, child, position);
            }
            return;
        }
        // Flips the stored state; an absent entry reads as false, so such a tap selects.
        boolean checked = !checkedTags.get(position);
        // Selecting in SINGLE mode first clears every tag, while deselecting the selected tag
        // leaves none. E.g. with tag 1 selected, tapping 3 leaves only 3; tapping 3 again leaves
        // none.
        if (tagCheckedMode == FLOW_TAG_CHECKED_SINGLE && checked) {
            for (int i = 0; i < getChildCount(); i++) {
                checkedTags.put(i, false);
                getChildAt(i).setSelected(false);
            }
        }
        checkedTags.put(position, checked);
        child.setSelected(checked);
        if (onTagSelectListener != null) {
            // Built in ascending position order over all children, so the listener gets the whole
            // selection, not just the change.
            List<Integer> selected = new ArrayList<Integer>();
            for (int i = 0; i < getChildCount(); i++) {
                if (checkedTags.get(i)) {
                    selected.add(i);
                }
            }
            onTagSelectListener.onItemSelect(this, selected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Room for one row inside the padding; unlimited when the parent gives no width bound.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the full parent spec with no width counted as used,
            // so earlier children in a row do not shrink it.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A row breaks only if it already holds a child, so a child wider than the row sits
            // alone on its own row. E.g. max 300 with widths 120, 120, 100: the first two make a
            // 240 row, 240 + 100 = 340 exceeds 300, so the third starts row two and used width is
            // 240.
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                usedHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // Closes the last row, which the loop never folds in; with no visible children the content
        // size is 0 and only padding counts unless a mode is EXACTLY.
        usedWidth = Math.max(usedWidth, lineWidth);
        usedHeight += lineHeight;

        // EXACTLY takes the given width, AT_MOST caps content plus padding at the given width,
        // UNSPECIFIED uses content plus padding.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(usedWidth + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : usedHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right limit in this view's own coordinates, since children are placed relative to it.
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same break rule as onMeasure, so rows match the measured height when the laid-out
            // width equals the measured one.
            if (left > getPaddingLeft() && left + childWidth > maxRight) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            // Margins surround the measured size, and left then advances by margins plus width.
            child.layout(left + lp.leftMargin, top + lp.topMargin,
                    left + lp.leftMargin + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
            left += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children must carry MarginLayoutParams, which onMeasure and onLayout cast to; views
        // inflated inside this layout get them here.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Converts other params, e.g. when addView gets a child whose params checkLayoutParams
        // rejects.
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
