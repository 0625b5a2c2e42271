/*
 * Holds shared touch-state, action, scale and timing constants; FlipScrollRunnble compares
 * ListImageView.touchState against several of them.
 */
package com.melsavio.phone.read.core.render;

public interface IMotionEventConstant
{
	int FLING_DURATION_MS = 600;
	
    int INVALID_STATE = -1;
    int STATE_IDLE = 0;
    int STATE_SCROLL = 1;
    int STATE_FLING = 2;
	int STATE_ZOOM_IN = 3;
	int STATE_SCROLL_SETTLE = 4;
	int STATE_HOLD = 5;

    int ACTION_SCROLL_FLIP = 17;
	int ZOOM_OUT_STATE = 14;
	int ZOOM_IN_STATE = 15;
	int ZOOM_RESET_STATE = 16;
    int ACTION_SWIPE_LEFT = 9;
    int ACTION_SWIPE_RIGHT = 10;

	/**
	 * Has the same value, 11, that FlipScrollRunnble.run requires from computeScaledDelta to
	 * continue a fling.
	 */
	int ACTION_FLING_DONE = 11;
	int ACTION_PAGE_TURN = 19;
	int ACTION_PAGE_SETTLE = 20;
	int ACTION_SCALE = 18;

	int ACTION_SCROLL_TOP = 12;
	int ACTION_SCROLL_BOTTOM = 13;
    /**
     * Has the same value as ZOOM_OUT_STATE, so the two cannot be told apart in a switch.
     */
    int ACTION_ZOOM_OUT = 14;

	float MAX_SCALE = 3f;
	float MIN_SCALE_RATIO = 0.7f;
	/**
	 * Used as the duration of the zoom animations.
	 */
	int ANIMATION_SHORT_MS = 300;
    int TOUCH_SLOP = 3;
    int SCROLL_THRESHOLD = 10;
    int FLING_MAX_VELOCITY = 1200;
}
