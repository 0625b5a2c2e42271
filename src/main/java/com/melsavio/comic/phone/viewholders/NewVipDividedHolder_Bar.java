/*
 * Shows a VIP-list section header with an icon, title and description. The "more" view appears
 * only when the bar allows it. bind fills the views and then attaches the inherited click handling
 * with fromType 0.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.loader.entitys.VipDividedItem_bar;

public class NewVipDividedHolder_Bar extends NewVipRecyclerViewHolder {
    public U17DraweeView icon;
    public TextView title;
    public RelativeLayout moreView;
    public TextView description;

    public NewVipDividedHolder_Bar(View itemView, Context context) {
        super(itemView, context);

        icon = (U17DraweeView) itemView.findViewById(R.id.boutique_divided_bar_icon);
        title = (TextView) itemView.findViewById(R.id.boutique_divided_bar_title);
        moreView = (RelativeLayout) itemView.findViewById(R.id.boutique_divided_bar_more);
        description = (TextView) itemView.findViewById(R.id.boutique_divided_bar_description);
    }

    public void bind(VipDividedItem_bar bar, int maxSize) {
        loadImage(bar.getTitleIconUrl(), icon, maxSize);
        title.setText(bar.getItemTitle());
        // Both branches set visibility, so a recycled header never keeps the state of the bar it
        // showed before.
        if (bar.isCanMore()) {
            moreView.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
        }

        description.setText(bar.getDescription());
        // Called through super because an unqualified bindItem(bar, 0) would pick this class's own
        // overload and recurse into bind.
        super.bindItem(bar, 0);
    }

    public void bindItem(VipDividedItem_bar bar, int maxSize) {
        bind(bar, maxSize);
    }
}
