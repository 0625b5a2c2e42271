/*
 * A radio button that draws an extra drawable, set through setCustomDrawable, on top of its normal
 * drawing. The drawable is centered horizontally and placed vertically according to the button's
 * gravity. drawableStateChanged keeps the drawable's state in step with the button's own state.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 自定义按钮（图标水平居中）
 */
public class CenterAlignRadioButton extends AppCompatRadioButton {

    /**
     * Null until setCustomDrawable is called; while it is null, onDraw draws nothing extra.
     */
    private Drawable drawable;

    public CenterAlignRadioButton(Context context) {
        super(context);
    }

    public CenterAlignRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterAlignRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] myDrawableState = getDrawableState();
        // Only stateful drawables, such as state lists, take the button's state; invalidate then
        // repaints with the new state.
        if (drawable != null && drawable.isStateful()) {
            drawable.setState(myDrawableState);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            // 垂直方向进行偏移
            int sy = 0, sh = drawable.getIntrinsicHeight();
            // Vertical offset: a 48px-high button with a 24px drawable gives sy = 12 when centered
            // and 24 at the bottom; top or any other gravity keeps 0.
            switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL:
                    sy = (getHeight() - sh) / 2;
                    break;
                case Gravity.BOTTOM:
                    sy = getHeight() - sh;
                    break;
                case Gravity.TOP:
                default:
                    break;
            }
            // 水平居中
            int sw = drawable.getIntrinsicWidth();
            // Horizontal centering ignores gravity: a 100px-wide button with a 24px drawable gives
            // sx = 38.
            int sx = (getWidth() - sw) / 2;

            drawable.setBounds(sx, sy, sx + sw, sy + sh);
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }

    public void setCustomDrawable(int drawableId) {
        // The new drawable gets the button's state only at the next state change and is drawn at
        // the next redraw.
        drawable = getResources().getDrawable(drawableId);
    }
}
