// Stand-in for the pull-to-refresh library in.srain.cube.views.ptr (ultra-ptr). The served
// ultra-ptr AAR does not fit: the app calls a renamed copy (PtrUIHandler.a/b/c/d,
// PtrFrameLayout.a(PtrUIHandler), a(boolean), b(boolean)) that no registry serves.
package in.srain.cube.views.ptr.indicator;

/** Offset bookkeeping of a PtrFrameLayout: how far the header is pulled down, in pixels. */
public class PtrIndicator {
    private static final float RATIO_OF_HEADER_HEIGHT_TO_REFRESH = 1.2f;
    private static final float RESISTANCE = 1.7f;

    private int currentPosY;
    private int lastPosY;
    private int headerHeight;
    private boolean underTouch;
    private float lastMoveY;
    private float offsetY;

    public int getCurrentPosY() {
        return currentPosY;
    }

    public int getLastPosY() {
        return lastPosY;
    }

    public void setCurrentPos(int current) {
        lastPosY = currentPosY;
        currentPosY = current;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
    }

    public int getOffsetToRefresh() {
        return (int) (headerHeight * RATIO_OF_HEADER_HEIGHT_TO_REFRESH);
    }

    public boolean isUnderTouch() {
        return underTouch;
    }

    public void onPressDown(float y) {
        underTouch = true;
        lastMoveY = y;
    }

    public void onMove(float y) {
        offsetY = (y - lastMoveY) / RESISTANCE;
        lastMoveY = y;
    }

    public void onRelease() {
        underTouch = false;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public boolean isInStartPosition() {
        return currentPosY == 0;
    }

    public boolean isOverOffsetToRefresh() {
        return currentPosY >= getOffsetToRefresh();
    }
}
