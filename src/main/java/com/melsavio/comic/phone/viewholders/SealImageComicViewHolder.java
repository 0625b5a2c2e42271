package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * Cell of the seal image lists: cover, a mask over it, name and image count. The open and
 * closed lists use the same cell through subclasses.
 */
public class SealImageComicViewHolder extends RecyclerView.ViewHolder {
    public U17DraweeView cover;
    public View maskView;
    public TextView name;
    public TextView imageNum;

    public SealImageComicViewHolder(View itemView) {
        super(itemView);

        cover = (U17DraweeView) itemView.findViewById(R.id.seal_image_item_cover);
        maskView = itemView.findViewById(R.id.seal_image_item_mask);
        name = (TextView) itemView.findViewById(R.id.seal_image_item_name);
        imageNum = (TextView) itemView.findViewById(R.id.seal_image_item_num);
    }
}
