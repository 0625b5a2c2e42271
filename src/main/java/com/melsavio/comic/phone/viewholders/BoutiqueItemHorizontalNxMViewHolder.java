/*
 * Wraps a code-built BoutiqueItemNxMView and forwards each bind, item and click listener to it;
 * the holder stores nothing else.
 */
package com.melsavio.comic.phone.viewholders;

import com.melsavio.comic.phone.adapters.BoutiqueItemClickListener;
import com.melsavio.comic.phone.custom_ui.BoutiqueItemNxMView;
import com.melsavio.loader.entitys.BoutiqueComicListItem;

/**
 * NxM grid row; the code-built view does its own binding.
 */
public class BoutiqueItemHorizontalNxMViewHolder extends BoutiqueRecyclerViewHolder {
    public BoutiqueItemNxMView itemLayout;

    public BoutiqueItemHorizontalNxMViewHolder(BoutiqueItemNxMView itemView) {
        super(itemView);
        // The same object as itemView, typed so that bindData is callable directly.
        this.itemLayout = itemView;
    }

    public void bind(BoutiqueComicListItem item, BoutiqueItemClickListener listener) {
        itemLayout.bindData(item, listener);
    }
}
