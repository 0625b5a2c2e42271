package com.melsavio.phone.read.core.ui;

import android.content.Context;
import android.view.animation.Interpolator;

/**
 * The platform Scroller with a fling that moves only along Y.
 */
public class Scroller extends android.widget.Scroller {

    public Scroller(Context context) {
        super(context);
    }

    public Scroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Flings along Y from (startX, startY) with X held at startX; Y stops at maxY at the latest.
     */
    public void flingVertical(int startX, int startY, int velocityX, int velocityY, int maxY) {
        fling(startX, startY, 0, velocityY, startX, startX, Integer.MIN_VALUE / 2, maxY);
    }
}
