package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * One cover with its name below, in the "guess you like" list of a search without results.
 */
public class ClassifySearchResultEmptyRecyclerViewHolder extends RecyclerView.ViewHolder {
    public U17DraweeView coverView;
    public TextView nameView;

    public ClassifySearchResultEmptyRecyclerViewHolder(View itemView) {
        super(itemView);
        coverView = (U17DraweeView) itemView.findViewById(R.id.main_boutique_item_type1_cover);
        nameView = (TextView) itemView.findViewById(R.id.main_boutique_item_type1_name);
    }
}
