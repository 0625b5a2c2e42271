/*
 * Drives fling, scroll-flip and zoom animations for a ListImageView by posting itself to the view
 * once per frame. A start method resets the per-run state, sets the view's touchState, starts the
 * shared Scroller and posts this runnable. run() then picks its branch from touchState, advances
 * the Scroller and either feeds a position delta to the page controller or applies a new scale. It
 * posts itself again until the animation ends, and endFling clears the state. The Scroller's x and
 * y axes are swapped relative to mCurrX/mCurrY and mTargetX/mTargetY, so the start and read-back
 * code must swap the same way.
 */
package com.melsavio.phone.read.core.render;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.melsavio.phone.read.core.ui.Scroller;
import com.melsavio.utils.ULog;

public class FlipScrollRunnble implements Runnable
{
    private static final String TAG = FlingRunnable.class.getSimpleName();
    private static final boolean DEBUG = false;
    private int mCurrX = 0;
    private int mCurrY = 0;
    private boolean mScrolling;
    private Scroller mScroller;
    private int mLastDeltaX;
    private int mLastDeltaY;
    private int mTargetX;
    private int mTargetY;
    private final ListImageView mListView;
	private float mStartScale;
	/**
	 * Quintic ease-out, (t-1)^5+1: t=0 gives 0, t=0.5 gives 0.96875 and t=1 gives 1, so nearly all
	 * the motion happens early.
	 */
	private static final Interpolator FLIP_INTERPOLATOR = new Interpolator() {
		@Override
		public float getInterpolation(float t)
		{
			float shifted = t - 1.0f;
			return shifted * shifted * shifted * shifted * shifted + 1.0f;
		}
	};
	private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

	private Scroller mAltScroller;

    FlipScrollRunnble(ListImageView listview)
    {
        mListView = listview;
        if (mScroller == null)
            mScroller = new Scroller(mListView.context, FLIP_INTERPOLATOR);
    }

    /**
     * Limits a per-frame delta to one view height and records which visible item the motion leads
     * from. With height 1000, a delta of 1500 gives 1000 and -2000 gives -1001. A zero delta takes
     * the negative branch.
     */
    private int clampDelta(int delta)
    {
        int result;
        if (delta > 0)
        {
            mListView.touchPosition = mListView.firstPosition;
            result = Math.min(mListView.getHeight(), delta);
        } else
        {
            int childCount = mListView.getChildCount();
            // The last visible position: firstPosition + childCount - 1.
            mListView.touchPosition = childCount + (-1 + mListView.firstPosition);
            result = Math.max(-1 - mListView.getHeight(), delta);
        }
        return result;
    }

    void startFling(int velocityX, int velocityY)
    {
        if (!mScroller.isFinished())
            mScroller.forceFinished(true);
        mCurrX = 0;
        mCurrY = 0;
        mScrolling = true;
        mLastDeltaY = 0;
        mLastDeltaX = 0;
        // A negative velocity starts its axis at Integer.MAX_VALUE and a non-negative one starts
        // at 0, so the value can move in its direction within the 0..MAX_VALUE bounds.
        int targetX;
        if (velocityY < 0)
            targetX = 0x7fffffff;
        else
            targetX = 0;
        int targetY;
        if (velocityX < 0)
            targetY = 0x7fffffff;
        else
            targetY = 0;
        mTargetX = targetX;
        mTargetY = targetY;
        // The Scroller's x start is targetY (chosen from velocityX) and its y start is targetX
        // (chosen from velocityY); run() swaps them back.
        mScroller.fling(targetY, targetX, velocityX, velocityY, 0, 0x7fffffff, 0, 0x7fffffff);
        mListView.touchState = IMotionEventConstant.STATE_SCROLL_SETTLE;
        mListView.setScrollState(2);
        mListView.post(this);
    }

	void startScrollWithOffset(int offsetX, int offsetY, int offsetTime)
	{
		if (!mScroller.isFinished())
			mScroller.abortAnimation();

		mCurrX = 0;
		mCurrY = 0;
		mScrolling = true;
		mLastDeltaX = 0;
		mLastDeltaY = 0;

		// Chooses the start points the same way startFling does, by the sign of each offset.
		int targetX = offsetY < 0 ? 0x7fffffff : 0;
		int targetY = offsetX >= 0 ? 0 : 0x7fffffff;
		mTargetX = targetX;
		mTargetY = targetY;
		mListView.touchState = IMotionEventConstant.ACTION_SCROLL_FLIP;
		mListView.setScrollState(1);

		mScroller.startScroll(targetY, targetX, offsetX, offsetY, offsetTime);

		mListView.post(this);
	}

    /**
     * True when the Scroller's remaining x distance is more than the view's smallSpacingPx.
     */
    public boolean isPastThreshold()
    {
        int diff = Math.abs(mScroller.getFinalX() - mScroller.getCurrX());
        return diff > mListView.smallSpacingPx;
    }

    public boolean isScrollFinished()
    {
        return mScroller.isFinished() || Math.abs(mScroller.getFinalX() - mScroller.getCurrX()) == 0;
    }

	/**
	 * Animates the Scroller's y from 0 to 1000 over ANIMATION_SHORT_MS, and run() reads that value
	 * as progress in thousandths. A start scale of 1.01 or less zooms in; anything larger resets
	 * toward 1.
	 */
	void startZoomAnimation()
	{
		if (!mScroller.isFinished())
			mScroller.abortAnimation();

		mTargetX = 0;
		mStartScale = mListView.pageController.getScale();

		if (mStartScale <= 1.01)
		{
			mListView.touchState = IMotionEventConstant.ZOOM_IN_STATE;
		}
		if (mStartScale > 1.01)
		{
			mListView.touchState = IMotionEventConstant.ZOOM_RESET_STATE;
		}
		mListView.setScrollState(3);
		mScroller.startScroll(0, 0, 0, 1000, IMotionEventConstant.ANIMATION_SHORT_MS);
		mListView.post(this);
	}

	/**
	 * Always resets toward scale 1 and leaves the scroll state alone; run() sets it to 3 on the
	 * first frame.
	 */
	void startZoomToNormal()
	{
		if (!mScroller.isFinished())
			mScroller.abortAnimation();

		mTargetX = 0;
		mStartScale = mListView.pageController.getScale();

		mListView.touchState = IMotionEventConstant.ZOOM_RESET_STATE;

		mScroller.startScroll(0, 0, 0, 1000, IMotionEventConstant.ANIMATION_SHORT_MS);
		mListView.post(this);
	}

    /**
     * Sets touchState to -1, which run() does not handle, and removes any pending post, so no
     * further frame runs until a start method is called again.
     */
    void endFling()
    {
        ULog.log(TAG + "endFling ()", " now endFling");
        mTargetX = 0;
        mCurrX = 0;
        mTargetY = 0;
        mCurrY = 0;
        mListView.touchState = -1;
        mListView.setScrollState(0);
        mListView.removeCallbacks(this);
        mScroller.forceFinished(true);
    }

    @Override
    public void run()
    {
        // States with no case here return without posting again, which ends the loop.
        switch (mListView.touchState)
        {
		case IMotionEventConstant.STATE_SCROLL_SETTLE:
		case IMotionEventConstant.ACTION_SCROLL_FLIP:
		{
			if (mListView.itemCount == 0 || mListView.getChildCount() == 0)
			{
				endFling();
				return;
			}

			// Steps the Scroller to the current time; finishFlag is true once no x distance
			// remains.
			mScrolling = mScroller.computeScrollOffset();
			boolean finishFlag = mScroller.getFinalX() - mScroller.getCurrX() == 0;

			// Undoes the axis swap made when the scroll started.
			mCurrX = mScroller.getCurrY();
			mCurrY = mScroller.getCurrX();

			// Each delta is the previous frame's position minus the current one. For example,
			// starting at 0 with the Scroller at 40 gives a delta of -40, clamped to the view
			// height.
			mLastDeltaX = clampDelta(mTargetX - mCurrX);
			mLastDeltaY = clampDelta(mTargetY - mCurrY);

			mListView.onPrepareLayout();
			int result = mListView.pageController.computeScaledDelta(mLastDeltaX, mLastDeltaX, mLastDeltaY, mLastDeltaY);

			if (isScrollFinished())
			{
				mListView.pageController.isDragging();
			}
			// 11: the page controller let the fling go on
			if(!mScrolling || finishFlag || result != 11)
			{
				endFling();
				mListView.onEdgeReached(result);
				mListView.updateReadingPosition();
			}
			else
			{
				// Keeps this frame's position as the reference, so the next delta covers only the
				// movement since this frame.
				mTargetX = mCurrX;
				mTargetY = mCurrY;
				mListView.post(this);
			}
			return;
		}

		case IMotionEventConstant.ZOOM_OUT_STATE:
		case IMotionEventConstant.ZOOM_IN_STATE:
		{
			if (mListView.itemCount == 0 || mListView.getChildCount() == 0)
			{
				endFling();
				return;
			}

			boolean zoomResult = mScroller.computeScrollOffset();

			if (!zoomResult)
			{
				endFling();
				return;
			}

			mListView.setScrollState(3);

			float scaleFactor = 1.0f;
			if (mListView.touchState == IMotionEventConstant.ZOOM_IN_STATE)
			{
				// Progress p = currY/1000 adds (2 - start) * p. From a start of 1.0, p=0.5 gives
				// 1.5 and p=1 gives 2.0.
				scaleFactor = 1.0f + (2.0f - mStartScale) / 1000.0f * mScroller.getCurrY();
			} else if (mListView.touchState == IMotionEventConstant.ZOOM_OUT_STATE)
			{
				scaleFactor = 1.0f - (2.0f - mStartScale) / 1000.0f * mScroller.getCurrY();
			}

			// The ratio of the target scale to the current scale, e.g. 1.5 / 1.2 = 1.25, pivoting
			// on the last touch point.
			float factor = scaleFactor / mListView.pageController.getScale();
			mListView.scale = scaleFactor;

			mListView.pageController.setZoomAt(factor, mListView.lastTouchX, mListView.lastTouchY);
			// Zoom-in stops once the controller scale reaches 2 or more; zoom-out stops once it is
			// 1 or less.
			zoomResult = (!(mListView.pageController.getScale() < 2.0f) && mListView.touchState == IMotionEventConstant.ZOOM_IN_STATE)
					|| (!(mListView.pageController.getScale() > 1.0f) && mListView.touchState == IMotionEventConstant.ZOOM_OUT_STATE);
			if (zoomResult)
			{
				endFling();
			} else
			{
				mListView.post(this);
			}
			return;
		}

		case IMotionEventConstant.ZOOM_RESET_STATE:
		{
			if (mListView.itemCount == 0 || mListView.getChildCount() == 0)
			{
				endFling();
				return;
			}

			if (!mScroller.computeScrollOffset())
			{
				endFling();
				return;
			}

			mListView.setScrollState(3);

			// Linear from the start scale to 1: from 2.0, p=0.5 gives 1.5 and p=1 gives 1.0. The
			// loop posts again until the Scroller reports it is done.
			float scaleFactor = mStartScale + (1.0f - mStartScale) * (mScroller.getCurrY() / 1000.0f);
			float factor = scaleFactor / mListView.pageController.getScale();
			mListView.scale = scaleFactor;

			mListView.pageController.setZoomAt(factor, mListView.lastTouchX, mListView.lastTouchY);
			mListView.post(this);

			return;
		}

		default:
            return;
        }
    }
}
