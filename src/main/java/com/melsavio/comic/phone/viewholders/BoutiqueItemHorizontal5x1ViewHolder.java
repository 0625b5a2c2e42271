/*
 * Wraps a code-built BoutiqueItem5x1View and hands each bind straight to it; the holder keeps no
 * data of its own.
 */
package com.melsavio.comic.phone.viewholders;

import com.melsavio.comic.phone.adapters.BoutiqueItemClickListener;
import com.melsavio.comic.phone.custom_ui.BoutiqueItem5x1View;
import com.melsavio.loader.entitys.BoutiqueComicListItem;

/**
 * Ranking 5x1 row; the code-built view does its own binding.
 */
public class BoutiqueItemHorizontal5x1ViewHolder extends BoutiqueRecyclerViewHolder {
    public BoutiqueItem5x1View itemLayout;

    public BoutiqueItemHorizontal5x1ViewHolder(BoutiqueItem5x1View itemView) {
        super(itemView);
        // itemLayout is the same object as itemView, kept under its concrete type so bind needs no
        // cast.
        this.itemLayout = itemView;
    }

    public void bind(BoutiqueComicListItem item, BoutiqueItemClickListener listener) {
        itemLayout.bindData(item, listener);
    }
}
