/*
 * Holds the three views of one author row, found once by id so the adapter can bind them without
 * searching again.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * Author row: head icon, name and the subscribe button.
 */
public class All_ViewHolder extends RecyclerView.ViewHolder {
    public U17DraweeView headicon;
    public TextView author;
    public TextView Btn_subscribe;

    public All_ViewHolder(View itemView) {
        super(itemView);

        // findViewById returns null for an id missing from the inflated layout, and the cast then
        // stores null.
        headicon = (U17DraweeView) itemView.findViewById(R.id.item_author_headicon);
        author = (TextView) itemView.findViewById(R.id.item_author_name);
        Btn_subscribe = (TextView) itemView.findViewById(R.id.item_author_subscribe);
    }
}
