package com.melsavio.comic.phone.viewholders;

import android.view.View;

/**
 * Cell of the unlocked seal images.
 */
public class SealImageOpenViewHolder extends SealImageComicViewHolder {

    public SealImageOpenViewHolder(View itemView) {
        super(itemView);
    }
}
