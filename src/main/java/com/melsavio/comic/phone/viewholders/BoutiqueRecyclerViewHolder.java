package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base holder of the boutique rows; each row type subclasses it with its own views.
 */
public class BoutiqueRecyclerViewHolder extends RecyclerView.ViewHolder {

    public BoutiqueRecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
