/*
 * Fills a list of suggested titles shown when a search returns no results, with one cover image
 * and one name per row. Each cover is loaded through the app's image loader at a fixed height from
 * resources, cached under one directory that getCacheDir exposes.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.BoutiqueItemScrollable1x10ChildViewHolder;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.loader.entitys.GuessLickReturnData;
import com.melsavio.loader.imageloader.ImageRequest;

/**
 * 搜索换文结果为空适配器
 */
public class ClassifySearchResultEmptyRecyclerAdapter extends BaseRecyclerViewAdapter<GuessLickReturnData,BoutiqueItemScrollable1x10ChildViewHolder>{

    private Context context;
    //默认图片高度
    private int itemImageHeight = -1;
    private String cacheDir ;

    public ClassifySearchResultEmptyRecyclerAdapter(Context context) {
        super(context);
        this.context = context ;
        itemImageHeight = context.getResources().getDimensionPixelSize(R.dimen.boutique_item_type1_recycler_item_img_height);
        // Every cover request is cached under this one directory.
        cacheDir = "/melsavio/cache/lrucache" ;
    }

    @Override
    public BoutiqueItemScrollable1x10ChildViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(BoutiqueItemScrollable1x10ChildViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    public BoutiqueItemScrollable1x10ChildViewHolder createHolder(ViewGroup parent, int viewType) {
        return new BoutiqueItemScrollable1x10ChildViewHolder(LayoutInflater.from(context).inflate(R.layout.main_boutique_item_type1_recycle_item,parent,false));
    }

    public int getItemImageHeight() {
        return itemImageHeight;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type and one holder layout, so holders can be reused for any
        // position.
        return 1;
    }

    public void bindHolder(BoutiqueItemScrollable1x10ChildViewHolder holder, int position) {
        GuessLickReturnData item =  getItem(position);
        // Skips rows whose item is null, leaving the holder's old cover and name in place.
        if (item != null) {
            // The same height is used for every request; it is read once in the constructor, not
            // measured per view.
            ImageRequest request = new ImageRequest(item.getCover(), itemImageHeight, cacheDir);
            //设置相关信息
            AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder().setImageRequest(request)
                    .setTapToRetryEnabled(false)
                    .setAutoPlayAnimations(true)
                    .build();
            holder.coverImage.setController(controller);
            holder.nameText.setText(item.getName());
        }
    }

    public String getCacheDir() {
        return cacheDir;
    }
}
