/*
 * Holds the download and continue buttons of the comic detail screen. Only the download button is
 * wired here: it plays the click sound and asks the fragment to open chapter selection.
 * continueButton is left for outside code to configure.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.ComicDetailFragment;
import com.melsavio.utils.SoundPoolManager;

public class ComicDetailViewHolderMessage extends RecyclerView.ViewHolder {
  public TextView downloadButton;
  public TextView continueButton;

  /**
   * The fragment is final so the click listener can capture it.
   */
  public ComicDetailViewHolderMessage(View view,
                                      final ComicDetailFragment comicDetailFragment) {
    super(view);

    downloadButton = (TextView) view.findViewById(R.id.id_comic_detail_download);
    continueButton = (TextView) view.findViewById(R.id.id_comic_detail_continue);

    downloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        SoundPoolManager.getInstance().play(MelsavioApp.getApp().getApplicationContext());

        comicDetailFragment.openChapterSelect();
      }
    });
  }
}
