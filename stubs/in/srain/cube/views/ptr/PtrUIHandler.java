// Stand-in for the pull-to-refresh library in.srain.cube.views.ptr (ultra-ptr). The served
// ultra-ptr AAR does not fit: the app calls a renamed copy (PtrUIHandler.a/b/c/d,
// PtrFrameLayout.a(PtrUIHandler), a(boolean), b(boolean)) that no registry serves.
package in.srain.cube.views.ptr;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

/** Header UI callbacks. */
public interface PtrUIHandler {
    /** Reset: the header went back to its start position. */
    void a(PtrFrameLayout frame);

    /** Prepare: a pull has started. */
    void b(PtrFrameLayout frame);

    /** Refresh begins. */
    void c(PtrFrameLayout frame);

    /** Refresh complete. */
    void d(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
