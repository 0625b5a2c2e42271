/*
 * Adapts the comics of one horizontally scrolling 1x10 row to child holders, with a single view
 * type for every position, inflated from one layout. Binding casts each entry to
 * BoutiqueComicItem_1x10, loads its cover at the width and cache path given in the constructor,
 * sets the name and picks a small leading badge from the entry's tag.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.interfaces.DraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.BoutiqueItemScrollable1x10ChildViewHolder;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.loader.entitys.BoutiqueComicItem;
import com.melsavio.loader.entitys.BoutiqueComicItem_1x10;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;

public class BoutiqueRecyclerViewItemAdapter extends BaseRecyclerViewAdapter<BoutiqueComicItem,
            BoutiqueItemScrollable1x10ChildViewHolder> {

    private Context context;
    private boolean isLoaded = false;
    private int coverWidth = -1;
    private String tag = BoutiqueRecyclerViewItemAdapter.class.getSimpleName();
    private String cachePath;

    public static final int VIEW_TYPE_ITEM = 1;
    /**
     * Holds the most recently bound holder; bindItem writes it first and then works only through
     * it.
     */
    private BoutiqueItemScrollable1x10ChildViewHolder boutiqueItemScrollable1x10ChildViewHolder;

    /**
     * coverWidth and cachePath are kept for every cover image request this adapter makes.
     */
    public BoutiqueRecyclerViewItemAdapter(Context context, String cachePath, int coverWidth) {
        super(context);

        this.context = context;
        this.coverWidth = coverWidth;
        this.cachePath = cachePath;
    }

    public BoutiqueItemScrollable1x10ChildViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(context).inflate(R.layout
                .main_boutique_item_type1_recycle_item, parent, false);
        BoutiqueItemScrollable1x10ChildViewHolder holder = new
                BoutiqueItemScrollable1x10ChildViewHolder(view);
        return holder;
    }


    /**
     * Returns before touching the holder when the item at the position is null, so in that case a
     * recycled holder keeps its previous cover, name and badge.
     */
    public void bindItem(BoutiqueItemScrollable1x10ChildViewHolder holder, int position) {
        boutiqueItemScrollable1x10ChildViewHolder = holder;
        BoutiqueComicItem_1x10 boutiqueComicItem_1x10 = (BoutiqueComicItem_1x10) getItem(position);
        if (null == boutiqueComicItem_1x10)
            return;
        ImageRequest imageRequest = new ImageRequest(boutiqueComicItem_1x10.getCover(),
                coverWidth, cachePath);
        DraweeController controller =
                MelsavioApp.newControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setTapToRetryEnabled(false)
                        .setAutoPlayAnimations(true)
                        .build();
        boutiqueItemScrollable1x10ChildViewHolder.coverImage.setController(controller);

        boutiqueItemScrollable1x10ChildViewHolder.nameText.setText(boutiqueComicItem_1x10.getName());
        String tag = boutiqueComicItem_1x10.getTag();
        Drawable drawable;
        // Badge size comes from two dimension resources truncated to whole pixels; setBounds is
        // needed because setCompoundDrawables draws a drawable only within bounds already set on
        // it.
        int drawableW = (int) context.getResources().getDimension(R.dimen.boutique_item_type1_text_drawable_width);
        int drawableH = (int) context.getResources().getDimension(R.dimen.boutique_item_type1_text_drawable_height);
        // Every branch sets the compound drawables, so a recycled holder does not keep an earlier
        // item's badge: "v" and "d" each get their own icon with 4dp padding, while a null or any
        // other tag clears it.
        if (tag == null) {
            boutiqueItemScrollable1x10ChildViewHolder.nameText.setCompoundDrawables(null, null, null, null);
        } else if (tag.equals("v")) {
            drawable = ContextCompat.getDrawable(context, R.mipmap.icon_user_v);
            drawable.setBounds(0, 0, drawableW, drawableH);
            boutiqueItemScrollable1x10ChildViewHolder.nameText.setCompoundDrawables(drawable, null, null, null);
            boutiqueItemScrollable1x10ChildViewHolder.nameText.setCompoundDrawablePadding(ContextUtil.dip2px(context, 4f));
        } else if (tag.equals("d")) {
            drawable = ContextCompat.getDrawable(context, R.mipmap.icon_subscription);
            drawable.setBounds(0, 0, drawableW, drawableH);
            boutiqueItemScrollable1x10ChildViewHolder.nameText.setCompoundDrawables(drawable, null, null, null);
            boutiqueItemScrollable1x10ChildViewHolder.nameText.setCompoundDrawablePadding(ContextUtil.dip2px(context, 4f));
        } else {
            boutiqueItemScrollable1x10ChildViewHolder.nameText.setCompoundDrawables(null, null, null, null);
        }

    }

    /**
     * One type for all positions, so any created holder can be reused for any entry.
     */
    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindItemViewHolder(BoutiqueItemScrollable1x10ChildViewHolder holder, int
            position) {
        bindItem(holder, position);
    }

    @Override
    public BoutiqueItemScrollable1x10ChildViewHolder onCreateItemViewHolder(ViewGroup viewGroup,
                                                      int inViewType) {
        BoutiqueItemScrollable1x10ChildViewHolder holder = createItemViewHolder(viewGroup, inViewType);
        return holder;
    }
}
