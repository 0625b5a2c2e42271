/*
 * Drives ListImageView's animated motion by reposting itself on the view. Each start method stops
 * the Scroller, resets the positions, sets view.touchState and the scroll state, starts the
 * Scroller and posts this runnable. run switches on touchState and advances one frame. States 4
 * and 17 feed clamped deltas to pageController.computeScaledDelta. States 14, 15 and 16 animate
 * the scale through setZoomAt around the last touch point. endFling resets everything and removes
 * pending posts.
 */
package com.melsavio.phone.read.core.render;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.melsavio.phone.read.core.ui.Scroller;
import com.melsavio.utils.ULog;
import com.umeng.analytics.MobclickAgent;

/**
 * 滑翔触摸事件处理
 */
class FlingRunnable implements Runnable {
	private static final Interpolator INTERPOLATOR;

	static {
		INTERPOLATOR = new AccelerateDecelerateInterpolator();
	}

	private static final boolean DEBUG = false;
	private final ListImageView view;
	private int lastX;
	private int lastY;
	private int targetX;
	private int targetY;
	private int deltaX;
	private int deltaY;
	private boolean flinging;
	private float startScale;
	private static final String TAG = FlingRunnable.class.getSimpleName();
	private Scroller scroller;

	FlingRunnable(ListImageView listView) {
		this.lastX = 0;
		this.lastY = 0;
		this.view = listView;
		if (this.scroller == null) {
			this.scroller = new Scroller(this.view.context, INTERPOLATOR);
		}
	}

	/**
	 * Caps one frame's movement at one view height and records which visible item the motion is
	 * anchored to. For height 1000, a delta of 1500 gives 1000 with the first visible position,
	 * and -2500 gives -1001 with the last child's position. A delta of 0 takes the negative
	 * branch.
	 */
	private int clampDelta(int delta) {
		int result = 0;
		if (delta > 0) {
			this.view.touchPosition = this.view.firstPosition;
			result = Math.min(this.view.getHeight(), delta);
		} else {
			int i = this.view.getChildCount();
			this.view.touchPosition = i - 1 + this.view.firstPosition;
			result = Math.max(-this.view.getHeight() - 1, delta);
		}

		return result;
	}

	void startFling(int velocityX, int velocityY) {
		if (!this.scroller.isFinished()) {
			this.scroller.forceFinished(true);
		}
		this.lastX = 0;
		this.lastY = 0;
		this.flinging = true;
		this.deltaX = this.deltaY = 0;
		// Integer.MAX_VALUE is used as the start when the velocity is negative and 0 otherwise.
		// This leaves room to run inside the 0..MAX_VALUE bounds given to fling.
		if (velocityY < 0) {
			this.targetX = 2147483647;
		} else {
			this.targetX = 0;
		}

		if (velocityX < 0) {
			this.targetY = 2147483647;
		} else {
			this.targetY = 0;
		}

		this.scroller.fling(this.targetY, this.targetX, velocityX, velocityY, 0, 2147483647, 0, 2147483647);
		// touchState 4 selects the fling branch in run.
		this.view.touchState = 4;
		this.view.setScrollState(2);
		this.view.post(this);
	}

	/**
	 * Same start positions as startFling, but the velocities are used as distances covered over
	 * duration. touchState 17 shares the fling branch in run.
	 */
	void startScroll(int velocityX, int velocityY, int duration) {
		if (!this.scroller.isFinished()) {
			this.scroller.abortAnimation();
		}

		this.lastX = 0;
		this.lastY = 0;
		this.flinging = true;
		this.deltaX = this.deltaY = 0;
		if (velocityY < 0)
			this.targetX = 2147483647;
		else {
			this.targetX = 0;
		}

		if (velocityX >= 0)
			this.targetY = 0;
		else {
			this.targetY = 2147483647;
		}

		this.view.touchState = 17;
		this.view.setScrollState(1);
		this.scroller.startScroll(this.targetY, this.targetX, velocityX, velocityY, duration);
		this.view.post(this);
	}


	/**
	 * True while the remaining Y distance exceeds view.smallSpacingPx.
	 */
	public boolean isScrolling() {
		int deltaY = this.scroller.getFinalY() - this.scroller.getCurrY();
		return Math.abs(deltaY) > this.view.smallSpacingPx;
	}


	/**
	 * False only while the scroller is still running and has distance left on either axis.
	 * Otherwise true.
	 */
	public boolean isFinished() {
		boolean result = true;
		if (!this.scroller.isFinished())
			if (Math.abs(this.scroller.getFinalY() - this.scroller.getCurrY()) != 0) {
				result = false;
			} else {
				if (Math.abs(this.scroller.getFinalX() - this.scroller.getCurrX()) == 0)
					return result;

				result = false;
			}
		return result;
	}

	void startDoubleTapZoom() {
		if (!this.scroller.isFinished()) {
			this.scroller.abortAnimation();
		}

		this.targetX = 0;
		this.startScale = this.view.pageController.getScale();
		// A start scale up to 1.01 zooms in (state 15). Anything larger zooms out (state 16). Each
		// direction logs its own MobclickAgent event.
		if (this.startScale <= 1.01d) {
			this.view.touchState = 15;
			MobclickAgent.onEvent(this.view.getContext(), "read_page_double_click_zoom_in_V3");
		}

		if (this.startScale > 1.01d) {
			this.view.touchState = 16;
			MobclickAgent.onEvent(this.view.getContext(), "read_page_double_click_zoom_out_V3");
		}

		this.view.setScrollState(3);
		// The zoom is driven by a 0..1000 progress value over 300 ms. run() divides the X position
		// by 1000 to get the fraction.
		this.scroller.startScroll(0, 0, 1000, 0, 300);
		this.view.post(this);
	}

	/**
	 * Always zooms out, with no analytics event.
	 */
	void startZoomOut() {
		if (!this.scroller.isFinished()) {
			this.scroller.abortAnimation();
		}

		this.targetX = 0;
		this.startScale = this.view.pageController.getScale();
		this.view.touchState = 16;
		this.view.setScrollState(3);
		this.scroller.startScroll(0, 0, 1000, 0, 300);
		this.view.post(this);
	}

	/**
	 * Sets touchState to -1 and the scroll state to 0, and removes queued runs so no stale frame
	 * follows.
	 */
	void endFling() {
		ULog.log(TAG + "endFling ()", " now endFling");
		this.targetY = this.lastY = 0;
		this.targetX = this.lastX = 0;
		this.view.touchState = -1;
		this.view.setScrollState(0);
		this.view.removeCallbacks(this);
		this.scroller.forceFinished(true);
	}

	@Override
	public void run() {
		switch (this.view.touchState) {
			case 14:
			case 15:
				// An empty list or no children ends the animation at once.
				if (this.view.itemCount != 0 && this.view.getChildCount() != 0) {
					if (!this.scroller.computeScrollOffset()) {
						endFling();
					} else {
						this.view.setScrollState(3);
						float scale;
						float scaleBy;
						// State 15 grows from 1 to 1 + (2 - startScale) as progress reaches 1000.
						// For example, a startScale of 1.0 at progress 500 gives 1.5. State 14
						// shrinks the same way.
						if (this.view.touchState == 15) {
							scale = 2.0f - this.startScale;
							scaleBy = 1.0f + scale / 1000.0f * this.scroller.getCurrX();
						} else if (this.view.touchState == 14) {
							scale = 2.0f - this.startScale;
							scaleBy = 1.0f - scale / 1000.0f * this.scroller.getCurrX();
						} else {
							scaleBy = 1.0f;
						}

						// setZoomAt takes a relative factor: target over current. For example, a
						// target of 1.5 with a current scale of 1.2 gives 1.25.
						scale = scaleBy / this.view.pageController.getScale();
						this.view.scale = scaleBy;
						this.view.pageController.setZoomAt(scale, this.view.lastTouchX, this.view.lastTouchY);
						// Ends early once a zoom-in reaches a scale of 2 or a zoom-out falls to 1,
						// even if the scroller is still running.
						if (!(this.view.pageController.getScale() < 2.0f) && this.view.touchState == 15
								|| !(this.view.pageController.getScale() > 1.0f)
								&& this.view.touchState == 14) {
							endFling();
						} else {
							this.view.post(this);
						}
					}
				} else {
					endFling();
				}
				break;
			case 16:
				if (this.view.itemCount != 0 && this.view.getChildCount() != 0) {
					if (!this.scroller.computeScrollOffset()) {
						endFling();
					} else {
						this.view.setScrollState(3);
						// Linear from startScale to 1. A startScale of 2 at progress 250 gives
						// 1.75. Only the scroller ending stops this state.
						float scaleBy = this.startScale + (1.0f - this.startScale) * (this.scroller.getCurrX() / 1000.0f);
						float scale = scaleBy / this.view.pageController.getScale();
						this.view.scale = scaleBy;
						this.view.pageController.setZoomAt(scale, this.view.lastTouchX, this.view.lastTouchY);
						this.view.post(this);
					}
				} else {
					endFling();
				}
				break;
			case 17:
			case 4:
				if (this.view.itemCount != 0 && this.view.getChildCount() != 0) {
					// flinging becomes false on the frame where the scroller finishes.
					this.flinging = this.scroller.computeScrollOffset();
					// targetX and lastX follow the scroller's Y axis (velocityY), and targetY and
					// lastY its X axis, as the start positions were chosen in startFling.
					this.lastX = this.scroller.getCurrY();
					this.lastY = this.scroller.getCurrX();
					// The targets hold last frame's positions, so each delta is this frame's
					// movement. For example, a previous 0 and a current 40 give -40 before
					// clamping.
					this.deltaX = clampDelta(this.targetX - this.lastX);
					this.deltaY = clampDelta(this.targetY - this.lastY);
					this.view.onPrepareLayout();
					// Only a result of 11 while the scroller still runs keeps the motion going.
					// Any other result ends it and is passed to onEdgeReached.
					int scrollState = this.view.pageController.computeScaledDelta((float) this.deltaX, (float) this.deltaX, (float) this.deltaY, (float) this.deltaY);
					if (isFinished()) {
						this.view.pageController.finishScroll();
					}

					if (this.flinging && scrollState == 11) {
						// The current positions become the next frame's targets.
						this.targetX = this.lastX;
						this.targetY = this.lastY;
						this.view.post(this);
					} else {
						endFling();
						this.view.onEdgeReached(scrollState);
						// The reading position is updated only once the motion stops.
						this.view.updateReadingPosition();
					}
				} else {
					endFling();
					return;
				}
				break;
			default:
				break;
		}
	}
}
