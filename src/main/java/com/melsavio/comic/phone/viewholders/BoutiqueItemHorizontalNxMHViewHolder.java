package com.melsavio.comic.phone.viewholders;

import com.melsavio.comic.phone.adapters.BoutiqueItemClickListener;
import com.melsavio.comic.phone.custom_ui.BoutiqueItemNxMHView;
import com.melsavio.loader.entitys.BoutiqueComicListItem;

/**
 * NxM row with a large top item; the code-built view does its own binding.
 */
public class BoutiqueItemHorizontalNxMHViewHolder extends BoutiqueRecyclerViewHolder {
    public BoutiqueItemNxMHView itemLayout;

    public BoutiqueItemHorizontalNxMHViewHolder(BoutiqueItemNxMHView itemView) {
        super(itemView);
        this.itemLayout = itemView;
    }

    public void bind(BoutiqueComicListItem item, BoutiqueItemClickListener listener) {
        itemLayout.bindData(item, listener);
    }
}
