/*
 * Keeps the views of one gift cell for a RecyclerView adapter, looked up once by id when the
 * holder is built.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * Gift cell: image, name, count and price; the cell shows its selected state.
 */
public class GiftViewHolder extends RecyclerView.ViewHolder {
    public View imageLayout;
    public U17DraweeView giftImageView;
    public TextView nameView;
    public TextView countView;
    public TextView priceView;

    public GiftViewHolder(View itemView) {
        super(itemView);

        // imageLayout stays an uncast View, so any view type works for that id. The other lookups
        // require the widget types they are cast to.
        imageLayout = itemView.findViewById(R.id.item_gift_image_layout);
        giftImageView = (U17DraweeView) itemView.findViewById(R.id.item_gift_image);
        nameView = (TextView) itemView.findViewById(R.id.item_gift_name);
        countView = (TextView) itemView.findViewById(R.id.item_gift_count);
        priceView = (TextView) itemView.findViewById(R.id.item_gift_price);
    }
}
