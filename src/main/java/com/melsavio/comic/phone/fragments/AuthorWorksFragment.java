/*
 * Lists the author's other comics in a three-column grid, fetched in a single unpaged request from
 * U17NetCfg.authorComic. onCreate reads the author id and the current comic id from the arguments.
 * getRequestUrl uses the author id, and onItemClick uses the comic id. The base
 * U17RecyclerFragment does the loading and binding. This subclass supplies the layout and view
 * ids, the result class, a GridLayoutManager and the adapter, and leaves headers, footers and
 * extra adapter setup empty.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.adapters.AuthorWorksRecyclerViewAdapter;
import com.melsavio.comic.phone.viewholders.AuthorWorksRecyclerViewHolder;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.entitys.ComicTypeOfGeneralItem;
import com.melsavio.loader.entitys.ComicTypeOfGeneralRD;
import com.melsavio.utils.ContextUtil;

/**
 * "Related works" page of the comic info: the other comics of the author, three covers a row.
 */
public class AuthorWorksFragment extends U17RecyclerFragment<ComicTypeOfGeneralItem, ComicTypeOfGeneralRD,
        AuthorWorksRecyclerViewHolder, AuthorWorksRecyclerViewAdapter> {
    private static final int SPAN_COUNT = 3;

    /**
     * Stays "0" when there are no arguments or no user_id key; comicId then stays at its default
     * of 0.
     */
    private String authorId = "0";
    private int comicId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            authorId = getArguments().getString("user_id", "0");
            comicId = getArguments().getInt("comic_id");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_author_works;
    }

    @Override
    protected boolean isPagingEnabled() {
        // With paging off, one request is made, which is why getRequestUrl fixes the page argument
        // at 1.
        return false;
    }

    @Override
    protected void addHeader(int index, Object headerEntity) {
    }

    @Override
    protected void addFooter(int index, Object footerEntity) {
    }

    @Override
    protected void onItemClick(View view, int position) {
        ComicTypeOfGeneralItem item = getAdapter().getItem(position);
        // A tap on the cover of the comic that is already open does nothing, so the detail screen
        // is not stacked on top of itself; a null item or a missing activity is also ignored.
        if (getActivity() != null && item != null && item.getComicId() != comicId) {
            ComicDetailActivity.startWithFrom(getActivity(), item.getComicId(), "/melsavio/cache/lrucache", -1, "author_works");
        }
    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.id_author_works_loading;
    }

    @Override
    protected int getRefreshLayoutId() {
        return 0;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.id_author_works_recycler;
    }

    @Override
    protected String getRequestUrl() {
        return U17NetCfg.authorComic(authorId, 1);
    }

    @Override
    protected Class<ComicTypeOfGeneralRD> getDataClass() {
        return ComicTypeOfGeneralRD.class;
    }

    @Override
    protected void initLayoutManager() {
        // SPAN_COUNT columns, so with three works per row, seven works take three rows with one
        // cover on the last.
        layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected AuthorWorksRecyclerViewAdapter createAdapter() {
        // The adapter gets a cover size of 140 dp converted to pixels for the screen density, for
        // example 420 px on a density-3.0 screen.
        return new AuthorWorksRecyclerViewAdapter(getContext(), ContextUtil.dpToPx(getContext(), 140), "/melsavio/cache/lrucache");
    }

    @Override
    protected void initAdapter() {
    }
}
