/*
 * Looks up an emotion item's image and its surrounding container once per holder. It exposes both
 * as public fields for the adapter to fill.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsavio.comic.phone.R;

public class EmotionViewHolder extends RecyclerView.ViewHolder {
  public RelativeLayout container;
  public ImageView imageView;

  public EmotionViewHolder(View itemView) {
    super(itemView);

    container = (RelativeLayout) itemView.findViewById(R.id.emotion_image_container);
    imageView = (ImageView) itemView.findViewById(R.id.emotion_image);
  }
}
