/*
 * Binds a rank cell: cover, rank badge, name, author, joined tags and a coloured info area. The
 * info area's original background is captured once in the constructor. A cell tinted for one item
 * is then restored when a later item has no colour. The parent class's shared binding runs last.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.loader.entitys.BoutiqueDividedItem_rank;

/**
 * Rank cell of the boutique list: cover with rank badge, name, author and tags on the rank's
 * colour.
 */
public class NewBoutiqueDividedHolder_Rank extends NewBoutiqueRecyclerViewHolder {
    public U17DraweeView cover;
    public ImageView rankIcon;
    public View infoLayout;
    public TextView name;
    public TextView author;
    public TextView tags;
    /**
     * Shared state of the layout's own background as inflated, or null when the info area had
     * none. Fresh copies are built from it on restore.
     */
    private final Drawable.ConstantState defaultInfoBackground;

    public NewBoutiqueDividedHolder_Rank(View itemView, Context context) {
        super(itemView, context);

        cover = (U17DraweeView) itemView.findViewById(R.id.boutique_divided_rank_cover);
        rankIcon = (ImageView) itemView.findViewById(R.id.boutique_divided_rank_icon);
        infoLayout = itemView.findViewById(R.id.boutique_divided_rank_info);
        Drawable infoBackground = infoLayout.getBackground();
        // Read before any bind changes the background, so it reflects the layout and not a
        // previous item.
        defaultInfoBackground = infoBackground == null ? null : infoBackground.getConstantState();
        name = (TextView) itemView.findViewById(R.id.boutique_divided_rank_name);
        author = (TextView) itemView.findViewById(R.id.boutique_divided_rank_author);
        tags = (TextView) itemView.findViewById(R.id.boutique_divided_rank_tags);
    }

    /**
     * bgColorId holds an ARGB colour (0 keeps the layout's background); iconResId 0 hides the
     * badge.
     */
    public void bindItem(BoutiqueDividedItem_rank item, int coverWidth, int coverHeight) {
        cover.getLayoutParams().height = coverHeight;
        loadImage(item.getCover(), cover, Math.max(coverWidth, coverHeight));
        name.setText(item.getName());
        author.setText(item.getAuthorName());
        // Tags are joined with one space: ["hot", "new"] gives "hot new". A null list clears the
        // text.
        tags.setText(item.getTags() == null ? "" : TextUtils.join(" ", item.getTags()));
        // Only positive ids show the badge; 0 or a negative id hides it.
        if (item.getIconResId() > 0) {
            rankIcon.setVisibility(View.VISIBLE);
            rankIcon.setImageResource(item.getIconResId());
        } else {
            rankIcon.setVisibility(View.GONE);
        }
        if (item.getBgColorId() != 0) {
            infoLayout.setBackgroundColor(item.getBgColorId());
        } else {
            // newDrawable gives each restore its own drawable. With no original background, this
            // clears the background to none.
            infoLayout.setBackgroundDrawable(defaultInfoBackground == null ? null
                    : defaultInfoBackground.newDrawable(infoLayout.getResources()));
        }
        super.bindItem(item, Math.max(coverWidth, coverHeight));
    }
}
