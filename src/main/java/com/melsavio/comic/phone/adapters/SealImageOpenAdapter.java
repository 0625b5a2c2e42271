/*
 * Binds preview entries into the same three-column cover layout as the comic grid, showing only a
 * preview image and a name. The cover height is derived once from the screen width in the
 * constructor. Each bind fixes the cover view to that height and requests the image at it, so rows
 * stay uniform. A null holder or null item leaves the view untouched.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.SealImageOpenViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.loader.entitys.SealImageOpenItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;

public class SealImageOpenAdapter extends HFRecyclerViewAdapter<SealImageOpenItem,SealImageOpenViewHolder>{

    private int coverHeight;

    public SealImageOpenAdapter(Context context) {
        super(context);
        // Four 10dp gaps are removed and the rest is split three ways, then scaled by 296/224.
        // With a width of 720 and 20 for the 10dp value: 720-80=640, 640/3=213,
        // 296*(213/224.0)=281.46, truncated to 281.
        int actualWidth = ContextUtil.getScreenWidth(mContext)-ContextUtil.dpToPx(mContext,10f)*4;
        int actualCoverWidth = (int)(actualWidth/3.0);
        actualWidth = actualCoverWidth;
        coverHeight = (int)(296*(actualWidth/224d));
    }

    @Override
    public SealImageOpenViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_seal_image_base_item, parent, false);
        return new SealImageOpenViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(SealImageOpenViewHolder holder, int position) {
        if(holder==null){
            return;
        }
        final SealImageOpenItem comicItem = getItem(position);
        if(comicItem==null){
            return;
        }
        // Setting the layout height first keeps recycled rows the same size before the image
        // loads.
        holder.cover.getLayoutParams().height = coverHeight;
        ImageRequest request = new ImageRequest(comicItem.getPreviewImageUrl(),coverHeight, "/melsavio/cache/lrucache");
        AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder()
                .setImageRequest(request)
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(true)
                .build();
        holder.cover.setController(controller);
        holder.name.setText(comicItem.getName());
    }


    @Override
    public int getContentItemViewType(int position) {
        return 1;
    }
}
