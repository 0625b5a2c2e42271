/*
 * Shows a rank-list section header with an icon, title, description and a "more" view that is
 * always visible. bind fills the views and then attaches the inherited click handling with
 * fromType 0.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.loader.entitys.RankDividedItem_bar;

public class NewRankDividedHolder_Bar extends NewRankRecyclerViewHolder {
    public U17DraweeView icon;
    public TextView title;
    public RelativeLayout moreView;
    public TextView description;

    public NewRankDividedHolder_Bar(View itemView, Context context) {
        super(itemView, context);

        icon = (U17DraweeView) itemView.findViewById(R.id.boutique_divided_bar_icon);
        title = (TextView) itemView.findViewById(R.id.boutique_divided_bar_title);
        moreView = (RelativeLayout) itemView.findViewById(R.id.boutique_divided_bar_more);
        description = (TextView) itemView.findViewById(R.id.boutique_divided_bar_description);
    }

    /**
     * Calls super.bindItem explicitly. An unqualified bindItem(bar, 0) would pick this class's
     * more specific overload and loop back into bind.
     */
    public void bind(RankDividedItem_bar bar, int maxSize) {
        loadImage(bar.getTitleIconUrl(), icon, maxSize);
        title.setText(bar.getItemTitle());
        // Set to visible on every bind, so the "more" view shows even when the recycled view was
        // hidden before.
        moreView.setVisibility(View.VISIBLE);
        description.setText(bar.getDescription());
        super.bindItem(bar, 0);
    }

    public void bindItem(RankDividedItem_bar bar, int maxSize) {
        bind(bar, maxSize);
    }
}
