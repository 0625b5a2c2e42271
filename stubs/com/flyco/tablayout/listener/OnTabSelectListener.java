// Stand-in for FlycoTabLayout (com.flyco.tablayout), a tab bar widget that no registry serves.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    /** A tab other than the current one was clicked; it is now current. */
    void onTabSelect(int position);

    /** The current tab was clicked again. */
    void onTabReselect(int position);
}
