/*
 * Looks up the views of one chapter row in a download-detail list once per holder. These are a
 * selection checkbox, title and percent texts, a progress bar, and a state button with its text.
 * They are exposed only through getters.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.comic.phone.R;

public class DownloadDetailViewHolder extends RecyclerView.ViewHolder {
  /**
   * The fields are private with no setters, so binding code reads the views but cannot swap them.
   */
  private CheckBox checkBox;
  private TextView titleView;
  private TextView percentView;
  private ProgressBar progressBar;
  private ImageButton stateButton;
  private TextView stateView;

  public DownloadDetailViewHolder(View itemView) {
    super(itemView);
    checkBox = (CheckBox) itemView.findViewById(R.id.id_download_chapter_selector);
    titleView = (TextView) itemView.findViewById(R.id.id_chapter_title);
    percentView = (TextView) itemView.findViewById(R.id.id_chapter_percent);
    progressBar = (ProgressBar) itemView.findViewById(R.id.id_download_chapter_progress);
    stateButton = (ImageButton) itemView.findViewById(R.id.id_download_chapter_state);
    stateView = (TextView) itemView.findViewById(R.id.id_chapter_state);
  }

  public TextView getStateView() {
    return stateView;
  }

  public CheckBox getCheckBox() {
    return checkBox;
  }

  public TextView getTitleView() {
    return titleView;
  }

  public TextView getPercentView() {
    return percentView;
  }

  public ProgressBar getProgressBar() {
    return progressBar;
  }

  /**
   * Returns the ImageButton typed as its superclass ImageView, so callers see only ImageView
   * methods unless they cast.
   */
  public ImageView getStateButton() {
    return stateButton;
  }
}
