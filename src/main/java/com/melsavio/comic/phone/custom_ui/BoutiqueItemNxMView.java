/*
 * Shows a list section as a header strip above a grid that receives every comic in the list, laid
 * out by hand with no featured row. onMeasure records the grid's height, and onLayout then uses it
 * to place the grid directly under the header, so layout relies on an earlier measure pass.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.os.Build;
import android.widget.FrameLayout;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.BoutiqueItemClickListener;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.BoutiqueComicItem;
import com.melsavio.loader.entitys.BoutiqueComicListItem;

import java.util.List;

public class BoutiqueItemNxMView extends FrameLayout {

    private BoutiqueItemHeader headerView;
    private BotiqueItemChildNxMView childView;
    private int columns = 1;
    private int itemCount = 3;
    private float aspectRatio = 1;
    private int childHeight;

    /**
     * columns, itemCount and aspectRatio are only passed on to the grid built in init.
     */
    public BoutiqueItemNxMView(Context context, int columns, int itemCount, float aspectRatio) {
        super(context);
        this.columns = columns;
        this.itemCount = itemCount;
        this.aspectRatio = aspectRatio;

        init();
    }

    private void init() {
        setBackgroundColor(getResources().getColor(R.color.color_fcfff7));
        Context context = getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // With splitting off, touches from later fingers go to the child that received the
            // first one.
            setMotionEventSplittingEnabled(false);
        }
        headerView = new BoutiqueItemHeader(context);
        childView = new BotiqueItemChildNxMView(getContext(), columns, itemCount, aspectRatio);
        addView(headerView);
        addView(childView);
    }

    /**
     * A null data returns early and leaves the header and grid showing their earlier contents.
     */
    public void bindData(BoutiqueComicListItem data, BoutiqueItemClickListener listener) {
        if (data == null) {
            return;
        }
        headerView.bindData(data, listener);
        List<BoutiqueComicItem> comics = data.getBoutiqueComicItemList();
        // A null or empty list hides the grid so no previous contents remain visible.
        if (!DataTypeUtils.isEmpty(comics)) {
            childView.setVisibility(VISIBLE);
            childView.bindData(comics, listener);
        } else {
            childView.setVisibility(GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The header is placed at its fixed headerHeight, the same exact height it is measured
        // with.
        headerView.layout(getPaddingLeft(), getPaddingTop(), right - left, headerView.headerHeight);
        childView.layout(getPaddingLeft(), getPaddingTop() + headerView.headerHeight,
                right - left, getPaddingTop() + headerView.headerHeight + childHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int headerSpec = MeasureSpec.makeMeasureSpec(headerView.headerHeight, MeasureSpec.EXACTLY);
        headerView.measure(widthSpec, headerSpec);
        // The grid receives the parent's own specs, and its height is cached for onLayout.
        childView.measure(widthMeasureSpec, heightMeasureSpec);
        childHeight = childView.getMeasuredHeight();
        // Height is header plus grid: for example, a 40px header over a 300px grid gives 340px.
        setMeasuredDimension(width, headerView.headerHeight + childHeight);
    }
}
