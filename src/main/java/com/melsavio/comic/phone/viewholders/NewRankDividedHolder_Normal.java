/*
 * Shows one comic in a rank list with a cover sized to the given height, a name and an optional
 * tag icon. bind then attaches the inherited click listener that opens the comic detail.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.loader.entitys.RankDividedItem_normal;

public class NewRankDividedHolder_Normal extends NewRankRecyclerViewHolder {
    public U17DraweeView cover;
    public TextView name;
    public ImageView tagImage;

    public NewRankDividedHolder_Normal(View itemView, Context context) {
        super(itemView, context);

        cover = (U17DraweeView) itemView.findViewById(R.id.boutique_divided_normal_cover);
        name = (TextView) itemView.findViewById(R.id.boutique_divided_normal_name);
        tagImage = (ImageView) itemView.findViewById(R.id.new_rank_tag_image);
    }

    /**
     * The larger dimension is the image size limit, so a 200x266 cover loads with a maxSize of
     * 266.
     */
    public void bind(RankDividedItem_normal vipDividedItem_normal, int coverWidth, int coverHeight) {
        cover.getLayoutParams().height = coverHeight;
        loadImage(vipDividedItem_normal.getCover(), cover, Math.max(coverWidth, coverHeight));
        name.setText(vipDividedItem_normal.getName());

        // The tag shows only for a positive resource id. Otherwise INVISIBLE hides it but keeps
        // its space, and a recycled row never keeps a previous tag.
        if (vipDividedItem_normal.getIconResId() > 0) {
            tagImage.setVisibility(View.VISIBLE);
            tagImage.setImageResource(vipDividedItem_normal.getIconResId());
        } else {
            tagImage.setVisibility(View.INVISIBLE);
        }

        // This resolves to the parent's two-argument bindItem, not to the three-argument overload
        // below. The parent receives the larger cover dimension as fromType.
        bindItem(vipDividedItem_normal, Math.max(coverWidth, coverHeight));
    }

    public void bindItem(RankDividedItem_normal item, int coverWidth, int coverHeight) {
        bind(item, coverWidth, coverHeight);
    }
}
