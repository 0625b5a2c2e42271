/*
 * Binds one comic cell of the boutique grid from either a normal comic item or an animation item.
 * Both overloads fix the cover height, load the cover at its larger side and name the cell. The
 * normal one also shows a corner label; the animation one never does. Each ends in the parent
 * class's shared binding.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.loader.entitys.BoutiqueDividedItem_anim;
import com.melsavio.loader.entitys.BoutiqueDividedItem_normal;

/**
 * Comic cell of the boutique list (two or three a row); animation items use it too.
 */
public class NewBoutiqueDividedHolder_Normal extends NewBoutiqueRecyclerViewHolder {
    public U17DraweeView cover;
    public TextView name;
    public TextView corner;

    public NewBoutiqueDividedHolder_Normal(View itemView, Context context) {
        super(itemView, context);

        cover = (U17DraweeView) itemView.findViewById(R.id.boutique_divided_normal_cover);
        name = (TextView) itemView.findViewById(R.id.boutique_divided_normal_name);
        corner = (TextView) itemView.findViewById(R.id.boutique_divided_normal_corner);
    }

    public void bindItem(BoutiqueDividedItem_normal item, int coverWidth, int coverHeight) {
        cover.getLayoutParams().height = coverHeight;
        // For a 240 by 320 cover the image loads at 320, and 320 is also passed to the parent
        // below.
        loadImage(item.getCover(), cover, Math.max(coverWidth, coverHeight));
        name.setText(item.getName());
        corner.setText(item.getCornerInfo());
        corner.setVisibility(TextUtils.isEmpty(item.getCornerInfo()) ? View.GONE : View.VISIBLE);
        super.bindItem(item, Math.max(coverWidth, coverHeight));
    }

    public void bindItem(BoutiqueDividedItem_anim item, int coverWidth, int coverHeight) {
        cover.getLayoutParams().height = coverHeight;
        loadImage(item.getCover(), cover, Math.max(coverWidth, coverHeight));
        name.setText(item.getTitle());
        // The animation item's corner is not read. Hiding it here keeps a recycled cell from
        // showing an earlier comic's corner.
        corner.setVisibility(View.GONE);
        super.bindItem(item, Math.max(coverWidth, coverHeight));
    }
}
