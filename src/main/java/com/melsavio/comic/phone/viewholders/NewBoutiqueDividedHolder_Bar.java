/*
 * Binds a section header of the boutique list: icon, title, the optional More area and a
 * description. It then passes the bar to the parent class's shared binding.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.loader.entitys.BoutiqueDividedItem_bar;

/**
 * Section header of the boutique list; the same row as the rank and VIP bars.
 */
public class NewBoutiqueDividedHolder_Bar extends NewBoutiqueRecyclerViewHolder {
    public U17DraweeView icon;
    public TextView title;
    public RelativeLayout moreView;
    public TextView description;

    public NewBoutiqueDividedHolder_Bar(View itemView, Context context) {
        super(itemView, context);

        icon = (U17DraweeView) itemView.findViewById(R.id.boutique_divided_bar_icon);
        title = (TextView) itemView.findViewById(R.id.boutique_divided_bar_title);
        moreView = (RelativeLayout) itemView.findViewById(R.id.boutique_divided_bar_more);
        description = (TextView) itemView.findViewById(R.id.boutique_divided_bar_description);
    }

    /**
     * "More" shows only for the MORE bar style. Header clicks always report source 0.
     */
    public void bindItem(BoutiqueDividedItem_bar bar, int maxSize) {
        // The icon uses the caller's maxSize as is, unlike the cover holders, which pass the
        // larger of width and height.
        loadImage(bar.getNewTitleIconUrl(), icon, maxSize);
        title.setText(bar.getItemTitle());
        if (bar.getBarUiType() == BoutiqueDividedItem_bar.BOUTIQUEBARUITYPE_MORE) {
            moreView.setVisibility(View.VISIBLE);
        } else {
            // This branch is needed because a recycled header may still show More from an earlier
            // MORE bar.
            moreView.setVisibility(View.GONE);
        }
        // The description is set even when it is empty; its view is never hidden here.
        description.setText(bar.getDescription());
        super.bindItem(bar, 0);
    }
}
