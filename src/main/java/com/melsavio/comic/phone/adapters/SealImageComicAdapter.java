/*
 * Binds comic entries into a grid of three equal-width covers per row, each row showing a cover
 * image, a name and an unlocked-versus-total image count. The constructor works out one cover
 * height from the screen width, and each bind that gets both a holder and an item uses that height
 * twice: for the view's layout height and for the image request. Null holders or items are skipped
 * without touching the view.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.SealImageComicViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.loader.entitys.SealImageComicItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;

public class SealImageComicAdapter extends HFRecyclerViewAdapter<SealImageComicItem,SealImageComicViewHolder> {

    /**
     * Pixel height for every cover, set once in the constructor and never changed afterwards.
     */
    private int coverHeight;

    public SealImageComicAdapter(Context context) {
        super(context);
        // Screen width minus four 10dp gaps, split three ways, then scaled by 296/224 to get the
        // height. With a width of 1080 and 30 for the 10dp value: 1080-120=960, 960/3=320,
        // 296*(320/224.0)=422.86, truncated to 422.
        int actualWidth = ContextUtil.getScreenWidth(mContext)-ContextUtil.dpToPx(mContext,10f)*4;
        int actualCoverWidth = (int)(actualWidth/3.0);
        actualWidth = actualCoverWidth;
        coverHeight = (int)(296*(actualWidth/224d));
    }

    @Override
    public SealImageComicViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_seal_image_base_item, parent, false);
        return new SealImageComicViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(SealImageComicViewHolder holder, int position) {
        if(holder==null){
            return;
        }
        final SealImageComicItem comicItem = getItem(position);
        if(comicItem==null){
            return;
        }
        // The height is set before loading so a recycled cell keeps the same size whatever image
        // arrives.
        holder.cover.getLayoutParams().height = coverHeight;
        ImageRequest request = new ImageRequest(comicItem.getCover(),coverHeight, "/melsavio/cache/lrucache");
        AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder()
                .setImageRequest(request)
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(true)
                .build();
        holder.cover.setController(controller);
        holder.name.setText(comicItem.getName());
        holder.imageNum.setVisibility(View.VISIBLE);
        // Reads as the unlocked count, a slash, then the total count, each followed by the unit
        // character.
        holder.imageNum.setText(comicItem.getUnLockImageNum()+"张/"+comicItem.getAllImageNum()+"张");
    }


    @Override
    public int getContentItemViewType(int position) {
        return 1;
    }

}
