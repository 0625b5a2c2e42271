// Stand-in for the pull-to-refresh library in.srain.cube.views.ptr (ultra-ptr). The served
// ultra-ptr AAR does not fit: the app calls a renamed copy (PtrUIHandler.a/b/c/d,
// PtrFrameLayout.a(PtrUIHandler), a(boolean), b(boolean)) that no registry serves.
package in.srain.cube.views.ptr;

import android.view.View;

/** Decides whether a pull may start and runs the refresh. */
public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
