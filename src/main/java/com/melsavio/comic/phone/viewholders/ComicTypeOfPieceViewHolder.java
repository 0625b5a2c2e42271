/*
 * Looks up the cover, description and grade views of a list item once, when the holder is created.
 * It exposes them as public fields so an adapter can bind new data each time the holder is reused.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

public class ComicTypeOfPieceViewHolder extends RecyclerView.ViewHolder {
  public U17DraweeView coverView;
  public TextView descriptionView;
  public TextView gradeView;

  public ComicTypeOfPieceViewHolder(View itemView) {
    super(itemView);

    this.coverView = (U17DraweeView) itemView.findViewById(R.id.item_comiclist_type1_cover);
    this.descriptionView = (TextView) itemView.findViewById(R.id.item_comiclist_type1_description);
    this.gradeView = (TextView) itemView.findViewById(R.id.item_comiclist_type1_grade);
  }
}
