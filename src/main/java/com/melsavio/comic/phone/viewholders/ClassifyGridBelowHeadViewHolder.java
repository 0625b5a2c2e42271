package com.melsavio.comic.phone.viewholders;

import android.view.View;

/**
 * Static header row below the classify categories; it binds nothing.
 */
public class ClassifyGridBelowHeadViewHolder extends ClassifyGridBaseViewHolder {

    public ClassifyGridBelowHeadViewHolder(View itemView) {
        super(itemView);
    }
}
