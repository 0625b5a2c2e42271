/*
 * Holds the views of a comic list row used by the general and ranking list types. They are looked
 * up once and exposed as public fields for adapter code to bind. The center "last" text gets its
 * font at creation, so recycled rows keep it without applying it again.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.FontLoader;
import com.melsavio.commonui.countDownView.CountdownView;
import com.melsavio.commonui.drawee.U17DraweeView;

public class ComicTypeOfGeneralAndRankingViewHolder extends RecyclerView.ViewHolder {
  public U17DraweeView coverView;
  public TextView nameView;
  public TextView tagView;
  public TextView authorView;
  public TextView descriptionView;
  public TextView lastLeftView;
  public TextView lastCenterView;
  public TextView lastRightView;
  public ImageView sortNumView;
  public CountdownView countdownView;

  public ComicTypeOfGeneralAndRankingViewHolder(View itemView) {
    super(itemView);

    coverView = (U17DraweeView) itemView.findViewById(R.id.ivComicCover);
    nameView = (TextView) itemView.findViewById(R.id.tvComicName);
    tagView = (TextView) itemView.findViewById(R.id.tvComicTag);
    authorView = (TextView) itemView.findViewById(R.id.tvComicAuthor);
    descriptionView = (TextView) itemView.findViewById(R.id.tvComicDescription);
    lastLeftView = (TextView) itemView.findViewById(R.id.tvComicLastLeft);
    lastCenterView = (TextView) itemView.findViewById(R.id.tvComicLastCenter);
    // The font is applied once here rather than on every bind; FontLoader receives the file name
    // exactly as written.
    FontLoader.getInstance().applyFont(lastCenterView, "numbers.TTF");
    lastRightView = (TextView) itemView.findViewById(R.id.tvComicLastRight);
    sortNumView = (ImageView) itemView.findViewById(R.id.ivComicSortNum);

  }
}
