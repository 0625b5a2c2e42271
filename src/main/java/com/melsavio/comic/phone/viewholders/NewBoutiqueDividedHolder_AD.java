/*
 * Binds an ad entry of the boutique list onto its cover and title, then hands the item to the
 * parent class's shared binding.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.loader.entitys.BoutiqueDividedItem_ad;

/**
 * Ad cover with its title.
 */
public class NewBoutiqueDividedHolder_AD extends NewBoutiqueRecyclerViewHolder {
    public U17DraweeView cover;
    public TextView title;

    public NewBoutiqueDividedHolder_AD(View itemView, Context context) {
        super(itemView, context);

        cover = (U17DraweeView) itemView.findViewById(R.id.boutique_divided_ad_cover);
        title = (TextView) itemView.findViewById(R.id.boutique_divided_ad_title);
    }

    public void bindItem(BoutiqueDividedItem_ad item, int coverWidth, int coverHeight) {
        cover.getLayoutParams().height = coverHeight;
        // The image is requested at the larger cover side: 320 wide by 180 high loads at 320. The
        // same number goes to the parent call below.
        loadImage(item.getCover(), cover, Math.max(coverWidth, coverHeight));
        title.setText(item.getTitle());
        // GONE rather than INVISIBLE, so an ad without a title takes no space. The VISIBLE branch
        // shows the title again on a recycled row.
        title.setVisibility(TextUtils.isEmpty(item.getTitle()) ? View.GONE : View.VISIBLE);
        super.bindItem(item, Math.max(coverWidth, coverHeight));
    }
}
