package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * One cover with its name below, as shown in horizontal comic lists. The search page's
 * "guess you like" list uses the same row.
 */
public class BoutiqueItemScrollable1x10ChildViewHolder extends RecyclerView.ViewHolder {
    public U17DraweeView coverImage;
    public TextView nameText;

    public BoutiqueItemScrollable1x10ChildViewHolder(View itemView) {
        super(itemView);

        coverImage = (U17DraweeView) itemView.findViewById(R.id.main_boutique_item_type1_cover);
        nameText = (TextView) itemView.findViewById(R.id.main_boutique_item_type1_name);
    }
}
