/*
 * Callback for tap and long-press gestures on the reading view.
 */
package com.melsavio.phone.read.core;

public interface OnReadViewTouchListener {
	void onViewTap();

	boolean onViewLongPress();
}
