/*
 * Shows a user's comic subscriptions with a cover, name, serial status, bought and total chapter
 * counts, and an auto-buy button with the time of its last change. The adapter draws the button
 * from isAutoBuy but never changes that value itself. A tap is passed, with the row position and
 * holder, to the OnHandSubscribeListener set through either setter, which is left to update the
 * item. Tapping a cover opens the comic's detail screen only when the comic id parses to a
 * positive number.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.SubscribeItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.SoundPoolManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SubscribeAdapter extends HFRecyclerViewAdapter<SubscribeItem, SubscribeAdapter.SubscribeViewHolder>{
    /**
     * The -1 default is replaced unconditionally in the constructor by the rank cover dimension.
     */
    private int coverHeight = -1;
    private Context context;
    private OnHandSubscribeListener listener;

    public SubscribeAdapter(Context context) {
        super(context);
        this.context=context;
        coverHeight = context.getResources().getDimensionPixelOffset(R.dimen.rank_comic_cover_default_height);
    }

    @Override
    public SubscribeAdapter.SubscribeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_subscribe, parent, false);
        return new SubscribeViewHolder(view);
    }

    public void setListener(OnHandSubscribeListener listener) {
        this.listener = listener;
    }

    /**
     * Same effect as setListener; either setter replaces the one stored listener.
     */
    public void setOnHandSubscribeListener(OnHandSubscribeListener listener) {
        setListener(listener);
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindItemViewHolder(final SubscribeViewHolder holder, final int position) {

        final SubscribeItem comicItem = getItem(position);
        if(comicItem == null){
            return;
        }
        final ImageRequest request = new ImageRequest(comicItem.comicCover, coverHeight, "/melsavio/cache/static");
        AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder()
                .setImageRequest(request)
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(true)
                .build();
        holder.cover.setController(controller);
        holder.comicName.setText(comicItem.comicName);
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
        holder.chapters.setText("已购买:"+comicItem.buyChapterNum+"章");
        holder.totalChapter.setText("共"+comicItem.comicChapters+"章");
        String updateState="";
        // Status 0 reads as serialising, 1 as finished, and any other value as paused.
        if(comicItem.status==0){
            updateState="连载中";
        }else if(comicItem.status==1){
            updateState="完结";
        }else{
            updateState="暂停更新";
        }
        holder.comicState.setText("("+updateState+")");
        //1:开启
        if(comicItem.isAutoBuy==1){
            holder.option.setBackgroundResource(R.drawable.bg_subscribe_close);
            holder.option.setText("关闭自动购买");
            holder.time.setText(formatDate(Long.valueOf(comicItem.timeDescription*1000L))+" 开启自动购买");
        }else{
            holder.option.setBackgroundResource(R.drawable.bg_subscribe_open);
            holder.option.setText("打开自动购买");
            holder.time.setText(formatDate(Long.valueOf(comicItem.timeDescription*1000L))+" 关闭自动购买");
        }
        // position is fixed at bind time; the listener gets it together with this holder so it can
        // redraw the matching row.
        holder.option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                if(listener!=null){
                    listener.onAutoBuyClick(position,holder);
                }
            }
        });
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                int comicId = DataTypeUtils.parseInt(comicItem.comicId, 0);
                // Ids for which parseInt returns 0 or less are ignored, so the detail screen only
                // opens for positive ids.
                if (comicId > 0) {
                    // The same cover height and cache path are handed on, along with the source
                    // label for this screen.
                    ComicDetailActivity.startWithFrom(context, comicId, "/melsavio/cache/lrucache", coverHeight,"new_subscribe");
                }
            }
        });
    }

    /**
     * Formats epoch milliseconds as year-month-day in the device's default time zone. If
     * formatting throws, a single space is returned instead.
     */
    public static String formatDate(Long milSec){
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date mDate = new Date(milSec);
        String formatDate = " ";
        try{
            formatDate = mFormat.format(mDate);
        }catch (Exception e){

        }

        return formatDate;
    }

    /**
     * Every content row shares view type 1, so any recycled holder fits any row.
     */
    @Override
    public int getContentItemViewType(int position) {
        return 1;
    }

    /**
     * Called with the bound position and holder of the auto-buy button that was tapped.
     */
    public interface OnHandSubscribeListener {
        void onAutoBuyClick(final int position,final SubscribeViewHolder holder);
    }

    public class SubscribeViewHolder extends RecyclerView.ViewHolder{
        public U17DraweeView cover;
        public TextView comicName;
        public TextView comicState;
        public TextView totalChapter;
        public TextView option;
        public TextView time;
        public TextView chapters;
        public SubscribeViewHolder(View itemView) {
            super(itemView);
            cover = (U17DraweeView)itemView.findViewById(R.id.id_subscribe_cover);
            comicName = (TextView)itemView.findViewById(R.id.id_subscribe_comic_name);
            comicState = (TextView)itemView.findViewById(R.id.id_subscribe_comic_state);
            totalChapter = (TextView)itemView.findViewById(R.id.id_subscribe_total_chapter);
            option = (TextView)itemView.findViewById(R.id.id_subscribe_option);
            time = (TextView)itemView.findViewById(R.id.id_subscribe_time);
            chapters = (TextView)itemView.findViewById(R.id.id_subscribe_chapters);
        }
    }
}
