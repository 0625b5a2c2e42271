/*
 * Keeps the views of one recharge amount cell for a RecyclerView adapter, looked up once by id
 * when the holder is built.
 */
package com.melsavio.comic.phone.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.comic.phone.R;

/**
 * Recharge amount cell: amount, bonus tickets and the first-recharge flag.
 */
public class RechargeViewHolder extends RecyclerView.ViewHolder {
    public View itemLayout;
    public ImageView firstRechargeFlag;
    public TextView titleView;
    public TextView ticketView;

    public RechargeViewHolder(View itemView) {
        super(itemView);

        // itemLayout is an uncast View. The flag lookup needs an ImageView and the two text
        // lookups need TextViews, or the casts throw.
        itemLayout = itemView.findViewById(R.id.item_recharge_layout);
        firstRechargeFlag = (ImageView) itemView.findViewById(R.id.item_recharge_first_flag);
        titleView = (TextView) itemView.findViewById(R.id.item_recharge_title);
        ticketView = (TextView) itemView.findViewById(R.id.item_recharge_ticket);
    }
}
