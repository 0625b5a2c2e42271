/*
 * Renders a ranked block of up to five comics under a title-only header, as a FrameLayout that
 * measures and places its children itself. init builds one BoutiqueItemHeader and five row views
 * once, and bindData later fills them from a BoutiqueComicListItem and wires their clicks.
 * onMeasure gives each row an exact size and sizes the whole view to the header plus five
 * fixed-height slots. onLayout stacks the rows below the header using the same spacing and
 * itemHeight pixel values that init computes. Child index 0 is the header and indexes 1 to 5 are
 * the rows, an order that every method relies on.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.BoutiqueItemClickListener;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.BoutiqueComicItem;
import com.melsavio.loader.entitys.BoutiqueComicItem_5x1;
import com.melsavio.loader.entitys.BoutiqueComicListItem;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

import java.util.List;

public class BoutiqueItem5x1View extends FrameLayout
{
    /**
     * Sizes in dp; init converts them to pixels and stores them in the instance fields below.
     */
    private static int spacingDp = 5;
    private static int itemHeightDp = 90;
    private static int headerHeightDp = 48;

    private int spacing = 0;
    private int itemHeight = 0;
    /**
     * Badge resources indexed by row position; the fourth and fifth rows are given -1 instead of a
     * resource.
     */
    private int[] badgeIcons = {
            R.mipmap.icon_yaoqiniang_first, R.mipmap.icon_yaoqiniang_second,
            R.mipmap.icon_yaoqiniang_third, -1, -1
    };
    /**
     * Rank number icons, one per row, indexed the same way as badgeIcons.
     */
    private int[] rankIcons = {
            R.mipmap.icon_rank_first, R.mipmap.icon_rank_second, R.mipmap.icon_rank_third,
            R.mipmap.icon_rank_fourth, R.mipmap.icon_rank_fifth
    };

    private BoutiqueItemHeader headerView;

    public BoutiqueItem5x1View(Context context)
    {
        super(context);
        init();
    }

    public BoutiqueItem5x1View(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public BoutiqueItem5x1View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        setBackgroundColor(Color.parseColor("#FCFFF7"));

        Context mContext = getContext();
        Resources resources = mContext.getResources();
        spacing = ContextUtil.dpToPxFromResources(resources, spacingDp);
        itemHeight = ContextUtil.dpToPxFromResources(resources, itemHeightDp);

        // Turns off motion event splitting so one gesture is not split across two rows; the call
        // is guarded because the method only exists from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setMotionEventSplittingEnabled(false);
        }

        spacing = ContextUtil.dpToPx(mContext, spacingDp);
        itemHeight = ContextUtil.dpToPx(mContext, itemHeightDp);

        headerView = new BoutiqueItemHeader(mContext, BoutiqueItemHeader.TYPE_TITLE_ONLY);
        // The header stores this value in headerHeight, which onMeasure and onLayout read instead
        // of the header's own measured height.
        headerView.setViewHeight(ContextUtil.dpToPxFromResources(resources, headerHeightDp));
        addView(headerView);

        // Adds exactly five rows after the header; onMeasure measures indexes 1 to 5 without
        // checking the child count, so this number must match.
        for (int i = 0; i < 5; i++)
        {
            BoutiqueItem5x1ChildView childView = new BoutiqueItem5x1ChildView(mContext);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            childView.setLayoutParams(layoutParams);
            addView(childView);
        }
    }

    /**
     * Binds the header and the rows from the item; a null item leaves the whole view unchanged.
     */
    public void bindData(BoutiqueComicListItem item, final BoutiqueItemClickListener listener)
    {
        if (item != null)
        {
            headerView.bindData(item, listener);

            List<BoutiqueComicItem> boutiqueComicItem_5x1List = item.getBoutiqueComicItemList();
            // A null or empty list hides the rows so no previous comics remain visible.
            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(DataTypeUtils.isEmpty(boutiqueComicItem_5x1List) ? INVISIBLE : VISIBLE);
            }

            if (!DataTypeUtils.isEmpty(boutiqueComicItem_5x1List)){

                int size = boutiqueComicItem_5x1List.size();

                // List index i maps to child i + 1 and to badgeIcons[i] and rankIcons[i]; an entry
                // that is null or is not a BoutiqueComicItem_5x1 keeps its row's previous content
                // and listener.
                for (int i = 0; i < size && i <= 5; i++){
                    final BoutiqueComicItem comicItem  = boutiqueComicItem_5x1List.get(i);

                    if (comicItem != null && comicItem instanceof BoutiqueComicItem_5x1)
                    {
                        // child 0 is the header, comic rows start at index 1
                        BoutiqueItem5x1ChildView childView = (BoutiqueItem5x1ChildView) getChildAt(i + 1);
                        if (childView == null)
                            return;

                        childView.bindData((BoutiqueComicItem_5x1)comicItem, badgeIcons[i], rankIcons[i], i);
                        // Each click plays the shared sound and then reports the comic with a null
                        // second argument and position -1.
                        childView.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                SoundPoolManager.getInstance().play(getContext());
                                if (listener != null)
                                    listener.onComicClicked(comicItem,null,-1);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The header spans from the padding edge to the view width, and from the top padding down
        // to headerHeight.
        headerView.layout(getPaddingLeft(), getPaddingTop(), r - l, headerView.headerHeight);

        // Example in dp: with spacing 5 and itemHeight 90, each row is 80 tall, starts 10 from the
        // left edge and ends 10 short of the right edge. The next row starts 90 lower, so row k
        // (counting from 0) has its top at headerHeight + 90k.
        int childObjectivelyHeight = itemHeight - spacing * 2;
        int childTop = headerView.headerHeight;
        int childLeft = spacing * 2;
        int childWidth = getMeasuredWidth();
        int childRight = childLeft + childWidth - spacing * 4;
        int childBottom = childTop + childObjectivelyHeight;

        int childViewCount = getChildCount();
        for (int i = 1; i < childViewCount; i++)
        {
            View child = getChildAt(i);
            child.layout(childLeft, childTop, childRight, childBottom);
            childTop += childObjectivelyHeight + spacing * 2;
            childBottom += childObjectivelyHeight + spacing * 2;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Rows get an exact width of viewWidth minus four spacings and an exact height of
        // itemHeight minus two spacings; the header gets the full width and headerHeight.
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = viewWidth - spacing * 4;
        int objectivelyChildHeight = itemHeight - spacing * 2;
        for (int i = 1; i < 6; i++)
        {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidthSpec, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(objectivelyChildHeight, MeasureSpec.EXACTLY));
        }
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(headerView.headerHeight, MeasureSpec.EXACTLY);
        headerView.measure(widthMeasureSpec, heightMeasureSpec);
        // Total height in dp is 5 rows of 80, plus 50 of spacing, plus the header, plus 15 of
        // bottom space. That is 465 + header, or 513 with the 48 dp header set in init, ignoring
        // pixel rounding.
        setMeasuredDimension(viewWidth, objectivelyChildHeight * 5 + spacing * 10 + headerView.headerHeight
                + ContextUtil.dpToPx(getContext(), 15.0F));
    }
}
