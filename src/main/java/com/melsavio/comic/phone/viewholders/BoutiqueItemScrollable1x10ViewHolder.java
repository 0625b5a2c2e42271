/*
 * Builds the 1x10 boutique row. It finds the header and the nested RecyclerView, gives that list a
 * horizontal LinearLayoutManager and an item adapter, and wires item taps to the comic detail
 * page. The cache path and cover width chosen here go both to the adapter and to
 * ComicDetailActivity.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.adapters.BoutiqueRecyclerViewItemAdapter;
import com.melsavio.comic.phone.custom_ui.BoutiqueItemHeader;
import com.melsavio.comic.phone.dialog.NoNetworkDialog;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.loader.entitys.BoutiqueComicItem_1x10;
import com.melsavio.utils.ContextUtil;

/**
 * 1x10 boutique row: a header above a horizontally scrolling list of covers.
 */
public class BoutiqueItemScrollable1x10ViewHolder extends BoutiqueRecyclerViewHolder {
    /**
     * Passed to both the adapter and the detail page, so the two share one cache location.
     */
    private static final String CACHE_PATH = "/melsavio/cache/static";

    public BoutiqueItemHeader headerView;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public BoutiqueRecyclerViewItemAdapter itemAdapter;

    public BoutiqueItemScrollable1x10ViewHolder(final Context context, View itemView) {
        super(itemView);

        headerView = (BoutiqueItemHeader) itemView.findViewById(R.id.boutique_scrollable_1x10_header);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.boutique_scrollable_1x10_recycler);
        // false means not reversed: items run left to right starting at position 0.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Read once from resources and captured by the click listener, so the same pixel width
        // reaches the adapter and the detail page.
        final int coverWidth = context.getResources().getDimensionPixelSize(R.dimen.boutique_item_2_cover_width);
        itemAdapter = new BoutiqueRecyclerViewItemAdapter(context, CACHE_PATH, coverWidth);
        // Same handling as the recommend row of the detail page: no network shows the dialog.
        itemAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The network check comes before the item lookup, so an offline tap shows the
                // dialog and never opens the detail page.
                if (!ContextUtil.isNetworkConnected(context)) {
                    new NoNetworkDialog(context).show();
                    return;
                }
                BoutiqueComicItem_1x10 item = (BoutiqueComicItem_1x10) itemAdapter.getItem(position);
                // A null item or a comic id of 0 is ignored rather than opening a detail page with
                // no comic.
                if (item != null && item.getComicId() != 0) {
                    ComicDetailActivity.startWithCachePath(context, item.getComicId(), CACHE_PATH, coverWidth);
                }
            }
        });
        recyclerView.setAdapter(itemAdapter);
    }
}
