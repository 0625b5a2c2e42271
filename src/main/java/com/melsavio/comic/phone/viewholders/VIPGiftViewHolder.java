/*
 * Keeps the views of one VIP gift comic cell, looked up once by id from the inflated row for the
 * adapter to fill.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;

/**
 * VIP gift comic: cover and name, with a selected mark.
 */
public class VIPGiftViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout rl_vip_gift;
    public U17DraweeView dv_vip_gift;
    public ImageView iv_vip_gift_selected;
    public TextView tv_vip_gift_title;

    public VIPGiftViewHolder(View itemView) {
        super(itemView);

        // The layout must give the first lookup a RelativeLayout and the selected mark an
        // ImageView, or the casts throw here.
        rl_vip_gift = (RelativeLayout) itemView.findViewById(R.id.rl_vip_gift);
        dv_vip_gift = (U17DraweeView) itemView.findViewById(R.id.dv_vip_gift);
        iv_vip_gift_selected = (ImageView) itemView.findViewById(R.id.iv_vip_gift_selected);
        tv_vip_gift_title = (TextView) itemView.findViewById(R.id.tv_vip_gift_title);
    }
}
