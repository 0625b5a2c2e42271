/*
 * Gets all selected tag positions, ascending, after each selecting tap.
 */
package com.melsavio.commonui.flowtags;

import java.util.List;

public interface OnTagSelectListener {
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
