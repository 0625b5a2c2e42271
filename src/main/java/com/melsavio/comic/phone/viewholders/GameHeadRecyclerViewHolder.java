/*
 * Looks up the views of a game header item once per holder: cover, text fields, a progress-style
 * download button and the container layout. It keeps the passed Context in a public field
 * alongside them for binding code to use.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.processbutton.imp.SubmitProcessButton;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

public class GameHeadRecyclerViewHolder extends RecyclerView.ViewHolder {
  public Context context;
  public U17DraweeView coverView;
  public TextView titleView;
  public TextView typeView;
  public TextView sizeView;

  /**
   * Typed as SubmitProcessButton, so callers can use that class's own methods without a cast.
   */
  public SubmitProcessButton downloadButton;
  public LinearLayout layout;

  public GameHeadRecyclerViewHolder(View itemView, Context context) {
    super(itemView);
    this.context = context;

    layout = (LinearLayout) itemView.findViewById(R.id.game_head_ll);
    coverView = (U17DraweeView) itemView.findViewById(R.id.game_head_img_item);
    titleView = (TextView) itemView.findViewById(R.id.game_head_title_item);
    typeView = (TextView) itemView.findViewById(R.id.game_head_type_item);
    sizeView = (TextView) itemView.findViewById(R.id.game_head_size_item);

    downloadButton = (SubmitProcessButton) itemView.findViewById(R.id.game_head_download);

  }
}
