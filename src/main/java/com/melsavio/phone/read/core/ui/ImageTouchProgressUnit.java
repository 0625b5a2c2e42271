package com.melsavio.phone.read.core.ui;

import android.content.Context;

import com.melsavio.phone.read.core.model.ImageDisplayParams;
import com.melsavio.utils.Vector2Int;

/**
 * Splits the reader screen into a 3 x 3 grid of touch zones: the centre cell is the progress
 * (menu) area, the left column turns back, the right column turns forward, and the top and bottom
 * cells of the middle column act as backward and forward swipes. It also holds where the current
 * page image is displayed.
 */
public class ImageTouchProgressUnit {

    private Context context;
    private int screenWidth;
    private int screenHeight;
    private Vector2Int touchOrigin = new Vector2Int(0, 0);
    private ImageDisplayParams displayParams = new ImageDisplayParams();

    public ImageTouchProgressUnit(Context context) {
        this.context = context;
        if (context != null) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
    }

    public void setScreenSize(Vector2Int size) {
        if (size != null && size.x > 0 && size.y > 0) {
            screenWidth = size.x;
            screenHeight = size.y;
            displayParams.setViewWidth(size.x);
            displayParams.setViewHeight(size.y);
        }
    }

    public void setTouchOrigin(Vector2Int origin) {
        if (origin != null) {
            touchOrigin = origin;
        }
    }

    public ImageDisplayParams getDisplayParams() {
        return displayParams;
    }

    private int column(int x) {
        if (screenWidth <= 0) {
            return 1;
        }
        return x < screenWidth / 3 ? 0 : (x < screenWidth * 2 / 3 ? 1 : 2);
    }

    private int row(int y) {
        if (screenHeight <= 0) {
            return 1;
        }
        return y < screenHeight / 3 ? 0 : (y < screenHeight * 2 / 3 ? 1 : 2);
    }

    /**
     * The centre cell, which opens the reader menu.
     */
    public boolean contains(int x, int y) {
        return column(x) == 1 && row(y) == 1;
    }

    public boolean isNextTap(int x, int y) {
        return column(x) == 2;
    }

    public boolean isPrevTap(int x, int y) {
        return column(x) == 0;
    }

    public boolean isNextSwipe(int x, int y) {
        return column(x) == 1 && row(y) == 2;
    }

    public boolean isPrevSwipe(int x, int y) {
        return column(x) == 1 && row(y) == 0;
    }
}
