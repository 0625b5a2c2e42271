/*
 * Pull-to-refresh header that shows an eye image and reacts to the frame's UI callbacks. Reset and
 * completion show the closed-eye image, and refresh start swaps in a frame animation and runs it.
 * Position changes switch between the closed and nictation1 images as the pull crosses the refresh
 * offset while the user is touching. frameAnimation is shared between onUIRefreshBegin and
 * onUIRefreshComplete so that the running animation can be stopped.
 */
package com.melsavio.commonui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melsavio.comic.phone.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class U17RefreshHead extends FrameLayout implements PtrUIHandler {
    private static final String TAG = "U17RefreshHead";
    private static final boolean DEBUG = false;

    private ImageView logo;
    private ImageView image;
    /**
     * Null until the first refresh start, and it keeps the last animation afterwards.
     */
    private AnimationDrawable frameAnimation;
    public U17RefreshHead(Context context) {
        this(context, null);
    }

    public U17RefreshHead(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public U17RefreshHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true adds the layout as a child of this FrameLayout, and the
        // returned view is this header itself.
        View header = LayoutInflater.from(context).inflate(R.layout.u17_refresh_head, this, true);
        logo = (ImageView) header.findViewById(R.id.main_boutique_refresh_head_logo);
        image = (ImageView) header.findViewById(R.id.main_boutique_refresh_head_image);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // Replacing the background takes the animation drawable off the image.
        image.setBackgroundResource(R.mipmap.u17_refresh_eye_close);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        Log.d("***>", "onUIRefreshBegin...");
        image.setBackgroundResource(R.drawable.u17_refresh_eye_nictation);
        // The cast requires u17_refresh_eye_nictation to inflate to an AnimationDrawable. The
        // background is set again on each start, so frameAnimation always refers to the current
        // one.
        frameAnimation = (AnimationDrawable) image.getBackground();
        frameAnimation.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Only stops an animation that onUIRefreshBegin started. The close image is restored
        // either way.
        if (null != frameAnimation) {
            frameAnimation.stop();
            image.clearAnimation();
        }
        image.setBackgroundResource(R.mipmap.u17_refresh_eye_close);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // The image changes only when the position crosses the refresh offset between two updates,
        // while touched and in the prepare status. Example with offset 100: last 105 and current
        // 98 switch to u17_refresh_eye_close, while last 95 and current 103 switch to
        // u17_refresh_eye_nictation1. A current position equal to the offset matches neither
        // branch.
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                image.setBackgroundResource(R.mipmap.u17_refresh_eye_close);
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                image.setBackgroundResource(R.mipmap.u17_refresh_eye_nictation1);
            }
        }
    }
}
