/*
 * Keeps the layout and cover views of the classify grid's top row, found once by id for the
 * adapter to bind.
 */
package com.melsavio.comic.phone.viewholders;

import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * Top cover of the classify grid; the whole row is clickable.
 */
public class ClassifyGridTopItemViewHolder extends ClassifyGridBaseViewHolder {
    public View coverLayout;
    public U17DraweeView coverView;

    public ClassifyGridTopItemViewHolder(View itemView) {
        super(itemView);

        coverLayout = itemView.findViewById(R.id.classify_grid_top_layout);
        coverView = (U17DraweeView) itemView.findViewById(R.id.classify_grid_top_cover);
    }
}
