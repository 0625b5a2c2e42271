/*
 * Keeps the views of one subscription update row, resolved once by id from the inflated row so the
 * adapter can fill them on each bind.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * Update of a subscribed author: author head and name, the comic's cover and name, the update
 * date and the new chapter.
 */
public class Subscribe_ViewHolder extends RecyclerView.ViewHolder {
    public U17DraweeView headicon;
    public TextView author;
    public U17DraweeView comiccover;
    public TextView comicname;
    public TextView time;
    public TextView chaptername;

    public Subscribe_ViewHolder(View itemView) {
        super(itemView);

        // Two of the lookups are image views of the same class, one for the author's head and one
        // for the comic cover. Each id must name that type in the row layout or its cast fails.
        headicon = (U17DraweeView) itemView.findViewById(R.id.item_subscribe_headicon);
        author = (TextView) itemView.findViewById(R.id.item_subscribe_author);
        comiccover = (U17DraweeView) itemView.findViewById(R.id.item_subscribe_comiccover);
        comicname = (TextView) itemView.findViewById(R.id.item_subscribe_comicname);
        time = (TextView) itemView.findViewById(R.id.item_subscribe_time);
        chaptername = (TextView) itemView.findViewById(R.id.item_subscribe_chaptername);
    }
}
