/*
 * Looks up the views of one coupon row once per holder: text fields plus an image with its own
 * caption. It exposes them as public fields for the adapter to bind.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

public class CouponViewHolder extends RecyclerView.ViewHolder {
  /**
   * Kept as a plain View, so any view type with that id works here.
   */
  public View stateView;
  public TextView titleView;
  public TextView dateView;
  public TextView messageView;
  public TextView code;

  public U17DraweeView imageView;
  public TextView imageTextView;

  public CouponViewHolder(View itemView) {
    super(itemView);

    stateView = itemView.findViewById(R.id.v_item_coupon_state);
    titleView = (TextView) itemView.findViewById(R.id.tv_item_coupon_title);
    dateView = (TextView) itemView.findViewById(R.id.tv_item_coupon_date);
    messageView = (TextView) itemView.findViewById(R.id.tv_item_coupon_msg);
    imageView = (U17DraweeView) itemView.findViewById(R.id.udv_item_coupon_image);
    imageTextView = (TextView) itemView.findViewById(R.id.tv_item_coupon_image);

    code = (TextView) itemView.findViewById(R.id.tv_item_coupon_code);

  }
}
