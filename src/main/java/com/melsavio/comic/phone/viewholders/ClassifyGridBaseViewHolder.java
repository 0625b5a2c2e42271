package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base holder of the classify grid; each row type subclasses it with its own views.
 */
public class ClassifyGridBaseViewHolder extends RecyclerView.ViewHolder {

    public ClassifyGridBaseViewHolder(View itemView) {
        super(itemView);
    }
}
