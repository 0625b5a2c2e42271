/*
 * Shows gift comics as rows where one row is highlighted as the chosen gift. The instance field
 * layoutPosition and the static comicid hold the choice: a click records the row's comic id and
 * position and then redraws everything. During each bind, the row matching layoutPosition is
 * highlighted and writes its comic id back to comicid. The class also implements IArgConSet by
 * storing a tag string and an index that callers read back through getters.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.U17ToolBarRecyclerFragment;
import com.melsavio.comic.phone.fragments.VipGiftFragment;
import com.melsavio.comic.phone.viewholders.VIPGiftViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.loader.entitys.VIPGiftItem;
import com.melsavio.loader.imageloader.ImageRequest;

public class VipGiftAdapter extends HFRecyclerViewAdapter<VIPGiftItem,VIPGiftViewHolder> implements U17ToolBarRecyclerFragment.IArgConSet{
    private Context context;
    /**
     * Width passed to each cover's ImageRequest; it is set by the constructor.
     */
    private int imageSize = -1;
    private String argString = "";
    private  int argIndex;
    private boolean selectable = true;
    private String sourceTag;
    private VipGiftFragment vipGiftFragment;
    /**
     * Static, so it is shared by every instance of this adapter and keeps its value between
     * adapters. It is set on click and again whenever the highlighted row is bound.
     */
    public static int comicid;

    /**
     * Starts at 0, so the first bound row is highlighted and sets comicid until the user clicks
     * another row.
     */
    private int layoutPosition;
    public VipGiftAdapter(Context context, int imageSize, String sourceTag, VipGiftFragment vipGiftFragment) {
        super(context);
        this.context = context;
        this.vipGiftFragment = vipGiftFragment;
        this.imageSize = imageSize;
        this.sourceTag = sourceTag;
    }
    /**
     * Loads the item's comic URL at imageSize into the photo cache folder, with tap-to-retry off
     * and animations playing automatically.
     */
    private void loadCover(VIPGiftViewHolder holder, VIPGiftItem cover){

        //设置cover
        ImageRequest imageRequest = new ImageRequest(cover.getComicurl(),imageSize,"/melsavio/cache/photo");
        AbstractDraweeController build = MelsavioApp.getImageLoaderBuilder().setImageRequest(imageRequest).setTapToRetryEnabled(false).setAutoPlayAnimations(true).build();
        holder.dv_vip_gift.setController(build);
     }

    public VIPGiftViewHolder createItemViewHolder(ViewGroup parent, final int viewType) {
        VIPGiftViewHolder holder = new VIPGiftViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_vip_gift, parent, false));
        return holder;
    }

    public void bindItem(final VIPGiftViewHolder holder, final int position){

        final VIPGiftItem vipGiftItem = getItem(position);
        if (vipGiftItem!=null){
            loadCover(holder,vipGiftItem);
            holder.tv_vip_gift_title.setText(vipGiftItem.getComicname());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                // id and pos are computed when the listener is created at bind time, not at click
                // time. A comic id that is not numeric throws NumberFormatException during the
                // bind.
                int id = Integer.parseInt(vipGiftItem.getComicid());
                int pos = holder.getLayoutPosition();
                @Override
                public void onClick(View v) {
                    comicid = id;
                    layoutPosition = pos;
                    // A full refresh is needed so that the previously highlighted row is rebound
                    // and loses its highlight.
                    VipGiftAdapter.this.notifyDataSetChanged();
                }
            });
            if (position==layoutPosition) {
                comicid = Integer.parseInt(getItem(position).getComicid());
                holder.rl_vip_gift.setBackgroundResource(R.mipmap.xz);
                holder.iv_vip_gift_selected.setVisibility(View.VISIBLE);
            }else {
                // Rows that are not selected are reset explicitly, because a recycled holder may
                // still carry the highlight from an earlier row.
                holder.rl_vip_gift.setBackgroundResource(R.drawable.bg_draw1);
                holder.iv_vip_gift_selected.setVisibility(View.INVISIBLE);
            }
         }
    }


    @Override
    public int getContentItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindItemViewHolder(VIPGiftViewHolder viewHolder, int position) {
        bindItem(viewHolder,position);

    }

    @Override
    public VIPGiftViewHolder onCreateItemViewHolder(ViewGroup parent, int position) {
        return createItemViewHolder(parent,position);
    }

    @Override
    public void setConTagType(String argString) {
        this.argString = argString;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public String getArgString() {
        return argString;
    }

    @Override
    public long getItemId(int position) {
        // The item id equals the position, so ids follow positions rather than items.
        return position;
    }
    @Override
    public void setArgCon(int input) {
        this.argIndex = input;
    }
    public int getArgIndex(){
        return argIndex;
    }
}
