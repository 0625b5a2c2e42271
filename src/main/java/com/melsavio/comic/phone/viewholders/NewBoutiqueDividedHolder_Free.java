/*
 * Binds a free comic row: sets the cover height, loads the cover, writes name and author, and
 * hands the item to the parent class's shared binding.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.loader.entitys.BoutiqueDividedItem_free;

/**
 * Free comic row: cover with name and author.
 */
public class NewBoutiqueDividedHolder_Free extends NewBoutiqueRecyclerViewHolder {
    public U17DraweeView cover;
    public TextView name;
    public TextView author;

    public NewBoutiqueDividedHolder_Free(View itemView, Context context) {
        super(itemView, context);

        cover = (U17DraweeView) itemView.findViewById(R.id.boutique_divided_free_cover);
        name = (TextView) itemView.findViewById(R.id.boutique_divided_free_name);
        author = (TextView) itemView.findViewById(R.id.boutique_divided_free_author);
    }

    /**
     * height is the row height; the cover fills it.
     */
    public void bindItem(BoutiqueDividedItem_free item, int height) {
        cover.getLayoutParams().height = height;
        // Only the height decides the requested image size here; the cover's width is not
        // considered.
        loadImage(item.getCover(), cover, height);
        name.setText(item.getName());
        author.setText(item.getAuthorName());
        // The parent receives the row height as its size argument, the same number used for the
        // image above.
        super.bindItem(item, height);
    }
}
