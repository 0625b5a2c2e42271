// Stand-in for FlycoTabLayout (com.flyco.tablayout), a tab bar widget that no registry serves.
package com.flyco.tablayout.listener;

/** One tab of a CommonTabLayout. */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
