/*
 * Loading layout variant whose showContent cross-fades. Every child other than the loading, error
 * and empty views fades in and is made visible, while those three fade out and become GONE when
 * their fade ends. state and the three status views come from NewU17LoadingLayout. showContent
 * sets state to 5 and does nothing while it is already 5.
 */
package com.melsavio.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;

public class U17ReadLoadingLayout extends NewU17LoadingLayout {
    private static final String TAG = U17ReadLoadingLayout.class.getSimpleName();
    private static final boolean DEBUG = false;

    public U17ReadLoadingLayout(Context context) {
        super(context);
    }

    public U17ReadLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public U17ReadLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only the three-argument constructor sets this value; the one- and two-argument
        // constructors call the parent directly and keep its initial state.
        initialState = 4;
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    // fades in the content children and fades out the status views
    @Override
    public void showContent() {
        // Returns early so repeated calls do not restart the fades.
        if (state == 5) {
            return;
        }

        int countChildViews = getChildCount();
        for (int iChildViews = 0; iChildViews < countChildViews; iChildViews ++) {
            View view = getChildAt(iChildViews);

            if (view != loadingView
                    && view != errorView
                    && view != emptyView) {
                fadeView(view, true);;
                // Content is made visible at once, so the fade-in animates its alpha from 0 while
                // the view is already laid out.
                view.setVisibility(View.VISIBLE);
            } else {
                fadeView(view, false);
            }

        }

        state = 5;
    }

    private void fadeView(final View view, final boolean fadeIn) {
        AlphaAnimation alpha = null;
        if (fadeIn) {
            alpha = new AlphaAnimation(0, 1);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            // Hide
            alpha = new AlphaAnimation(1, 0);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is applied only when the fade ends, so the status view stays on screen
                    // through the whole 3-second fade.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        // The acceleration factor of 2 keeps the change slow at first and fast near the end of the
        // 3000 ms.
        alpha.setDuration(3000);
        alpha.setInterpolator(new AccelerateInterpolator(2.0f));
        view.setAnimation(alpha);
        // startNow stamps the start time immediately, so elapsed time counts from this call.
        alpha.startNow();
    }
}
