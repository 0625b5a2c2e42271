/*
 * Lists the purchase records of one subscription, each row showing the chapter name, its image
 * count, and the date and time of purchase. Binding reads costTime as a decimal string of seconds
 * since the epoch. It then formats that value twice, once as a calendar date and once as a clock
 * time, into separate views. Null items are skipped.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.loader.entitys.SubscribeDetailItem;

import java.text.SimpleDateFormat;

public class SubscribeDetailAdapter extends BaseRecyclerViewAdapter<SubscribeDetailItem, SubscribeDetailAdapter.SubscribeDetailViewHolder> {

    private Context context;

    public SubscribeDetailAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public SubscribeDetailViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_subscribe_detail, parent, false);
        return new SubscribeDetailViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(SubscribeDetailViewHolder holder, int position) {
        final SubscribeDetailItem detailItem = getItem(position);
        if (detailItem == null) {
            return;
        }
        // Both formats use the device's default time zone, so the same record can show a different
        // date or time on devices set to different zones.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss");
        holder.imageNum.setText("图片数" + detailItem.imageTotal);
        // costTime must parse as a long; otherwise parseLong throws NumberFormatException and the
        // bind fails. Long times int stays in long arithmetic, so turning seconds into
        // milliseconds with the factor of 1000 cannot overflow for realistic values.
        holder.purchaseDate.setText(mFormat.format(Long.parseLong(detailItem.costTime)*1000));
        holder.purchaseTime.setText(timeformat.format(Long.parseLong(detailItem.costTime)*1000));
        holder.name.setText(detailItem.name);
    }

    /**
     * Caches the row's text views once per holder so binding does no view lookups.
     */
    public class SubscribeDetailViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView purchaseDate;
        public TextView purchaseTime;
        public TextView imageNum;
        public TextView cost;
        public SubscribeDetailViewHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.id_chapter_name);
            purchaseDate = (TextView)itemView.findViewById(R.id.id_purchase_data);
            purchaseTime = (TextView)itemView.findViewById(R.id.id_purchase_time);
            imageNum = (TextView)itemView.findViewById(R.id.id_chapter_image_num);
            cost = (TextView)itemView.findViewById(R.id.id_chapter_cost);
        }
    }

}
