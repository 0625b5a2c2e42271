/*
 * Looks up the views of one download-manager row once in the constructor and exposes them through
 * getters. The fields are private with no setters, so binding code can change what the views show
 * but cannot replace the views.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

public class ComicInfoTaskViewHolder extends RecyclerView.ViewHolder {
  private U17DraweeView coverView;
  private ImageView deleteButton;
  private TextView nameView;
  private TextView statusView;
  private TextView sizeView;

  /**
   * The lookups run once per holder, so a recycled row reuses them instead of searching the layout
   * again.
   */
  public ComicInfoTaskViewHolder(View itemView) {
    super(itemView);

    coverView = (U17DraweeView) itemView.findViewById(R.id.iv_item_download_manager_cover);
    deleteButton = (ImageView) itemView.findViewById(R.id.iv_item_download_manager_delete);
    nameView = (TextView) itemView.findViewById(R.id.tv_item_download_manager_comicName);
    sizeView = (TextView) itemView.findViewById(R.id.tv_item_download_manager_size);
    statusView = (TextView) itemView.findViewById(R.id.tv_item_download_manager_status);
  }

  public U17DraweeView getCoverView() {
    return coverView;
  }

  public ImageView getDeleteButton() {
    return deleteButton;
  }

  public TextView getNameView() {
    return nameView;
  }

  public TextView getStatusView() {
    return statusView;
  }

  public TextView getSizeView() {
    return sizeView;
  }
}
