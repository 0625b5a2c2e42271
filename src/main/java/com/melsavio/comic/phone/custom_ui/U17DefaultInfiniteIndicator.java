/*
 * Configures the shared InfiniteIndicator base with this app's layout and view ids, and supplies a
 * U17DefaultInfiniteAdapter whose image ratio and page layout are read from this indicator's
 * public fields each time the adapter asks. Setting those fields therefore reconfigures the
 * adapter without replacing it, and the adapter reference is kept so that click listeners and
 * callers can reach it.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.util.AttributeSet;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.InfiniteIndicator.InfiniteIndicator;
import com.melsavio.commonui.InfiniteIndicator.RecyclingPagerAdapter;

public class U17DefaultInfiniteIndicator extends InfiniteIndicator{

    private U17DefaultInfiniteAdapter adapter;

    public float imageRatio = 1.f;
    public int imageLayoutId = R.layout.u17_default_page;

    public U17DefaultInfiniteIndicator(Context context) {
        this(context, null);
    }

    public U17DefaultInfiniteIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public U17DefaultInfiniteIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected RecyclingPagerAdapter createAdapter(Context context) {
        // The anonymous adapter calls back into this indicator's getters instead of copying
        // values, so later setter calls still reach it; the adapter still caches item height after
        // its first bind.
        adapter = new U17DefaultInfiniteAdapter(context){
            @Override
            public float getImageRatio() {
                return getInfiniteIndicatorImageRatio();
            }

            @Override
            public int getImageLayoutId() {
                return getInfiniteIndicatorImageLayoutId();
            }
        };
        return adapter;
    }

    @Override
    protected int getViewPagerId() {
        return R.id.infinite_view_pager;
    }

    @Override
    protected int getCustomIndicatorId() {
        return R.id.infinite_center_bottom_indicator;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.u17_default_infinite_indicator_layout;
    }

    public U17DefaultInfiniteAdapter getU17DefaultInfiniteAdapter() {
        return adapter;
    }

    /**
     * The adapter is null until createAdapter has run, and a listener passed before then is
     * dropped.
     */
    public void setOnPageClickListener(RecyclingPagerAdapter.OnPageClickListener onPageClickListener) {
        if (adapter != null)
            adapter.setOnPageClickListener(onPageClickListener);
    }

    /**
     * Neither setter triggers a refresh; the new value is used the next time the adapter reads it.
     */
    public void setInfiniteIndicatorImageRatio(float imageRatio) {this.imageRatio = imageRatio;}

    public void setInfiniteIndicatorImageLayoutId(int imageLayoutId) {this.imageLayoutId = imageLayoutId;}

    public int getInfiniteIndicatorImageLayoutId()
    {
        return imageLayoutId;
    }


    public float getInfiniteIndicatorImageRatio() {
        return imageRatio;
    }

}
