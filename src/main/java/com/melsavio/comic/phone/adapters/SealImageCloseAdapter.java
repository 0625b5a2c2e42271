/*
 * Lays out image items as rows with a blurred image, a mask over it and a name. Every image shares
 * one pixel size worked out in the constructor from the screen width. Binding sizes the image and
 * mask, loads the blurred image URL through the app's image loader with a fresh controller, and
 * fills in the name. findPositionByIds finds an item by chapter and image id, and every row has
 * view type 1.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.SealImageCloseViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.loader.entitys.SealImageCloseItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;

public class SealImageCloseAdapter extends HFRecyclerViewAdapter<SealImageCloseItem,SealImageCloseViewHolder> {
    /**
     * The one pixel size used as the image and mask height and passed to each image request.
     */
    private int imageSize;
    public SealImageCloseAdapter(Context context) {
        super(context);
        int screenWidth= ContextUtil.getScreenWidth(this.context);
        // Three columns with four 10dp gaps; for example, on a 1080-pixel screen with 10dp as 30
        // pixels this gives (1080 - 120) / 3.0 = 320.
        imageSize=(int)((screenWidth-ContextUtil.dpToPx(this.context,10)*4)/3.0);
        // Continuing the example: 320 / 224.0 × 296.0 = 422.86, truncated to 422.
        imageSize=(int)(imageSize/224.0*296.0);//按 224:296 的比例换算高度
    }


    @Override
    public SealImageCloseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createSealImageHolder(parent,viewType);
    }

    @Override
    public void onBindItemViewHolder(SealImageCloseViewHolder holder, int position) {
        this.bindSealImageHolder(holder,position);
    }

    public SealImageCloseViewHolder createSealImageHolder(ViewGroup parent, int viewType) {
        return new SealImageCloseViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_seal_image_base_item,parent,false));
    }

    /**
     * A null holder or item leaves the row as it was.
     */
    public void bindSealImageHolder(SealImageCloseViewHolder holder, int position) {
        if(holder!=null){
            SealImageCloseItem item=getItem(position);
            if(item!=null){
                holder.imageView.getLayoutParams().height=imageSize;
                holder.imageView.getLayoutParams().height=imageSize;
                // Each bind builds a new controller with tap-to-retry off and animations playing
                // automatically, and hands it to the image view.
                ImageRequest request = new ImageRequest(item.getBlurImageUrl(), imageSize, "/melsavio/cache/lrucache");
                AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder()
                        .setImageRequest(request)
                        .setTapToRetryEnabled(false)
                        .setAutoPlayAnimations(true)
                        .build();
                holder.imageView.setController(controller);
                holder.maskView.getLayoutParams().height=imageSize;
                holder.maskView.setVisibility(View.VISIBLE);
                holder.name.setText(item.getName());
            }
        }
    }

    /**
     * Linear scan that returns the first matching index in the data list, not an adapter position;
     * it returns -1 for a null or empty list or when nothing matches, and it skips null entries.
     */
    public int findPositionByIds(int chapterId,int imageId){
        if(getDataList()==null)return -1;
        else if(getDataList().isEmpty())return -1;
        int count=getDataList().size();
        for (int i=0;i<count;i++){
            SealImageCloseItem item=getDataList().get(i);
            if(item!=null&&item.getChapterId()==chapterId&&item.getImageId()==imageId){
                return i;
            }
        }
        return -1;
    }

    /**
     * There is a single content row type, so all rows can share recycled holders.
     */
    @Override
    public int getContentItemViewType(int position){
        return 1;
    }
}
