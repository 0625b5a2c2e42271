/*
 * Ranking list screen built on U17RecyclerFragment. It reuses the picks screen's layout and view
 * ids but loads from the rank list URL into NewRankReturnData. It adds no header, footer or item
 * click handling, and isPagingEnabled returns false.
 */
package com.melsavio.comic.phone.fragments;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.NewRankRecyclerViewAdapter;
import com.melsavio.comic.phone.custom_ui.RankItemDecoration;
import com.melsavio.comic.phone.viewholders.NewRankRecyclerViewHolder;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.entitys.NewRankReturnData;
import com.melsavio.loader.entitys.RankDividedItem;

public class NewRankFragment extends
        U17RecyclerFragment<RankDividedItem, NewRankReturnData, NewRankRecyclerViewHolder, NewRankRecyclerViewAdapter> {

    /**
     * Six-column grid; type 3 items take 2 columns, so three fit on a row.
     */
    public static final int spanCount = 6;

    @Override
    protected int getLayoutId() {
        // Shares the picks screen's layout, so the ids returned below refer to views in that same
        // layout.
        return R.layout.fragment_main_boutique;
    }

    @Override
    protected void addHeader(int fromPosition, Object data) {

    }

    @Override
    protected void onItemClick(View view, int position) {

    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.main_boutique_loadingLayout;
    }

    @Override
    protected void addFooter(int fromPosition, Object data) {

    }

    @Override
    protected int getRefreshLayoutId() {
        return R.id.main_boutique_ptr;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.boutique_recyclerView;
    }

    @Override
    protected String getRequestUrl() {
        return U17NetCfg.getNewRankListUrl();
    }

    @Override
    protected Class<NewRankReturnData> getDataClass() {
        return NewRankReturnData.class;
    }

    /**
     * Maps each adapter view type to a span: type 3 gets a third of the row. Every other type,
     * including the three values from Integer.MIN_VALUE and any unknown type, takes the full
     * width.
     */
    @Override
    protected void initLayoutManager() {
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize;
                switch (getAdapter().getItemViewType(position)) {
                    case -2147483648:
                        spanSize = 6;
                        break;
                    case -2147483647:
                        spanSize = 6;
                        break;
                    case -2147483646:
                        spanSize = 6;
                        break;
                    case 1:
                        spanSize = 6;
                        break;
                    case 2:
                        spanSize = 6;
                        break;
                    case 3:
                        spanSize = 2;
                        break;
                    default:
                        spanSize = 6;
                        break;
                }
                return spanSize;
            }
        });
        getRecyclerView().setLayoutManager(layoutManager);
    }

    @Override
    protected void initAdapter() {
        // Adds the rank-specific item decoration instead of the one the picks screen uses.
        recyclerView.addItemDecoration(new RankItemDecoration(getActivity()));
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected NewRankRecyclerViewAdapter createAdapter() {
        return new NewRankRecyclerViewAdapter(getActivity());
    }
}
