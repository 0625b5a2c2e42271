/*
 * Holds one category cell of the classify grid: an inner layout, the cover image and the name. All
 * three are found once by id when the holder is built.
 */
package com.melsavio.comic.phone.viewholders;

import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * One category cell of the classify grid: cover with its name below.
 */
public class ClassifyGridBottomItemViewHolder extends ClassifyGridBaseViewHolder {
    public View itemLayout;
    public U17DraweeView coverView;
    public TextView nameView;

    public ClassifyGridBottomItemViewHolder(View itemView) {
        super(itemView);

        // itemLayout is an inner view found by id, separate from the holder's itemView, and is
        // kept as a plain View.
        itemLayout = itemView.findViewById(R.id.classify_grid_bottom_layout);
        coverView = (U17DraweeView) itemView.findViewById(R.id.classify_grid_item_image);
        nameView = (TextView) itemView.findViewById(R.id.classify_grid_bottom_name);
    }
}
