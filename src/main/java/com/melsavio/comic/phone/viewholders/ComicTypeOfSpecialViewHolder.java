/*
 * Looks up the title, subtitle, cover and tag views of a list item once per holder. It exposes
 * them as public fields for the adapter to fill on each bind.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

public class ComicTypeOfSpecialViewHolder extends RecyclerView.ViewHolder {
  public TextView titleView;
  public TextView subTitleView;
  public U17DraweeView coverView;
  public ImageView tagImage;

  public ComicTypeOfSpecialViewHolder(View itemView, Context context) {
    super(itemView);

    titleView = (TextView) itemView.findViewById(R.id.item_comiclist_type4_title);
    subTitleView = (TextView) itemView.findViewById(R.id.item_comiclist_type4_subTitle);
    coverView = (U17DraweeView) itemView.findViewById(R.id.item_comiclist_type4_cover);
    tagImage = (ImageView) itemView.findViewById(R.id.item_comiclist_type4_tag);
  }
}
