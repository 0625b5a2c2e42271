/*
 * A title-less dialog with a transparent background that dims what lies behind it. The subclass's
 * content view is wrapped in a horizontal content layout, which sits inside a centered root
 * layout. onCreate measures the screen, builds both layouts and sets the content view.
 * onAttachedToWindow then calls initView, sizes the content layout from the width and height
 * percentages and starts the enter animation. dismiss goes through the exit animation, and the
 * window is removed through dismissDirectly. While either animation runs, touches are consumed and
 * back presses are ignored.
 */
package com.melsavio.commonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.StatusBarUtils;

/**
 * T is the concrete subclass, so the chained setters return the subclass type without a cast at
 * the call site.
 */
public abstract class BaseCustomDialog<T extends BaseCustomDialog<T>> extends Dialog {

    protected Context mContext;
    /** The same context as mContext, under the name the subclasses use. */
    protected Context context;
    /**
     * Null until onCreate, and onAttachedToWindow reads it, so sizing depends on onCreate having
     * run first.
     */
    protected DisplayMetrics mDisplayMetrics;

    protected LinearLayout mRootLayout;
    protected LinearLayout mContentLayout;

    /**
     * Set only by the animation listeners; dispatchTouchEvent and onBackPressed read both flags to
     * block input mid-animation.
     */
    protected boolean isEnterAnimating;
    protected boolean isExitAnimating;

    /**
     * Screen height minus the status bar height, in pixels, set in onCreate; it is the base for
     * any heightPercent other than 0 and 1.
     */
    protected float mAvailableHeight;

    protected Animation mEnterAnimation;
    protected Animation mExitAnimation;

    /**
     * When true, the root wraps its content and showWithGravity applies position; when false, the
     * root takes the full screen width and available height, and the position arguments are
     * ignored.
     */
    private boolean wrap_content = true;
    protected boolean cancelOnTouchOutside = true;

    /**
     * 0 means wrap content; otherwise a fraction of the screen width, e.g. 0.8 on a
     * 1080-pixel-wide screen gives 864 pixels.
     */
    protected float widthPercent = 1f;
    /**
     * 0 (the default) means wrap content and 1 means match parent; e.g. 0.5 with a 1920 screen and
     * a 72 status bar gives 924 pixels.
     */
    protected float heightPercent;

    protected long animDuration = 300;

    public abstract View createContentView(ViewGroup parent);

    public abstract void initView();

    public BaseCustomDialog(Context context) {
        super(context);
        // Runs in the constructor because Android requires requestWindowFeature before any content
        // view is set.
        setupWindow();
        this.mContext = context;
        this.context = context;
    }

    public BaseCustomDialog(Context context, boolean wrap_content) {
        // wrap_content is assigned after setupWindow but before onCreate and showWithGravity read
        // it.
        this(context);
        this.wrap_content = wrap_content;
    }


    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @SuppressWarnings("unchecked")
    public T setWidthPercent(float widthPercent) {
        this.widthPercent = widthPercent;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setHeightPercent(float heightPercent) {
        this.heightPercent = heightPercent;
        return (T) this;
    }

    public void setAnimDuration(long duration) {
        animDuration = duration;
    }

    public void showAtOffset(int x, int y) {
        showWithGravity(Gravity.LEFT | Gravity.TOP, x, y);
    }

    public void showWithGravity(int gravity, int x, int y) {
        // Gravity and the x and y offsets are written into the window attributes only in
        // wrap-content mode; otherwise the dialog just shows.
        if (wrap_content) {
            Window win = getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            win.setGravity(gravity);
            params.x = x;
            params.y = y;
        }
        show();
    }

    public void showWithAnimation(int animationStyle) {
        // This window animation style is separate from mEnterAnimation, which still runs on
        // attach.
        getWindow().setWindowAnimations(animationStyle);
        show();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * start enter animation,override this method for your custom enter animation
     */
    public void startEnterAnimation() {
        // The base class never assigns this, so without a subclass animation nothing plays and the
        // flags stay false.
        if (mEnterAnimation != null) {
            mEnterAnimation.setDuration(animDuration);
            mEnterAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isEnterAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isEnterAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // mContentLayout exists here because this is reached from onAttachedToWindow, after
            // onCreate built it.
            mContentLayout.startAnimation(mEnterAnimation);
        }
    }

    /**
     * start exit animation,override this method for your custom exit animation
     */
    protected void startExitAnimation() {
        // If the dialog was never created, mContentLayout is null, so the window closes at once
        // instead of animating.
        if (mExitAnimation != null && mContentLayout != null) {
            mExitAnimation.setDuration(animDuration);
            mExitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isExitAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isExitAnimating = false;
                    // The window is only removed once the exit animation has finished.
                    dismissDirectly();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mContentLayout.startAnimation(mExitAnimation);
        } else {
            dismissDirectly();
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss request, including cancels, is turned into the exit animation; call
        // dismissDirectly to close without one.
        startExitAnimation();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isExitAnimating || isEnterAnimating) {
            // Returning true consumes the event so no view receives it during an animation.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void dismissDirectly() {
        super.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        initView();

        int width;
        int height;

        if (widthPercent == 0) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            width = (int) (mDisplayMetrics.widthPixels * widthPercent);
        }
        if (heightPercent == 0) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Exactly 1 maps to MATCH_PARENT rather than to mAvailableHeight, so the layout fills
            // its parent.
            if (heightPercent == 1) {
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                height = (int) (mAvailableHeight * heightPercent);
            }
        }

        mContentLayout.setGravity(Gravity.CENTER);
        mContentLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        // The content layout is sized before the enter animation starts, so the animation runs on
        // the final size.
        startEnterAnimation();
    }

    @Override
    public void onBackPressed() {
        // The sound plays on every back press, even one ignored because an animation is running.
        SoundPoolManager.getInstance().play(mContext);
        if (!isExitAnimating && !isEnterAnimating) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        // Measured here, before attach, because onAttachedToWindow needs both values for sizing.
        mAvailableHeight = mDisplayMetrics.heightPixels - StatusBarUtils.getStatusBarHeight(mContext);

        mRootLayout = new LinearLayout(mContext);

        mRootLayout.setBackgroundColor(Color.TRANSPARENT);
        mRootLayout.setGravity(Gravity.CENTER);

        mContentLayout = new LinearLayout(mContext);
        mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        mContentLayout.setBackgroundColor(Color.TRANSPARENT);

        // The subclass view is given the content layout as its parent and then added to it.
        mContentLayout.addView(createContentView(mContentLayout));
        mRootLayout.addView(mContentLayout, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        if (wrap_content) {
            setContentView(mRootLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            setContentView(mRootLayout, new ViewGroup.LayoutParams(
                mDisplayMetrics.widthPixels, (int) mAvailableHeight));
        }

        // Re-applies the stored flag so a value set before creation still takes effect.
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean outside) {
        // The flag is stored so that onCreate can apply it again after the content is set.
        cancelOnTouchOutside = outside;
        super.setCanceledOnTouchOutside(outside);
    }
}
