/*
 * Builds a vertical stack in code: a fixed-height FrameLayout slot above a ViewPager that fills
 * the remaining height. Every constructor ends in setupLayout, which creates the layout params,
 * then the two children, and adds them from top to bottom. The slot starts GONE, so the pager
 * takes the whole height until something makes the slot visible.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melsavio.comic.phone.R;

@SuppressWarnings("deprecation")
public class BasePagerLayout extends LinearLayout {
    private FrameLayout frameContainer;   //包裹标题栏
    private Context context;
    private ViewPager viewPager;
    LayoutParams toolBarLayoutParams,contentLayoutParams;

    public BasePagerLayout(Context context) {
        super(context);
        this.context = context;
        this.setupLayout();
    }

    /**
     * Attributes and style are not passed to LinearLayout, because every constructor ends up in
     * the one-argument form.
     */
    public BasePagerLayout(Context context, AttributeSet attrs) {
        this(context);
    }

    public BasePagerLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }


    private void setupLayout() {
        initLayoutParams();
        // initViews reads the params created just above, so these two calls must keep this order.
        initViews();
        addView(frameContainer);
        addView(viewPager);
        this.setId(R.id.base_pager_ll);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    private void initLayoutParams() {
        toolBarLayoutParams= new LayoutParams(LayoutParams.MATCH_PARENT,(int)getResources().getDimension(R.dimen.default_tool_bar_height));
        contentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,0);
        contentLayoutParams.weight = 1;
    }

    private void initViews() {
        frameContainer = new FrameLayout(context);
        frameContainer.setId(R.id.base_pager_fl);
        frameContainer.setVisibility(GONE);
        frameContainer.setLayoutParams(toolBarLayoutParams);

        viewPager = new ViewPager(context);
        viewPager.setId(R.id.base_pager_fragment_vp);
        viewPager.setVisibility(VISIBLE);
        viewPager.setLayoutParams(contentLayoutParams);
    }
}
