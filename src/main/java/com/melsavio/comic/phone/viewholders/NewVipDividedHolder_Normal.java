/*
 * Shows one comic in a VIP list, with a cover sized to the given height, a name and a test-read
 * label. bind then hands the item to the inherited two-argument bindItem for click handling.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.entitys.VipDividedItem_normal;

public class NewVipDividedHolder_Normal extends NewVipRecyclerViewHolder {
    public U17DraweeView cover;
    public TextView name;
    public TextView testReadView;

    public NewVipDividedHolder_Normal(View itemView, Context context) {
        super(itemView, context);

        cover = (U17DraweeView) itemView.findViewById(R.id.boutique_divided_normal_cover);
        name = (TextView) itemView.findViewById(R.id.boutique_divided_normal_name);
        testReadView = (TextView) itemView.findViewById(R.id.vip_divided_normal_test_read);
    }

    /**
     * The cover height is written straight into the layout params. The image size limit is the
     * larger of width and height, so 180x240 gives 240.
     */
    public void bind(VipDividedItem_normal vipDividedItem_normal, int coverWidth, int coverHeight) {
        cover.getLayoutParams().height = coverHeight;
        loadImage(vipDividedItem_normal.getCover(), cover, Math.max(coverWidth, coverHeight));
        name.setText(vipDividedItem_normal.getName());

        if (U17UserCfg.getUser() != null && U17UserCfg.getUser().getGroupUser() == 1) {
            testReadView.setVisibility(View.GONE);
        }else{
            testReadView.setVisibility(View.GONE);
        }

        // This resolves to the inherited two-argument bindItem rather than the three-argument
        // overload below, and passes it the larger cover dimension.
        bindItem(vipDividedItem_normal, Math.max(coverWidth, coverHeight));
    }

    public void bindItem(VipDividedItem_normal item, int coverWidth, int coverHeight) {
        bind(item, coverWidth, coverHeight);
    }
}
