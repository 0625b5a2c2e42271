/*
 * Holds the views of the comic detail introduction block. It looks them up once in the constructor
 * and exposes them as public fields for outside binding code to fill. Only the introduction "more"
 * area gets a listener here; it plays the click sound, asks the fragment to open the author info
 * and logs an analytics event.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.ComicDetailFragment;
import com.melsavio.commonui.RoundImageView;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 漫画详情简介
 */
public class ComicDetailViewHolderInfo extends RecyclerView.ViewHolder {
  public U17DraweeView coverImage;
  public ImageView exclusiveBadge;
  public RoundImageView coverBackground;
  public TextView authorName;
  public ImageView leftImage;
  public TextView comicName;
  public RelativeLayout introMoreLayout;
  public LinearLayout categoryLayout;
  public TextView introText;
  public TextView subtitleView;
  public ImageView detailArrow;
  public TextView clickCount;
  public Button subAuthor;

  /**
   * The fragment is final because the click listener captures it and calls it on every tap.
   */
  public ComicDetailViewHolderInfo(View view,
                                   final ComicDetailFragment comicDetailFragment) {
    super(view);

    coverBackground = (RoundImageView) view.findViewById(R.id.id_comic_detail_info_cover_bg);
    authorName = (TextView) view.findViewById(R.id.id_comic_detail_info_authorname);
    subAuthor = (Button) view.findViewById(R.id.subscribe_author);
    coverImage = (U17DraweeView) view.findViewById(R.id.id_comic_detail_info_cover);
    exclusiveBadge = (ImageView) view.findViewById(R.id.id_comic_detail_exclusive);
    leftImage = (ImageView) view.findViewById(R.id.id_comic_detail_info_image_left);
    comicName = (TextView) view.findViewById(R.id.id_comic_detail_info_name);
    // The introduction "more" row is the only view this holder attaches a listener to; every other
    // field is configured by outside code.
    introMoreLayout = (RelativeLayout) view.findViewById(R.id.id_comic_detail_info_introduction_more);
    categoryLayout = (LinearLayout) view.findViewById(R.id.id_comic_detail_info_category);
    introText = (TextView) view.findViewById(R.id.id_comic_detail_info_introduction);
    detailArrow = (ImageView) view.findViewById(R.id.id_comic_detail_info_detail);
    clickCount = (TextView) view.findViewById(R.id.id_comic_detail_info_click_count);

    introMoreLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The sound is played with the application context, so it does not depend on the
        // fragment's activity.
        SoundPoolManager.getInstance().play(MelsavioApp.getApp().getApplicationContext());

        comicDetailFragment.openAuthorInfo();
        // The event is logged with the fragment's activity after openAuthorInfo returns.
        MobclickAgent.onEvent(comicDetailFragment.getActivity(),
                "comicdetail_show_details_click_V3");
      }
    });
  }
}
