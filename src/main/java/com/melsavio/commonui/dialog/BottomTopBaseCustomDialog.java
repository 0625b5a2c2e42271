/*
 * A dialog that slides in from the bottom or top edge of the screen and slides back out on
 * dismiss. The constructor picks translate animations by direction. The bottom direction enters
 * from one full height below and exits downward, and the top direction mirrors this upward.
 * onStart stretches the root to fill its parent and pins the root and window gravity to that edge.
 * With any other direction the animations stay null, so the base class shows and closes the dialog
 * without animation, and onStart only applies padding.
 */
package com.melsavio.commonui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Because the base type is raw, the inherited width and height setters return BaseCustomDialog,
 * and only setPadding returns T.
 */
public abstract class BottomTopBaseCustomDialog<T extends BottomTopBaseCustomDialog<T>> extends BaseCustomDialog {

    public static final int DIRECTION_BOTTOM = 1;
    public static final int DIRECTION_TOP = 2;

    private int direction;

    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;


    public BottomTopBaseCustomDialog(Context context, int direction) {
        super(context);

        this.direction = direction;

        if (direction == DIRECTION_BOTTOM) {
            // The Y values are fractions of the view's own height; 1 to 0 moves it from fully
            // below its place into position.
            mEnterAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            mExitAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        } else if (direction == DIRECTION_TOP) {
            mEnterAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
            mExitAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        }
    }

    /**
     * The values are only stored here and applied in onStart, so set them before the dialog is
     * shown.
     */
    @SuppressWarnings("unchecked")
    public T setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;

        return (T) this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (direction == DIRECTION_BOTTOM) {
            mRootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
            mRootLayout.setGravity(Gravity.BOTTOM);
            getWindow().setGravity(Gravity.BOTTOM);
        } else if (direction == DIRECTION_TOP) {
            mRootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
            mRootLayout.setGravity(Gravity.TOP);
            getWindow().setGravity(Gravity.TOP);
        }
        // Padding is applied on every start, whatever the direction.
        mRootLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

    }
}
