package com.melsavio.commonui.InfiniteIndicator;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.loader.entitys.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter that reuses the views of destroyed pages, like a list adapter: getView gets a
 * recycled view (or null) to fill. All pages are rebuilt on notifyDataSetChanged.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final List<View> scrapViews = new ArrayList<View>();
    protected OnPageClickListener onPageClickListener;

    public abstract View getView(int position, View convertView, ViewGroup container);

    /**
     * Number of distinct pages, without the repetitions used for looping.
     */
    public abstract int getRealCount();

    public abstract void setPages(List<Page> pages);

    public abstract void setLoopEnabled(boolean loopEnabled);

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        this.onPageClickListener = onPageClickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
        View view = getView(position, convertView, container);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        scrapViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public interface OnPageClickListener {
        void onPageClick(int position, Page page);
    }
}
