/*
 * Lays out CenterAlignRadioButton children in a row or column, draws a divider between visible
 * children and keeps at most one checked. The constructor reads the divider drawable and its
 * padding from the tabindicator styleable. measureChildWithMargins reserves room for each divider
 * by overwriting the child's leading margin, and onDraw paints dividers into those gaps:
 * full-width bars in a vertical layout, bars over the middle three fifths of the height otherwise.
 * addView attaches one shared listener to each accepted button, which on a check goes through
 * setChildChecked and then notifies the OnCheckChangeListener.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.melsavio.comic.phone.R;

/**
 * LinearLayout of radio buttons with dividers drawn between the children,
 * keeping a single child checked.
 */
public class IcsLinearLayout extends LinearLayout {
    private Drawable divider;

    private int showDividers;

    private int dividerWidth;

    private int dividerHeight;


    private static final int SHOW_DIVIDER_NONE = 0;
    private static final int SHOW_DIVIDER_BEGINNING = 1;
    private static final int SHOW_DIVIDER_MIDDLE = 1 << 1;

    private int dividerPadding;
    private int checkedIndex = -1;

    private OnCheckChangeListener checkListener;

    public IcsLinearLayout(Context context) {
        this(context, null);
    }

    public IcsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(attrs != null){
            // Index 0 of the styleable is read as the divider drawable and index 2 as an integer
            // padding; the width comes from a dimension resource, not from the drawable.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.tabindicator, 0, 0);
            divider = ta.getDrawable(0);
            if(divider != null){
                dividerWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimin_1);
                dividerHeight = divider.getIntrinsicHeight();
                // Only middle dividers are turned on; no divider is reserved before the first or
                // after the last child.
                showDividers = IcsLinearLayout.SHOW_DIVIDER_MIDDLE;
                dividerPadding = ta.getInt(2, 0);
            }
            ta.recycle();
        }

        // Reacts only to a button turning checked, so the setChecked(false) inside setChildChecked
        // does not loop back. A programmatic setChildChecked also reaches checkListener:
        // setChecked(true) on the new button fires this listener, which re-enters setChildChecked
        // before checkedIndex is updated; the inner call finishes the switch and the outer call
        // only repeats the assignment.
        compoundCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    int index = indexOfChildView(buttonView);
                    setChildChecked(index);
                    if(checkListener != null){
                        checkListener.onChildChecked(buttonView, index);
                    }
                }
            }
        };
    }

    /**
     * Compares by identity and returns the last matching index, or -1 when the view is not a
     * child; setChildChecked ignores -1.
     */
    private int indexOfChildView(View v){
        int lastIndex = -1;
        int count = this.getChildCount();
        for(int i=0; i<count; i++){
            if(v == (CenterAlignRadioButton)getChildAt(i))
                lastIndex = i;
        }
        return lastIndex;
    }

    private CompoundButton.OnCheckedChangeListener compoundCheckListener;
    private void drawHorizontalDividers(Canvas canvas) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE)
                continue;
            if (hasDividerBeforeChild(i)) {
                final LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) child.getLayoutParams();
                // The divider starts at the top of the margin that measureChildWithMargins
                // reserved for it.
                final int position = child.getTop() - lp.topMargin;
                drawHorizontalDivider(canvas, position);
            }
        }

        if (hasDividerBeforeChild(count)) {
            final View child = getChildAt(count - 1);
            final int position;
            if (child == null) {
                position = getHeight() - getPaddingBottom() - dividerHeight;
            } else {
                position = child.getBottom();
            }
            drawHorizontalDivider(canvas, position);
        }
    }

    private void drawHorizontalDivider(Canvas canvas, int top) {
        // Spans the content width, inset on both sides by dividerPadding, and is dividerHeight
        // tall.
        divider.setBounds(getPaddingLeft() + dividerPadding, top,
                getWidth() - getPaddingRight() - dividerPadding,
                top + dividerHeight);
        divider.draw(canvas);
    }

    /**
     * True only for indices 1 to count − 1, when middle dividers are on and some earlier child is
     * not GONE; with children A (GONE) and B, index 1 gets no divider, so none leads the first
     * visible child.
     */
    private boolean hasDividerBeforeChild(int index) {
        if (index == 0 || index == getChildCount() ||
                (showDividers & IcsLinearLayout.SHOW_DIVIDER_MIDDLE) == 0) {
            return false;
        }
        boolean has = false;
        for (int i = index - 1; i >= 0; i--) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                has = true;
                break;
            }
        }
        return has;
    }

    private void drawVerticalDividers(Canvas canvas) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE)
                continue;
            if (hasDividerBeforeChild(i)) {
                final LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) child.getLayoutParams();
                final int position = child.getLeft() - lp.leftMargin;
                drawVerticalDivider(canvas, position);
            }
        }

        if (hasDividerBeforeChild(count)) {
            final View child = getChildAt(count - 1);
            final int position;
            if (child == null) {
                position = getWidth() - getPaddingRight() - dividerWidth;
            } else {
                position = child.getRight();
            }
            drawVerticalDivider(canvas, position);
        }
    }

    private void drawVerticalDivider(Canvas canvas, int left) {
        // Covers the middle three fifths of the height: at 50px tall the divider runs from 10 to
        // 40.
        divider.setBounds(left, getHeight() / 5, left + dividerWidth, getHeight() * 4 / 5);
        divider.draw(canvas);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Children of any other type passed to this overload are dropped without being added.
        if(child instanceof CenterAlignRadioButton){
            super.addView(child, params);
            ((CenterAlignRadioButton) child).setOnCheckedChangeListener(compoundCheckListener);
        }
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        final int index = indexOfChild(child);
        final int orientation = getOrientation();
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
        // Margins are written into the child's own params on every measure, replacing any margin
        // set in XML; in a horizontal layout with a 1px divider, each child after a visible
        // sibling gets leftMargin 1.
        if (hasDividerBeforeChild(index)) {
            if (orientation == VERTICAL) {
                params.topMargin = dividerHeight;
            } else {
                params.leftMargin = dividerWidth;
            }
        }

        final int count = getChildCount();
        if (index == count - 1) {
            if (hasDividerBeforeChild(count)) {
                if (orientation == VERTICAL) {
                    params.bottomMargin = dividerHeight;
                } else {
                    params.rightMargin = dividerWidth;
                }
            }
        }

        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (divider != null) {
            if (getOrientation() == LinearLayout.VERTICAL) {
                drawHorizontalDividers(canvas);
            } else {
                drawVerticalDividers(canvas);
            }
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setChildChecked(int index){
        // Ignores the current index and anything outside 0 to count − 1, including -1 from
        // indexOfChildView.
        if(index != checkedIndex && index < getChildCount() && index >= 0){
            if(checkedIndex >= 0)
                ((CenterAlignRadioButton) getChildAt(checkedIndex)).setChecked(false);
            ((CenterAlignRadioButton) getChildAt(index)).setChecked(true);
            checkedIndex = index;
        }
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        // Passing the current drawable again skips the relayout.
        if (divider == this.divider) {
            return;
        }
        this.divider = divider;
        if (divider != null) {
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        // Drawing stays enabled only while a divider exists, so onDraw runs just when there is
        // something to paint.
        setWillNotDraw(divider == null);
        requestLayout();
    }

    public void setOnCheckedChangeListener(OnCheckChangeListener listener){
        checkListener = listener;
    }

    public interface OnCheckChangeListener{
        void onChildChecked(View v, int index);
    }
}
