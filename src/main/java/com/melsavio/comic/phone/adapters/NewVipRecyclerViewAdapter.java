package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.NewVipDividedHolder_Bar;
import com.melsavio.comic.phone.viewholders.NewVipDividedHolder_Decoration;
import com.melsavio.comic.phone.viewholders.NewVipDividedHolder_Normal;
import com.melsavio.comic.phone.viewholders.NewVipRecyclerViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.loader.entitys.VipDividedItem;
import com.melsavio.loader.entitys.VipDividedItem_bar;
import com.melsavio.loader.entitys.VipDividedItem_normal;
import com.melsavio.utils.ContextUtil;

import java.util.List;

/**
 * Builds vip list rows by UI type: 1 is a decoration, 2 a bar sized by barHeight, and 3 a normal
 * item sized by itemWidth and itemHeight. All three sizes are fixed in the constructor from the
 * screen width. Creation and binding switch on the same type numbers returned by
 * getContentItemViewType, and binding casts the holder and item to match.
 */
public class NewVipRecyclerViewAdapter extends HFRecyclerViewAdapter<VipDividedItem,NewVipRecyclerViewHolder>{
    /**
     * The 48dp bar height, in pixels.
     */
    private int barHeight;
    /**
     * The screen width less two 5dp margins, split three ways.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * Factor that turns itemWidth into itemHeight.
     */
    private float ratio;

    /**
     * Example: for a 720-pixel screen with 5dp as 10 pixels, itemWidth is (int)((720 - 20) / 3.0)
     * = 233 and itemHeight is (int)(233 × 1.2676057) = 295.
     */
    public NewVipRecyclerViewAdapter(Context context) {
        super(context);
        ratio=1;
        int screenWidth = ContextUtil.getScreenWidth(U17AppCfg.getAppContext());
        barHeight= ContextUtil.dpToPx(U17AppCfg.getAppContext(),48);
        itemWidth=(int)((screenWidth-ContextUtil.dpToPx(U17AppCfg.getAppContext(),5)*2)/3.0f);
        ratio=1.2676057f;
        itemHeight=(int)(itemWidth*ratio);
    }

    /**
     * The normal row uses the vip normal layout, while decoration and bar rows share the boutique
     * layouts; unknown types and the 0 used for null items give null.
     */
    public NewVipRecyclerViewHolder createDividedHolder(ViewGroup parent, int viewType) {
        NewVipRecyclerViewHolder holder;
        switch (viewType){
            case 1:
                holder=new NewVipDividedHolder_Decoration(LayoutInflater.from(context).inflate(R.layout.layout_boutique_divided_decoration,parent,false),context);
                break;
            case 2:
                holder=new NewVipDividedHolder_Bar(LayoutInflater.from(context).inflate(R.layout.layout_boutique_divided_bar,parent,false),context);
                break;
            case 3:
                holder=new NewVipDividedHolder_Normal(LayoutInflater.from(context).inflate(R.layout.layout_new_vip_divided_normal,parent,false),context);
                break;
            default:
                holder=null;
                break;
        }
        return holder;
    }

    /**
     * Only bar and normal rows receive data; decoration rows and positions with no item are left
     * as inflated.
     */
    public void bindDividedHolder(NewVipRecyclerViewHolder holder,int position){
        int type=getContentItemViewType(position);
        VipDividedItem dividedItem=getItem(position);
        if(dividedItem!=null) {
            switch (type) {
                case 2:
                    ((NewVipDividedHolder_Bar) holder).bindItem((VipDividedItem_bar) dividedItem, barHeight);
                    break;
                case 3:
                    ((NewVipDividedHolder_Normal) holder).bindItem((VipDividedItem_normal) dividedItem, itemWidth,itemHeight);
                    break;
            }
        }
    }


    @Override
    public void onBindItemViewHolder(NewVipRecyclerViewHolder holder, int position) {
            this.bindDividedHolder(holder, position);
    }

    @Override
    public NewVipRecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return this.createDividedHolder(parent, viewType);
    }
    /**
     * Returns 0 when the position has no item.
     */
    @Override
    public int getContentItemViewType(int position) {
        VipDividedItem dividedItem= getItem(position);
        return dividedItem==null?0 : dividedItem.getDividedUIType();
    }

    /**
     * Position in the data list for an adapter position: the head view, when there is one, comes
     * first.
     */
    public int getRealPosition(int adapterPosition) {
        // Subtracts the head rows, so position 0 becomes -1 when a head view is shown.
        return adapterPosition - getHeaderCount();
    }

    /**
     * Item at a data-list position, or null outside the list (head and footer rows).
     */
    public VipDividedItem getDividedItem(int position) {
        List<VipDividedItem> list = getDataList();
        // Positions below 0 or at or past the list size, such as the -1 above, return null.
        if (list == null || position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }
}
