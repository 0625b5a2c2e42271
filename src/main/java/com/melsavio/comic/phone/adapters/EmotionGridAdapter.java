/*
 * Binds emotion entries into grid cells, all content rows sharing view type 1. Position 17 shows
 * the entity's drawable resource, while every other position loads a bitmap from the entity's
 * image path at 30 dp square through ImageLoadHelper.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.models.EmotionEntity;
import com.melsavio.comic.phone.viewholders.EmotionViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.loader.ImageLoadHelper;
import com.melsavio.utils.ContextUtil;

public class EmotionGridAdapter extends HFRecyclerViewAdapter<EmotionEntity, EmotionViewHolder> {
    private Context context;
    public EmotionGridAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getContentItemViewType(int position) {
        return 1;
    }

    /**
     * One sixth of the screen width, truncated: a 1080-pixel screen gives 180.
     */
    private int getItemWidth() {
        return (int) (ContextUtil.getScreenWidth(mContext) / 6.0);
    }

    @Override
    public EmotionViewHolder onCreateItemViewHolder(ViewGroup parent, int footerType) {
        return new EmotionViewHolder(LayoutInflater.from(context).inflate(R.layout.emotion_item, parent, false));
    }

    @Override
    public void onBindItemViewHolder(EmotionViewHolder holder, final int position) {
        final EmotionEntity emotionEntity = getItem(position);
        if (emotionEntity != null) {
           // This position takes its image from a resource id instead of a path.
           if (position == 17) {
               holder.imageView.setImageResource(emotionEntity.getImageResId());
           } else {
               String url = emotionEntity.getImagePath();
               // A null or empty path clears the image.
               if (url != null && !url.equals("")) {
                   // The bitmap is requested at the pixel size of 30 dp in both dimensions,
                   // converted for the current screen density.
                   int imageSize = ContextUtil.dpToPx(context ,30f);
                   Bitmap bitmap = ImageLoadHelper.getInstance().loadBitmap(url, imageSize, imageSize);
                   holder.imageView.setImageBitmap(bitmap);
               } else {
                   holder.imageView.setImageBitmap(null);
               }
           }
        }
    }
}
