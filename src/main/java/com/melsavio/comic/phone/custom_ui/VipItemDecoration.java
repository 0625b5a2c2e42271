package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.melsavio.comic.phone.adapters.NewVipRecyclerViewAdapter;
import com.melsavio.loader.entitys.VipDividedItem;

/**
 * The rank side strips for the VIP list: the items come from a NewVipRecyclerViewAdapter.
 */
public class VipItemDecoration extends RankItemDecoration {

    public VipItemDecoration(Context context) {
        super(context);
    }

    @Override
    protected int getDecorationType(RecyclerView parent, int adapterPosition) {
        NewVipRecyclerViewAdapter adapter = (NewVipRecyclerViewAdapter) parent.getAdapter();
        VipDividedItem dividedItem = adapter.getDividedItem(adapter.getRealPosition(adapterPosition));
        return dividedItem == null ? 0 : dividedItem.getDecorationType();
    }
}
