/*
 * Holds the header and the two cover views of the 1x2 boutique row, found once by id. The header
 * is kept as its custom BoutiqueItemHeader type rather than as a plain View, so its own methods
 * can be called without a cast.
 */
package com.melsavio.comic.phone.viewholders;

import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.custom_ui.BoutiqueItemHeader;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * 1x2 boutique row: a header above two covers side by side.
 */
public class BoutiqueItemHorizontal1x2ViewHolder extends BoutiqueRecyclerViewHolder {
    public BoutiqueItemHeader headerView;
    public U17DraweeView leftCover;
    public U17DraweeView rightCover;

    public BoutiqueItemHorizontal1x2ViewHolder(View itemView) {
        super(itemView);

        headerView = (BoutiqueItemHeader) itemView.findViewById(R.id.boutique_horizontal_1x2_header);
        leftCover = (U17DraweeView) itemView.findViewById(R.id.boutique_horizontal_1x2_left);
        rightCover = (U17DraweeView) itemView.findViewById(R.id.boutique_horizontal_1x2_right);
    }
}
