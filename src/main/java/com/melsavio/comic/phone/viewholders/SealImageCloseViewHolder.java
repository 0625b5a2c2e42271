package com.melsavio.comic.phone.viewholders;

import android.view.View;

import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * Cell of the still locked seal images; imageView is the cover.
 */
public class SealImageCloseViewHolder extends SealImageComicViewHolder {
    public U17DraweeView imageView;

    public SealImageCloseViewHolder(View itemView) {
        super(itemView);
        imageView = cover;
    }
}
