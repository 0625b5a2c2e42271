/*
 * Binds image-based category rows, each with a wide cover scaled to the screen width, a
 * description and a grade. The constructor reads the screen width and computes one cover height.
 * bindItemView puts that height on each cover view before loading its image with the screen width
 * as the request size.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.ComicTypeOfPieceViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.loader.entitys.ComicTypeOfPieceItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;

/**
 * 漫画分类（图片）列表Adapter
 */
public class ComicTypeOfPieceAdapter extends HFRecyclerViewAdapter<ComicTypeOfPieceItem, ComicTypeOfPieceViewHolder> {

    private Context context;
    /**
     * Used as the request size for every cover image.
     */
    private int screenWidth = -1;
    /**
     * Computed once in the constructor and shared by all rows.
     */
    private int coverHeight;

    public ComicTypeOfPieceAdapter(Context context) {
        super(context);
        this.context = context;
        this.screenWidth = ContextUtil.getScreenWidth(context);
        this.coverHeight = computeCoverHeight();
    }

    public ComicTypeOfPieceViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_comictype_pieces, parent, false);
        return new ComicTypeOfPieceViewHolder(itemView);
    }

    public void bindItemView(ComicTypeOfPieceViewHolder holder, int position) {
        ComicTypeOfPieceItem comicTypeOfPieceItem = getItem(position);
        if (comicTypeOfPieceItem == null) {
            return;
        }
        //设置封面 设置所带文字
        holder.coverView.getLayoutParams().height = coverHeight;
        // Covers go to a shared cache folder rather than the download cover folder.
        ImageRequest imageRequest = new ImageRequest(comicTypeOfPieceItem.getCover(), screenWidth
                , "/melsavio/cache/lrucache");
        AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder()
                .setImageRequest(imageRequest)
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(true)
                .build();
        holder.coverView.setController(controller);
        holder.descriptionView.setText(comicTypeOfPieceItem.getDescription());
        holder.gradeView.setText(comicTypeOfPieceItem.getGrade());
    }

    public int computeCoverHeight() {
        // Scales the screen width by 602/1044 to keep the cover ratio. For example, 1080 / 1044 ×
        // 602 ≈ 622.76, which truncates to 622px.
        int coverHeight = (int) ((double) ContextUtil.getScreenWidth(mContext) / 1044 * 602);
        return coverHeight;
    }

    @Override
    public void onBindItemViewHolder(ComicTypeOfPieceViewHolder viewHolder, int position) {
        bindItemView(viewHolder, position);
    }

    @Override
    public ComicTypeOfPieceViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getContentItemViewType(int position) {
        // Every content row uses a single view type.
        return 1;
    }
}
