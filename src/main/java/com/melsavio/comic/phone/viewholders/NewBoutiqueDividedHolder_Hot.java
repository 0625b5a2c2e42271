/*
 * Binds a hot comic row of the boutique list: the cover takes the row height, and the texts come
 * from the item. The tag is shown only when the item names the group it belongs to. The parent
 * class's shared binding runs last.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.loader.entitys.BoutiqueDividedItem_hot;

/**
 * Hot comic row: cover, name, author, description and its tag.
 */
public class NewBoutiqueDividedHolder_Hot extends NewBoutiqueRecyclerViewHolder {
    public U17DraweeView cover;
    public TextView name;
    public TextView author;
    public TextView description;
    public TextView tag;

    public NewBoutiqueDividedHolder_Hot(View itemView, Context context) {
        super(itemView, context);

        cover = (U17DraweeView) itemView.findViewById(R.id.boutique_divided_hot_cover);
        name = (TextView) itemView.findViewById(R.id.boutique_divided_hot_name);
        author = (TextView) itemView.findViewById(R.id.boutique_divided_hot_author);
        description = (TextView) itemView.findViewById(R.id.boutique_divided_hot_description);
        tag = (TextView) itemView.findViewById(R.id.boutique_divided_hot_tag);
    }

    /**
     * height is the row height; the cover fills it.
     */
    public void bindItem(BoutiqueDividedItem_hot item, int height) {
        cover.getLayoutParams().height = height;
        // The requested image size equals the row height, with no width involved.
        loadImage(item.getCover(), cover, height);
        name.setText(item.getName());
        author.setText(item.getAuthorName());
        description.setText(item.getDescription());
        tag.setText(item.getBelongArgName());
        // The tag text comes from getBelongArgName. An empty or null value hides the tag, and a
        // non-empty one makes it visible again on a recycled row.
        tag.setVisibility(TextUtils.isEmpty(item.getBelongArgName()) ? View.GONE : View.VISIBLE);
        super.bindItem(item, height);
    }
}
