// Stand-in for the pull-to-refresh library in.srain.cube.views.ptr (ultra-ptr). The served
// ultra-ptr AAR does not fit: the app calls a renamed copy (PtrUIHandler.a/b/c/d,
// PtrFrameLayout.a(PtrUIHandler), a(boolean), b(boolean)) that no registry serves.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

/** The PtrFrameLayout the layouts name; the app always sets its own header. */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
