/*
 * Caches the cover image and the name text of one author-work cell, found by id when the holder is
 * created, for the adapter to fill on each bind.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * One work of an author: cover with the comic name below.
 */
public class AuthorWorksRecyclerViewHolder extends RecyclerView.ViewHolder {
    public U17DraweeView cover;
    public TextView comicName;

    public AuthorWorksRecyclerViewHolder(View itemView) {
        super(itemView);

        cover = (U17DraweeView) itemView.findViewById(R.id.item_author_works_cover);
        comicName = (TextView) itemView.findViewById(R.id.item_author_works_name);
    }
}
