/*
 * Callback that receives the new reading position after it changes.
 */
package com.melsavio.phone.read.core;

import com.melsavio.phone.read.core.book.ReadPosition;

public interface ReadPositionChangeListener {
	void onReadPositionChanged(ReadPosition readPosition);
}
