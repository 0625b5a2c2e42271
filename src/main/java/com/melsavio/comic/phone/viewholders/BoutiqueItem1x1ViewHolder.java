/*
 * Holds the views of the single-cover boutique row: header icon and title, cover, name and author.
 * They are found once by id for the adapter to fill. As a BoutiqueRecyclerViewHolder subclass, it
 * can be returned by the boutique adapter for this row type.
 */
package com.melsavio.comic.phone.viewholders;

import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * Single 1x1 boutique row: a titled header with one large cover, name and author.
 */
public class BoutiqueItem1x1ViewHolder extends BoutiqueRecyclerViewHolder {
    public U17DraweeView coverImage;
    public U17DraweeView titleIcon;
    public TextView titleText;
    public TextView nameText;
    public TextView authorText;

    public BoutiqueItem1x1ViewHolder(View itemView) {
        super(itemView);

        coverImage = (U17DraweeView) itemView.findViewById(R.id.boutique_single_1x1_cover);
        titleIcon = (U17DraweeView) itemView.findViewById(R.id.boutique_single_1x1_title_icon);
        titleText = (TextView) itemView.findViewById(R.id.boutique_single_1x1_title);
        nameText = (TextView) itemView.findViewById(R.id.boutique_single_1x1_name);
        authorText = (TextView) itemView.findViewById(R.id.boutique_single_1x1_author);
    }
}
