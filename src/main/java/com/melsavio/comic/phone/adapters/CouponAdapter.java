/*
 * Shows a list of coupons. Each row has a name, message, deadline text, consume code, an optional
 * cost badge, an image, and a state badge for expired or used coupons. The image height is fixed
 * per created holder from the screen width. Binding decides the state badge by combining the
 * item's status with a check of its deadline against the current clock. The parent adapter's item
 * hooks delegate to the public create and bind methods.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.CouponViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.loader.entitys.CouponItem;
import com.melsavio.loader.imageloader.ImageRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CouponAdapter extends HFRecyclerViewAdapter<CouponItem, CouponViewHolder> {

    public CouponAdapter(Context context) {
        super(context);
    }

    public CouponViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        CouponViewHolder holder = new CouponViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_coupon_old, parent, false));

        int screenWidth =
                ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                        .getWidth();
        // Converts 20dp to pixels, with +0.5f rounding to the nearest pixel. For example, at
        // density 3 this gives 60.5, which truncates to 60.
        int margin = (int) (20 * mContext.getResources().getDisplayMetrics().density + 0.5f);
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Integer math, multiplying before dividing, gives a 0.375 height-to-width ratio. For
        // example, with a 1080px screen and a 60px margin: 1020 * 375 / 1000 = 382px.
        params.height = (screenWidth - margin) * 375 / 1000;
        holder.imageView.setLayoutParams(params);
        return holder;
    }

    public void bindViewHolder(CouponViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        CouponItem item = getItem(position);

        if (item != null) {
            // Stays false if the deadline cannot be parsed, and also if it is null, since "null
            // 00:00:00" fails to parse and is caught. In that case the badge depends on status
            // alone.
            boolean outOfDate = false;
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                // A deadline in yyyy.MM.dd form becomes midnight at the start of that day. The
                // coupon therefore counts as out of date as soon as its deadline day begins.
                Date date = format.parse(item.getDeadline() + " 00:00" + ":00");
                outOfDate =  date.getTime() < System.currentTimeMillis() ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Status 2 or a passed deadline takes priority and shows the overdue badge, even when
            // the status is 0 or 1.
            if (item.getStatus() == 2 || outOfDate) {
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setBackgroundResource(R.mipmap.icon_coupon_overdue);
            } else if (item.getStatus() == 0) {
                holder.stateView.setVisibility(View.INVISIBLE);
            } else if (item.getStatus() == 1) {
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setBackgroundResource(R.mipmap.icon_coupon_used);
            }
            holder.titleView.setText(item.getCoupon_name());
            holder.messageView.setText(item.getMessage());
            holder.dateView.setText("有效期至" + item.getDeadline());
            holder.code.setText(item.getConsume_code());

            int cost_num = item.getCost_num();
            // Only a positive cost shows the badge. GONE removes the badge's space, unlike
            // INVISIBLE.
            if (cost_num > 0) {
                holder.imageTextView.setVisibility(View.VISIBLE);
                holder.imageTextView.setText("" + cost_num);
            } else {
                holder.imageTextView.setVisibility(View.GONE);
            }

            ImageRequest request = new ImageRequest(item.getImg(), -1, "/melsavio/cache/static");
            AbstractDraweeController controller =
                    MelsavioApp.getImageLoaderBuilder().setImageRequest(request)
                            .setTapToRetryEnabled(false)
                            .setAutoPlayAnimations(true).build();
            holder.imageView.setController(controller);
        }
    }

    @Override
    public void onBindItemViewHolder(CouponViewHolder holder, int position) {
        bindViewHolder(holder, position);
    }

    @Override
    public CouponViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getContentItemViewType(int position) {
        // Every content row uses the same view type and layout.
        return 1;
    }
}
