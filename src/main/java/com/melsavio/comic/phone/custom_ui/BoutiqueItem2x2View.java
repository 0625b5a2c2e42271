/*
 * Draws a header row above a two-column grid of comic cells. Each cell is a cover image with a
 * progress strip over its bottom edge and a name line below. ChildViewCluster is not a view
 * itself: it adds its three views straight into this FrameLayout and measures and places them for
 * this view. onMeasure works out the cell size from the offered width and stores it in itemWidth
 * and itemHeight, which onLayout and bindData then read. bindData fills clusters in list order and
 * gives each cell's cover and name one shared click handler.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.BoutiqueItemClickListener;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.BoutiqueComicItem;
import com.melsavio.loader.entitys.BoutiqueComicItem_2x2;
import com.melsavio.loader.entitys.BoutiqueComicListItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * a view group that contains (by default 4) child views called ChildViewCluster, each cluster
 * has 3 views, a image and two text-views, it looks like:
 *
 * ____________________________________
 * | {.image......}  {.image......}   |
 * | [..............]  [.............] |
 * | <<<name>>>        <<<name>>>     |
 * | {.image......}   {.image......})*|
 * | [..............]  [.............] |
 * | <<<name>>>        <<<name>>>     |
 * ____________________________________
 */

public class BoutiqueItem2x2View extends FrameLayout {
    /**
     * Converted to pixels in init and used as the unit for every horizontal gap.
     */
    private static int spacingDp = 5;

    private BoutiqueItemHeader header;
    private List<ChildViewCluster> clusters;

    private int spacing = 0;
    /**
     * Cover height as a fraction of the cell width; heightRatio gives the whole cell's height the
     * same way.
     */
    private float coverRatio = 0.65833336F;
    private float heightRatio = 0.9f;

    // values of these two params will be calculated automatically
    private int itemWidth = -1;
    private int itemHeight = -1;

    private int itemCount = 4;

    public BoutiqueItem2x2View(Context context) {
        super(context);
        clusters = new ArrayList<ChildViewCluster>();
        init();
    }

    public BoutiqueItem2x2View(Context context, int itemCount) {
        super(context);
        clusters = new ArrayList<ChildViewCluster>();
        // Set before init, because init creates one cluster for each of itemCount; the other
        // constructors keep the default of 4.
        this.itemCount = itemCount;
        init();
    }

    public BoutiqueItem2x2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        clusters = new ArrayList<ChildViewCluster>();
        init();
    }

    public BoutiqueItem2x2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clusters = new ArrayList<ChildViewCluster>();
        init();
    }

    private void init() {
        setBackgroundColor(getResources().getColor(R.color.color_fcfff7));

        Context context = getContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setMotionEventSplittingEnabled(false);
        }

        spacing = ContextUtil.dip2px(context, spacingDp);

        // The header is added first, so it is child 0 and every cluster's views come after it in
        // the child list.
        header = new BoutiqueItemHeader(context);
        addView(header);

        clusters.clear();
        for (int i = 0; i < itemCount; i++) {
            ChildViewCluster cluster = new ChildViewCluster(context, this);
            clusters.add(cluster);
        }
    }

    public void bindData(BoutiqueComicListItem entity, final BoutiqueItemClickListener listener) {
        // A null entity returns without touching the header or the clusters, so they keep what
        // they last showed.
        if (entity == null) {
            return;
        }

        header.bindData(entity, listener);

        final List<BoutiqueComicItem> items = entity.getBoutiqueComicItemList();
        if (DataTypeUtils.isEmpty(items)) {
            // A null or empty list clears the clusters so no previous comics remain.
            for (ChildViewCluster cluster : clusters) {
                cluster.cover.setController(null);
                cluster.cover.setOnClickListener(null);
                cluster.nameView.setText("");
                cluster.nameView.setOnClickListener(null);
                cluster.updateView.setText("");
            }
            return;
        }

        int size = items.size();
        // Only the first min(size, itemCount) clusters are rebound; with a shorter list the rest
        // keep their earlier content.
        for (int i = 0; i < size && i < itemCount; i++) {
            final BoutiqueComicItem item = items.get(i);
            ChildViewCluster cluster = clusters.get(i);
            cluster.bindItem(item, itemWidth);

            // This handler checks the listener for null at click time; the click sound plays in
            // either case.
            OnClickListener onClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(getContext());
                    if(listener!=null){
                        listener.onComicClicked(item,null,-1);
                    }
                }
            };

            cluster.nameView.setOnClickListener(onClick);
            cluster.cover.setOnClickListener(onClick);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        header.layout(getPaddingLeft(), getPaddingTop(), right - left, header.headerHeight);


        // Cells sit directly below the header, with no vertical gap between rows.
        int sy = header.headerHeight;
        int sx = spacing*2;
        int size = clusters.size();
        for (int i = 0; i < size; i++) {
            ChildViewCluster cluster = clusters.get(i);
            // Fills two columns row by row, so i=3 gives row 1, column 1. The left edge is
            // 2·spacing + column·(itemWidth + 2·spacing). At 1080 px wide, with 15 px spacing and
            // 495 px cells, the columns span 30–525 and 555–1050, leaving 30 px on each outer
            // side.
            int row = i / 2;
            int column = i - 2 * row;
            int l = sx + column * itemWidth + 2*column*spacing;
            int r = l + itemWidth;
            int t = sy + row * itemHeight;
            int b = t + itemHeight;
            cluster.layoutViews(l, t, r, b);
            sy = header.headerHeight;
            sx = spacing * 2;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Six spacings cover the two outer margins and the double gap between the columns.
        // Example: 1080 px and 15 px spacing give (1080 − 90)/2 = 495 px wide and round(495 · 0.9)
        // = 446 px tall.
        itemWidth = (width - spacing * 6) / 2;
        itemHeight = Math.round(itemWidth * heightRatio);
        int size = clusters.size();
        for (int i = 0; i < size; i++) {
            ChildViewCluster cluster = clusters.get(i);
            cluster.measureViews(itemWidth, itemHeight, coverRatio);
        }

        // Height is itemHeight · itemCount / 2 plus the header height; the height spec is not
        // used.
        int height = itemHeight * itemCount / 2;
        height += header.headerHeight;


        int widthMS = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int headerMS = MeasureSpec.makeMeasureSpec(header.headerHeight, MeasureSpec.EXACTLY);
        header.measure(widthMS, headerMS);

        setMeasuredDimension(width, height);

    }

    /**
     * Holds one cell's cover, name and update views. The parent owns them as children; this class
     * only sizes, places and fills them.
     */
    private static class ChildViewCluster {

        public U17DraweeView cover;
        public TextView nameView, updateView;

        private Context context;

        private int updateHeight = 0;

        public ChildViewCluster(Context context, ViewGroup parent) {
            this.context = context;
            Resources rs = context.getResources();
            cover = U17DraweeView.create(context, R.mipmap.main_recycler_image_default);
            // Added in the order cover, name, update, so the update strip is drawn on top of the
            // cover it overlaps.
            parent.addView(cover);
            nameView = new TextView(context);
            nameView.setSingleLine();
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            int textSize = rs.getDimensionPixelOffset(R.dimen.boutique_item_tv_name_middle_sp);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            nameView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            nameView.setTextColor(rs.getColor(R.color.text_color_555555));
            parent.addView(nameView);

            updateHeight = rs.getDimensionPixelOffset(R.dimen.boutique_item_tv_update_height_dp);
            updateView = new TextView(context);
            updateView.setPadding(ContextUtil.dip2px(context, 9.0F), 0, 0, 0);
            updateView.setSingleLine();
            updateView.setEllipsize(TextUtils.TruncateAt.END);
            updateView.setTextColor(rs.getColor(R.color.white));
            textSize = rs.getDimensionPixelOffset(R.dimen.boutique_item_tv_update_sp);
            updateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            updateView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            updateView.setBackgroundColor(rs.getColor(R.color.boutique_item_update_bg));
            parent.addView(updateView);
        }

        public void measureViews(int width, int height, float coverRatio) {

            // The cover takes round(width · coverRatio), e.g. 326 px for a 495 px cell. The name
            // gets the rest of the cell height, 446 − 326 = 120 px, and the update strip gets its
            // fixed dimension height.
            int coverH = Math.round(width * coverRatio);
            int widthMS = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightMS = MeasureSpec.makeMeasureSpec(coverH, MeasureSpec.EXACTLY);
            cover.measure(widthMS, heightMS);

            heightMS = MeasureSpec.makeMeasureSpec(updateHeight, MeasureSpec.EXACTLY);
            updateView.measure(widthMS,heightMS);

            heightMS = MeasureSpec.makeMeasureSpec(height - coverH, MeasureSpec.EXACTLY);
            nameView.measure(widthMS, heightMS);

        }

        public void layoutViews(int left, int top, int right, int bottom) {
            // Uses the heights from measureViews, so it must run after a measure pass. The update
            // strip is aligned to the cover's bottom edge, inside the cover.
            int coverB = top + cover.getMeasuredHeight();
            cover.layout(left, top, right ,coverB);

            int updateH = updateView.getMeasuredHeight();
            updateView.layout(left, coverB - updateH, right, coverB);
            nameView.layout(left, coverB, right, bottom);
        }

        public void bindItem(BoutiqueComicItem item, int itemWidth) {
            ImageRequest imageRequest = new ImageRequest(item.getCover(),itemWidth,
                    "/melsavio/cache/static");
            final AbstractDraweeController mDraweeController = MelsavioApp.newDraweeControllerBuilder().setImageRequest(imageRequest)
                    .setTapToRetryEnabled(false).setAutoPlayAnimations(true).build();
            cover.setController(mDraweeController);
            // Only 2x2 items set the name and progress text; other subtypes get a cover but keep
            // whatever text the cluster showed before.
            if (item instanceof BoutiqueComicItem_2x2) {
                BoutiqueComicItem_2x2 comic = (BoutiqueComicItem_2x2) item;
                nameView.setText(comic.getName());
                String cornerInfo = comic.getCornerInfo();
                if (TextUtils.isEmpty(cornerInfo)) {
                    updateView.setText("");
                } else {
                    updateView.setText("更新至 " + cornerInfo + " 话");
                }
            }
        }
    }
}
