/*
 * Feeds a ViewPager with emotion fragments from a list given through setFragments. That must be
 * called before the pager asks for its count, since getCount reads the list's size, and each
 * position is that list index.
 */
package com.melsavio.comic.phone.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melsavio.comic.phone.fragments.EmotionFragment;

import java.util.List;

public class EmotionFragmentViewPagerAdapter extends FragmentPagerAdapter {
    private List<EmotionFragment> fragments;

    public EmotionFragmentViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<EmotionFragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
