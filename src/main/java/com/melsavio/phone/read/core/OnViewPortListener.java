/*
 * Callback for viewport changes, either smooth or by position.
 */
package com.melsavio.phone.read.core;

public interface OnViewPortListener {
	void onViewPortChangedSmooth(int direction, boolean toStartX);

	void onViewPortChanged(int position);
}
