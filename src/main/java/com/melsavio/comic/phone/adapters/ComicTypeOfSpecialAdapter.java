/*
 * Binds special-topic items into a RecyclerView list. Each row shows a title, a subtitle, a cover
 * image requested at screen width, and a corner tag picture chosen from the item's tag. The cover
 * height is computed once in the constructor and applied to every bound row, so all covers share
 * one size. The parent adapter's item hooks delegate to the public create and bind methods.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.U17ToolBarRecyclerFragment;
import com.melsavio.comic.phone.viewholders.ComicTypeOfSpecialViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.loader.entitys.ComicTypeOfSpecialItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;

public class ComicTypeOfSpecialAdapter extends HFRecyclerViewAdapter<ComicTypeOfSpecialItem, ComicTypeOfSpecialViewHolder>
        implements U17ToolBarRecyclerFragment.IArgConSet {
    private Context context;

    private int coverHeight;
    /**
     * Overwritten in the constructor before any binding happens. It is passed as the target width
     * of each cover image request.
     */
    private int screenWidth = -1;

    public ComicTypeOfSpecialAdapter(Context context) {
        super(context);
        this.context = context;
        screenWidth = ContextUtil.getScreenWidth(context);
        // Runs after super(context) because computeCoverHeight reads the inherited mContext. The
        // result is cached, so rotation or a screen-width change is not picked up until a new
        // adapter is built.
        coverHeight = computeCoverHeight();
    }

    // Cover keeps a 350:165 aspect ratio over the screen width minus both side margins.
    private int computeCoverHeight() {
        int marginWith = ContextUtil.dpToPx(mContext, 5.0f);
        // Example: on a 1080px screen at density 3 the margin is 15px, so (1080 - 30) / 350 * 165
        // = 3 * 165 = 495px.
        int coverHeight = (int) ((ContextUtil.getScreenWidth(context) - marginWith * 2) / 350.0 * 165.0);
        return coverHeight;
    }

    public ComicTypeOfSpecialViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ComicTypeOfSpecialViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comictype_special, parent, false), context);
    }

    public void bindViewHolder(ComicTypeOfSpecialViewHolder holder, int position) {
        ComicTypeOfSpecialItem item = getItem(position);

        if (item != null) {
            holder.titleView.setText(item.getTitle());
            holder.subTitleView.setText(item.getSubTitle());
            // Every row, including recycled ones, gets the same cached cover height.
            holder.coverView.getLayoutParams().height = coverHeight;

            ImageRequest request = new ImageRequest(item.getCover(), screenWidth, "/melsavio/cache/static");
            AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder().setImageRequest(request).
                    setTapToRetryEnabled(false).setAutoPlayAnimations(true).build();
            holder.coverView.setController(controller);

            int tag = item.getTag();
            // Tags 1 to 3 show the badge, and any other value hides it. Visibility is set on every
            // bind so that a recycled row never keeps a badge from an earlier item. INVISIBLE
            // keeps the badge's space, so the row layout does not shift.
            if (tag >= 1 && tag <= 3) {
                holder.tagImage.setVisibility(View.VISIBLE);
            } else {
                holder.tagImage.setVisibility(View.INVISIBLE);
            }
            if (tag == 1) {
                holder.tagImage.setImageResource(R.mipmap.boutique_special_tag_comic);
            } else if (tag == 2) {
                holder.tagImage.setImageResource(R.mipmap.boutique_special_tag_activity);
            } else if (tag == 3) {
                holder.tagImage.setImageResource(R.mipmap.boutique_special_tag_space);
            }
        }
    }

    @Override
    public void setConTagType(String argument) {

    }

    @Override
    public void onBindItemViewHolder(ComicTypeOfSpecialViewHolder holder, int position) {
        bindViewHolder(holder, position);
    }

    @Override
    public ComicTypeOfSpecialViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getContentItemViewType(int position) {
        // A single content view type means every row is inflated from the same layout.
        return 1;
    }

    @Override
    public void setArgCon(int position) {

    }
}
