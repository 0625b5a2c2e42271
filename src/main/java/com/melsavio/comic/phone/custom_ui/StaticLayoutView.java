/*
 * View that draws a prebuilt text Layout at its origin and measures itself to that Layout's width
 * and height, ignoring the parent's measure specs. Without a layout it falls back to default View
 * measuring and draws nothing. setLayout compares the new size with the cached one and requests a
 * layout pass only when it differs.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;

public class StaticLayoutView extends View {
    private int cachedHeight;
    private int cachedWidth;

    //布局对象
    private Layout layout = null;

    public StaticLayoutView(Context context) {
        super(context);
    }

    public StaticLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticLayoutView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,attrs,defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Saving and restoring keeps any canvas state the Layout changes from leaking into later
        // drawing.
        canvas.save();
        if (layout != null) {
            // A null highlight path and paint with a zero cursor offset draw only the text.
            layout.draw(canvas,null,null,0);
        }
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (layout != null) {
            int width = layout.getWidth();
            int height = layout.getHeight();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The layout must not be null, since its size is read at once. The cache starts at 0 by 0, so
     * the first layout triggers requestLayout unless it is itself 0 by 0.
     */
    public void setLayout(Layout layout) {
        this.layout = layout;
        if (this.layout.getWidth() != cachedWidth
                || this.layout.getHeight() != cachedHeight) {
            cachedWidth = this.layout.getWidth();
            cachedHeight = this.layout.getHeight();
            this.requestLayout();
        }

    }
}
