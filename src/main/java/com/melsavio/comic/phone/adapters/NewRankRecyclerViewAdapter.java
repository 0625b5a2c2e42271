/*
 * Builds rank list rows from the integer UI type each item reports: type 1 is a decoration, type 2
 * a bar and type 3 a normal item, each with its own holder and layout. The bar height and the
 * normal item's size are computed once in the constructor from the screen width. Binding casts the
 * holder and item to the classes that creation chose for the same type, so both switches must use
 * the same numbers.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.NewRankDividedHolder_Bar;
import com.melsavio.comic.phone.viewholders.NewRankDividedHolder_Decoration;
import com.melsavio.comic.phone.viewholders.NewRankDividedHolder_Normal;
import com.melsavio.comic.phone.viewholders.NewRankRecyclerViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.loader.entitys.RankDividedItem;
import com.melsavio.loader.entitys.RankDividedItem_bar;
import com.melsavio.loader.entitys.RankDividedItem_normal;
import com.melsavio.utils.ContextUtil;

import java.util.List;

public class NewRankRecyclerViewAdapter extends HFRecyclerViewAdapter<RankDividedItem,NewRankRecyclerViewHolder>{

    /**
     * The 48dp bar height, in pixels.
     */
    private int barHeight;
    /**
     * A third of the screen width less two 5dp margins.
     */
    private int itemWidth;
    /**
     * itemWidth times ratio, truncated to int.
     */
    private int itemHeight;

    private float ratio;


    /**
     * Example: on a 1080-pixel screen where 5dp is 15 pixels, itemWidth is (int)((1080 - 30) /
     * 3.0) = 350 and itemHeight is (int)(350 × 1.2676057) = 443.
     */
    public NewRankRecyclerViewAdapter(Context context) {
        super(context);
        ratio=1;
        int screenWidth = ContextUtil.getScreenWidth(U17AppCfg.getAppContext());
        barHeight= ContextUtil.dpToPx(U17AppCfg.getAppContext(),48);
        itemWidth=(int)((screenWidth-ContextUtil.dpToPx(U17AppCfg.getAppContext(),5)*2)/3.0f);
        ratio=1.2676057f;
        itemHeight=(int)(itemWidth*ratio);
    }

    /**
     * Decoration and bar rows reuse the boutique layouts, and normal rows use the vip normal
     * layout; any other type, including the 0 reported for a null item, yields null.
     */
    public NewRankRecyclerViewHolder createDividedHolder(ViewGroup parent, int viewType) {
        NewRankRecyclerViewHolder holder;
        switch (viewType){
            case 1:
                holder=new NewRankDividedHolder_Decoration(LayoutInflater.from(context).inflate(R.layout.layout_boutique_divided_decoration,parent,false),context);
                break;
            case 2:
                holder=new NewRankDividedHolder_Bar(LayoutInflater.from(context).inflate(R.layout.layout_boutique_divided_bar,parent,false),context);
                break;
            case 3:
                holder=new NewRankDividedHolder_Normal(LayoutInflater.from(context).inflate(R.layout.layout_new_vip_divided_normal,parent,false),context);
                break;
            default:
                holder=null;
                break;
        }
        return holder;
    }


    /**
     * Type 1 rows and null items are not bound, and the casts hold only while this switch and
     * createDividedHolder agree on the type numbers.
     */
    public void bindDividedHolder(NewRankRecyclerViewHolder holder,int position){
        int type=getContentItemViewType(position);
        RankDividedItem dividedItem=getItem(position);
        if(dividedItem!=null) {
            switch (type) {
                case 2:
                    ((NewRankDividedHolder_Bar) holder).bindItem((RankDividedItem_bar) dividedItem, barHeight);
                    break;
                case 3:
                    ((NewRankDividedHolder_Normal) holder).bindItem((RankDividedItem_normal) dividedItem, itemWidth,itemHeight);
                    break;
            }
        }
    }

    @Override
    public void onBindItemViewHolder(NewRankRecyclerViewHolder holder, int position) {
        this.bindDividedHolder(holder, position);
    }

    @Override
    public NewRankRecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return this.createDividedHolder(parent, viewType);
    }
    /**
     * Returns 0 for a null item, which creation maps to no holder.
     */
    @Override
    public int getContentItemViewType(int position) {
        RankDividedItem dividedItem= getItem(position);
        return dividedItem==null? 0 : dividedItem.getDividedUIType();
    }

    /**
     * Position in the data list for an adapter position: the head view, when there is one, comes
     * first.
     */
    public int getRealPosition(int adapterPosition) {
        // Example: with one head row, adapter position 1 maps to data position 0, the first item.
        return adapterPosition - getHeaderCount();
    }

    /**
     * Item at a data-list position, or null outside the list (head and footer rows).
     */
    public RankDividedItem getDividedItem(int position) {
        List<RankDividedItem> list = getDataList();
        // A head or footer position converted to a negative index or one past the end gives null
        // rather than an exception.
        if (list == null || position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }
}
