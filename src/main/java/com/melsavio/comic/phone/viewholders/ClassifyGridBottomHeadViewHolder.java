package com.melsavio.comic.phone.viewholders;

import android.view.View;

import com.melsavio.comic.phone.R;

/**
 * Title row above the classify categories, with the edit and cancel buttons of edit mode.
 */
public class ClassifyGridBottomHeadViewHolder extends ClassifyGridBaseViewHolder {
    public View headView;
    public View editButton;
    public View cancelButton;

    public ClassifyGridBottomHeadViewHolder(View itemView) {
        super(itemView);

        headView = itemView.findViewById(R.id.classify_grid_bottom_head_layout);
        editButton = itemView.findViewById(R.id.classify_grid_bottom_head_edit);
        cancelButton = itemView.findViewById(R.id.classify_grid_bottom_head_cancel);
    }
}
