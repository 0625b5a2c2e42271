/*
 * Gets a tapped tag's view and adapter position in mode NONE.
 */
package com.melsavio.commonui.flowtags;

import android.view.View;

public interface OnTagClickListener {
    void onTagClick(FlowTagLayout parent, View view, int position);
}
