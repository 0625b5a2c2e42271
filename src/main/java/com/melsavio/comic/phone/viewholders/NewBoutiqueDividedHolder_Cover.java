/*
 * Binds a wide special cover item: it fixes the cover's height, loads its image and shows the
 * caption only when it has text. The parent class's shared binding runs last.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.loader.entitys.BoutiqueDividedItem_cover;

/**
 * Wide special cover with its caption.
 */
public class NewBoutiqueDividedHolder_Cover extends NewBoutiqueRecyclerViewHolder {
    public U17DraweeView cover;
    public TextView content;

    public NewBoutiqueDividedHolder_Cover(View itemView, Context context) {
        super(itemView, context);

        cover = (U17DraweeView) itemView.findViewById(R.id.boutique_divided_cover_image);
        content = (TextView) itemView.findViewById(R.id.boutique_divided_cover_content);
    }

    public void bindItem(BoutiqueDividedItem_cover item, int coverWidth, int coverHeight) {
        cover.getLayoutParams().height = coverHeight;
        // The image size is the larger side, for example 720 for a 720 by 300 cover. The parent
        // call gets the same value.
        loadImage(item.getCover(), cover, Math.max(coverWidth, coverHeight));
        content.setText(item.getContent());
        // GONE removes an empty caption from the layout; VISIBLE restores it for a recycled row.
        content.setVisibility(TextUtils.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
        super.bindItem(item, Math.max(coverWidth, coverHeight));
    }
}
