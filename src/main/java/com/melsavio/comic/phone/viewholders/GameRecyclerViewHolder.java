/*
 * Holds the views of one game list row so a RecyclerView adapter can fill them on each bind
 * without searching the row again. The constructor looks up every child once by id from the
 * inflated row, and the binding code sets the public fields.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dd.processbutton.imp.SubmitProcessButton;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * Game list row; like GameHeadRecyclerViewHolder plus the download count.
 */
public class GameRecyclerViewHolder extends RecyclerView.ViewHolder {
    public U17DraweeView coverView;
    public TextView titleView;
    public TextView typeView;
    public TextView sizeView;
    public TextView downloadCountView;
    public SubmitProcessButton downloadButton;

    public GameRecyclerViewHolder(View itemView) {
        super(itemView);

        // Each cast assumes the layout gives this id that widget type, or a ClassCastException is
        // thrown here. An absent id leaves the field null.
        coverView = (U17DraweeView) itemView.findViewById(R.id.game_item_cover);
        titleView = (TextView) itemView.findViewById(R.id.game_item_title);
        typeView = (TextView) itemView.findViewById(R.id.game_item_type);
        sizeView = (TextView) itemView.findViewById(R.id.game_item_size);
        downloadCountView = (TextView) itemView.findViewById(R.id.game_item_download_count);
        downloadButton = (SubmitProcessButton) itemView.findViewById(R.id.game_item_download);
    }
}
