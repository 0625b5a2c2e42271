/*
 * Draws an optional extra drawable centred in a radio button, plus an optional small filled dot
 * over its content. The constructor reads the drawable and its width ratio from the
 * MainRadioButton styleable, and setCustomDrawable can replace both later. drawableStateChanged
 * keeps the drawable's state in step with the button. onDraw sizes and paints the drawable after
 * the normal button drawing, then adds the dot when setCircleState(true) was called.
 */
package com.melsavio.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.melsavio.comic.phone.R;
import com.melsavio.utils.ContextUtil;

public class U17CustomRadioButton extends AppCompatRadioButton {
    private Drawable customDrawable;
    private Context context;

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean showCircle = false;
    public static final float CIRCLE_X_RATIO = 0.65f;
    public static final float CIRCLE_RADIUS_DP = 2.5f;
    public static final float DEFAULT_RATIO = 0.65f;
    /**
     * Width of the drawable as a fraction of the view height; the default 1.0 makes the drawable
     * square.
     */
    private float drawableWidthRatio = 1.0f;

    public U17CustomRadioButton(Context context) {
        this(context, null, 0);
    }

    public U17CustomRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioButtonStyle);
    }

    public U17CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Index 0 of the styleable gives the drawable and index 1 the ratio, which defaults to 1.0
        // when the attribute is absent. Recycling in finally returns the array even if a read
        // throws.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.MainRadioButton, 0, 0);
        try {
            customDrawable = attributes
                    .getDrawable(0);
            drawableWidthRatio = attributes.getFloat(
                    1, 1.0f);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(getResources().getColor(R.color.color_f43530));
            paint.setStyle(Paint.Style.FILL);
        } finally {
            attributes.recycle();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // update drawables state when selected state changed
        Drawable drawableCustom = customDrawable;

        if (null != drawableCustom && drawableCustom.isStateful()) {
            int[] state = getDrawableState();

            // setState returns true only when the drawable's look actually changes, so a redraw is
            // requested just then.
            if (drawableCustom.setState(state)) {
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Drawable drawablesCustom = this.customDrawable;

        if (null != drawablesCustom) {
            Drawable upOrLeft = drawablesCustom;

            // calculate custom drawable's bound
            {
                // Both sides start from the view height, and the compound multiply truncates back
                // to int. Example: a 200x100 view with ratio 0.65 gives width 65 and left
                // (200-65)/2 = 67.5, cast to 67, so the bounds run from 67 to 133 across the full
                // height of 100.
                int width = getHeight();
                int height = getHeight();

                width *= drawableWidthRatio;
                int left = (int) ((getWidth() - width) / 2.0);
                upOrLeft.setBounds(left, 0, getWidth() - left, height);
            }

            final int canvasScrollX = getScrollX();
            final int canvasScrollY = getScrollY();

            if (null != customDrawable) {
                // The canvas is moved by the scroll offset so the drawable stays at the same place
                // in the visible view while the button's content is scrolled. It is then moved
                // back so later drawing is unaffected.
                if (0 != canvasScrollX || 0 != canvasScrollY) {
                    canvas.translate(canvasScrollX, canvasScrollY);
                    upOrLeft.draw(canvas);
                    canvas.translate(-canvasScrollX, -canvasScrollY);
                } else {
                    upOrLeft.draw(canvas);
                }
            }
        }
        if (showCircle) {
            // The dot's centre sits at 65% of the width and 20 dp above the bottom edge, with a
            // radius of 2.5 dp, painted in the color_f43530 resource. Example: a width of 200
            // gives cx 130.
            int cx = (int) (getWidth() * CIRCLE_X_RATIO);
            int cy = getHeight();
            canvas.drawCircle(cx, cy - ContextUtil.dpToPx(context, 20.0f), ContextUtil.dpToPx(context, CIRCLE_RADIUS_DP), paint);
        }
    }

    public void setCircleState(boolean show) {
        showCircle = show;
        invalidate();
    }

    /**
     * @param ratio    1.0~0 ratio of drawable width / view height
     */
    public void setCustomDrawable(Drawable drawable, float ratio) {
        // A null drawable removes it, and onDraw then skips the drawable part.
        this.drawableWidthRatio = ratio;
        this.customDrawable = drawable;
        invalidate();
    }

}
