/*
 * Lets the user place and drag one child view, the shell, inside this frame while keeping it fully
 * within the frame's bounds. An OnBuildShellListener builds the shell when the layout is attached
 * to a window, so the listener must be set before attachment. In MODE_ATTACHED the shell is added
 * right away and the prompt text stays hidden. In any other mode the shell waits for the first
 * touch-down, appears at the touch point and replaces the prompt, which MODE_VISIBLE shows until
 * then. Later drags move it by changing its left and top margins.
 */
package com.melsavio.phone.read.core.danmu;

import android.content.Context;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;

/**
 * Desc:可拖动的View的容器
 *
 */
public class DraggableViewLayout extends FrameLayout {

    private static final String TAG = "DraggableViewLayout";
    private static final int DRAG_THRESHOLD = 10;
    private View shellView;
    private float touchOffsetX = 0;
    private float touchOffsetY = 0;
    private Context context;
    private OnBuildShellListener buildListener;
    private TextView promptView;
    /**
     * Values for mode; the constructor that takes a mode expects one of these.
     */
    public static final int MODE_VISIBLE = 100000;
    public static final int MODE_ATTACHED = 100001;
    private int mode;
    private boolean shellAdded;

    public DraggableViewLayout(Context context, int mode) {
        super(context);
        // mode must be stored before initPrompt, which reads it to decide whether the prompt
        // shows.
        this.mode = mode;
        this.context = context;
        initPrompt();
    }

    public DraggableViewLayout(Context context, AttributeSet attrs) {
        // From XML, mode stays 0, which matches neither constant: the prompt is hidden and the
        // shell is added on the first touch.
        super(context, attrs);
        this.context = context;
        initPrompt();
    }

    /**
     * 弹幕提示信息
     */
    private void initPrompt() {
        promptView = new TextView(context);
        promptView.setText(R.string.tucao_prompt_txt);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        promptView.setLayoutParams(params);
        addView(promptView);
        if (mode == MODE_VISIBLE) {
            promptView.setVisibility(View.VISIBLE);
        } else {
            promptView.setVisibility(View.GONE);
        }
    }

    private void moveView(View view, float x, float y) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                // Clamps the target so the view stays inside the layout. With a layout 1080 wide
                // and a view 200 wide, x = 950 gives a right edge of 1150, so x becomes 950 - 70 =
                // 880; a negative x becomes 0. y is handled the same way with heights.
                RectF layoutBounds = new RectF(0, 0, getWidth(), getHeight());
                float newRight = x + view.getWidth();
                if (x < layoutBounds.left) {
                    x += layoutBounds.left - x;
                } else if (newRight > layoutBounds.right) {
                    x += layoutBounds.right - newRight;
                }
                float newBottom = y + view.getHeight();
                if (y < layoutBounds.top) {
                    y += layoutBounds.top - y;
                } else if (newBottom > layoutBounds.bottom) {
                    y += layoutBounds.bottom - newBottom;
                }
                // Only width and height carry over from the old params; the margins set the new
                // position, and the int cast drops fractions of a pixel.
                LayoutParams lp = new FrameLayout.LayoutParams(params);
                lp.leftMargin = (int) x;
                lp.topMargin = (int) y;
                view.setLayoutParams(lp);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (buildListener != null) {
            // A new shell is built on each attach; only MODE_ATTACHED adds it now.
            shellView = buildListener.buildShell();
            if (mode == MODE_ATTACHED) {
                addView(shellView);
                shellAdded = true;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These overrides only log; layout work stays with FrameLayout.
        Log.d(TAG, "onLayout");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d(TAG, "onMeasure");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "ACTION_DOWN: x=" + x + " y = " + y);
                // The first touch-down places the shell at the touch point, adds it and removes
                // the prompt. Returning false declines the gesture, so no moves of this touch
                // arrive and dragging starts with the next touch.
                if (!shellAdded && shellView != null) {
                    moveView(shellView, event.getX(), event.getY());
                    addView(shellView);
                    removeView(promptView);
                    shellAdded = true;
                    return false;
                } else if (shellView != null) {
                    // Later touch-downs record where the finger sits on the shell, so moves keep
                    // that grab point under the finger instead of snapping the shell's corner to
                    // it.
                    touchOffsetX = x - shellView.getLeft();
                    touchOffsetY = y - shellView.getTop();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "ACTION_MOVE: x=" + x + " y = " + y);
                // moveView ignores a null shell, so moves before a shell exists do nothing.
                moveView(shellView, x - touchOffsetX, y - touchOffsetY);
                break;
        }
        // Returning true keeps move events coming for the rest of the gesture.
        return true;
    }


    public void setOnBuildShellListener(OnBuildShellListener buildListener) {
        this.buildListener = buildListener;
    }

    public static interface OnBuildShellListener {
        View buildShell();
    }
}
