/*
 * Holds the three views of one recommendation row, looked up once in the constructor so that each
 * bind reuses them; the adapter sets the cover and name and attaches the click handler to the
 * layout.
 */
package com.melsavio.phone.read.core.pannel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;

/**
 * 阅读结束界面，猜你喜欢单个漫画的Holder
 */
public class ReadOverRecommendItemHolder extends RecyclerView.ViewHolder {
	private RelativeLayout recommendItemLayout;
	private ImageView coverView;
	private TextView nameView;

	public ReadOverRecommendItemHolder(View view) {
		super(view);
		recommendItemLayout = (RelativeLayout) view.findViewById(R.id.llRecommendItem);
		coverView = (ImageView) view.findViewById(R.id.ivComicCover);
		nameView = (TextView) view.findViewById(R.id.tvComicName);
	}

	public RelativeLayout getRecommendItemLayout() {
		return recommendItemLayout;
	}

	public ImageView getCoverView() {
		return coverView;
	}

	public TextView getNameView() {
		return nameView;
	}
}
