/*
 * Draws a press effect for a host view. While a finger is down, it paints a small circle at the
 * touch point with a translucent rounded rectangle over the whole view. On release, it animates
 * the circle growing to half the view's diagonal while it moves to the centre. The host must
 * forward onDraw, onSizeChanged and onTouchEvent; the sizes from onSizeChanged bound the touch
 * area and set the final radius. When the grow animation ends, it calls performClick on the host,
 * with 500 ms as the gap that must be exceeded since the last one. Colour and both alphas live in
 * two Paint objects that the setters update in place.
 */
package com.melsavio.commonui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.melsavio.utils.ContextUtil;

public class MaterialTouchAnimDetector {

    private final static int DEFAULT_COLOR = Color.BLACK;
    /**
     * Alpha values run from 0 to 255. This one is for the rectangle paint, lighter than the
     * circle's.
     */
    private final static int DEFAULT_BACKGROUND_ALPHA = 30;
    private final static int DEFAULT_ALPHA = 50;
    /**
     * Animation length in milliseconds.
     */
    private final static int DEFAULT_DURATION = 200;
    /**
     * The gap in milliseconds that must pass before another performClick can fire from an
     * animation end.
     */
    private static final long DEFAULT_CLICKABLE_DURATION = 500;
    private Context context;
    private Paint paint, paintBg;
    private float mCornerRadius;
    private int alpha,alphaBg, backgroundColor, duration;
    private boolean isShowAnim = false, isTouching = false;
    private float mCircleX, mCircleY;
    private float mRadius, mViewRadius;
    private int mViewWidth, mViewHeight;
    private View mView;
    /**
     * Time of the last performClick fired from an animation end. It is zero at start, so the first
     * end always clicks.
     */
    private long actionTime;

    public MaterialTouchAnimDetector(Context context, View view) {
        this.context = context;
        mView = view;
        backgroundColor = DEFAULT_COLOR;
        duration = DEFAULT_DURATION;
        alpha = DEFAULT_ALPHA;
        alphaBg = DEFAULT_BACKGROUND_ALPHA;
        paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.FILL);

        paintBg = new Paint();
        paintBg.setColor(backgroundColor);
        paintBg.setAlpha(alphaBg);
        paintBg.setStyle(Paint.Style.FILL);
    }


    /**
     * Moves the circle centre and asks the host to redraw, which calls back into onDraw.
     */
    private void drawCircle(float x, float y) {
        mCircleX = x;
        mCircleY = y;
        mView.invalidate();
    }



    /**
     * Kept so that a new ACTION_DOWN can cancel a grow animation that is still running.
     */
    private ObjectAnimator radiusAnimator;
    private ObjectAnimator circleXAnimator;
    private ObjectAnimator circleYAnimator;

    /**
     * ObjectAnimator finds these public setters as "set" plus the property names "mX", "mY" and
     * "radius", so renaming either side breaks the animation.
     */
    public void setMX(float x) {
        mCircleX = x;
    }

    public void setMY(float y) {
        mCircleY = y;
    }

    /**
     * Only this setter invalidates. All three animators run together, so one redraw per frame also
     * shows the moved centre.
     */
    public void setRadius(float radius) {
        mRadius = radius;
        mView.invalidate();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showStartAnim(float startX, float startY) {
        mCircleX = startX;
        mCircleY = startY;
        isShowAnim = true;
        AnimatorSet set = new AnimatorSet();
        // Grows from 10 dp, the size of the touch-down circle, to half the diagonal, so the circle
        // reaches the corners once it is centred.
        radiusAnimator = ObjectAnimator.ofFloat(this, "radius",
                ContextUtil.dpToPx(context, 10f), mViewRadius);
        radiusAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
               // Cleared so later frames stop painting the grown circle.
               isShowAnim = false;
               // Example: a previous click at 10000 ms and this end at 10300 ms give 300, which is
               // not over 500, so no click fires.
               if (mView != null && System.currentTimeMillis() - actionTime > DEFAULT_CLICKABLE_DURATION){
                  mView.performClick();
                   actionTime = System.currentTimeMillis();
               }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        // Integer division: a width of 101 px gives a centre x of 50.
        circleXAnimator = ObjectAnimator.ofFloat(this, "mX", startX,
                mViewWidth / 2);
        circleYAnimator = ObjectAnimator.ofFloat(this, "mY", startY,
                mViewHeight / 2);

        set.playTogether(radiusAnimator, circleXAnimator, circleYAnimator);
        set.setDuration(duration);
        set.start();
    }

    /**
     * Each branch paints the circle first, then covers the whole view with the lighter rounded
     * rectangle.
     */
    public void onDraw(Canvas canvas) {
        if (isTouching) {
            canvas.drawCircle(mCircleX, mCircleY, ContextUtil
                    .dpToPx(context, 10f), paint);
            RectF rect = new RectF();
            rect.left = 0;
            rect.top = 0;
            rect.right = mViewWidth;
            rect.bottom = mViewHeight;

            // The corner radius is 8 dp on both axes.
            canvas.drawRoundRect(rect, ContextUtil.dpToPx(context,
                    8f), ContextUtil.dpToPx(context,
                    8f), paintBg);
        }
        if (isShowAnim) {
            canvas.drawCircle(mCircleX, mCircleY, mRadius, paint);
            RectF rect = new RectF();
            rect.left = 0;
            rect.top = 0;
            rect.right = mViewWidth;
            rect.bottom = mViewHeight;

            canvas.drawRoundRect(rect, ContextUtil.dpToPx(context,
                    8f), ContextUtil.dpToPx(context,
                    8f), paintBg);
        }
    }

    public void onSizeChanged(int w, int h) {
        mViewWidth = w;
        mViewHeight = h;
        // Example: a 300 × 400 view gives sqrt(90000 + 160000) / 2 = 250.
        mViewRadius = (float) (Math.sqrt(w * w + h * h) / 2);
    }

    /**
     * 分发事件
     *
     * @return 事件是否被消费
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // A touch outside the bounds clears both states and consumes the event. The effect
        // vanishes when the finger slides off, and a release out there starts no animation.
        if (x < 0 || x > mViewWidth || y < 0 || y > mViewHeight) {
            isTouching = false;
            isShowAnim = false;
            mView.invalidate();
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any grow animation still running so the new press starts at the touch
                // point.
                if (radiusAnimator != null) {
                    radiusAnimator.cancel();
                }
                if (circleXAnimator != null) {
                    circleXAnimator.cancel();
                }
                if (circleYAnimator != null) {
                    circleYAnimator.cancel();
                }
                isTouching = true;
                drawCircle(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                drawCircle(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                isShowAnim = false;
                mView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // isTouching is still true only if the press never left the view or was cancelled.
                // Only then does release start the grow animation.
                if (isTouching)
                    showStartAnim(x, y);
                isTouching = false;
                break;
        }
        // ACTION_UP is reported as unconsumed. Every other in-bounds action returns true so the
        // host keeps getting the gesture.
        if(event.getAction() == MotionEvent.ACTION_UP){
            return false;
        }
        return true;
    }


    /**
     * 设置特效执行的动画时间
     */
    public void setDuration(int duration) {
        // Zero or negative values are ignored, keeping the previous duration.
        if (duration > 0) {
            this.duration = duration;
        }
    }

    /**
     * 设置Alpha
     */
    public void setAlpha(int alpha) {
        // Values outside 0 to 255 are ignored.
        if (alpha >= 0 && alpha <= 255) {
            this.alpha = alpha;
            paint.setAlpha(alpha);
        }
    }
    public void setAlphaBg(int alpha) {
        if (alpha >= 0 && alpha <= 255) {
            this.alphaBg = alpha;
            paintBg.setAlpha(alpha);
        }
    }
    /**
     * 设置特效的颜色
     */
    public void setColor(int color) {
        // Zero is ignored. Alpha is reapplied after setColor because setColor also replaces the
        // paint's alpha.
        if (color != 0) {
            this.backgroundColor = color;
            paint.setColor(color);
            paint.setAlpha(alpha);
            paintBg.setColor(color);
            paintBg.setAlpha(alphaBg);
        }
    }
}
