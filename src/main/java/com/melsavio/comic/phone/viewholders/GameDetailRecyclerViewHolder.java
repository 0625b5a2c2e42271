/*
 * Looks up the single cover image of a game detail item once per holder and exposes it for the
 * adapter to bind.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

public class GameDetailRecyclerViewHolder extends RecyclerView.ViewHolder {
  public U17DraweeView coverView;

  public GameDetailRecyclerViewHolder(View itemView) {
    super(itemView);

    coverView = (U17DraweeView) itemView.findViewById(R.id.gamedetaid_item);

  }
}
