/*
 * Lists authors for the subscribe page on top of the base toolbar-recycler fragment. Its overrides
 * supply the layout and view ids, the authorall request URL and the AuthorRD response type, which
 * the base fragment uses to load the list. Item clicks are not handled here; the adapter receives
 * the fragment itself.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.All_Adapter;
import com.melsavio.comic.phone.other.MainLoadingLayout;
import com.melsavio.comic.phone.viewholders.All_ViewHolder;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.commonui.recyclerView.VerticalItemDecoration;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.entitys.AuthorItem;
import com.melsavio.loader.entitys.AuthorRD;

/**
 * The "all authors" tab of the subscribe page: every author with a subscribe / unsubscribe
 * button. Its sibling tab is Subscribe_fragment; the host shows the tab header, so the toolbar
 * stays hidden.
 */
public class All_fragment extends U17ToolBarRecyclerFragment<AuthorItem, AuthorRD, All_ViewHolder, All_Adapter> {
    private static final String IMAGE_CACHE_PATH = "/melsavio/cache/lrucache";
    private int imageWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // from is an inherited field; it keeps its default when no arguments were set.
            from = getArguments().getString("from");
        }
        // Read here so the cover width is known when createAdapter builds the adapter.
        imageWidth = getResources().getDimensionPixelOffset(R.dimen.rank_comic_cover_default_width);
    }

    @Override
    protected NewU17LoadingLayout getLoadingLayout(View view) {
        // The view with this id must be a MainLoadingLayout, or the cast throws.
        return (MainLoadingLayout) view.findViewById(getLoadingLayoutId());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscribe_layout;
    }

    @Override
    protected void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(getToolbarId());
        // The toolbar is still looked up and kept in the field, then hidden along with its divider
        // when the layout has one.
        toolbar.setVisibility(View.GONE);
        View divView = view.findViewById(R.id.toolbar_div);
        if (divView != null) {
            divView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void addHeader(int position, Object data) {
    }

    @Override
    protected void addFooter(int position, Object data) {
    }

    @Override
    protected void onItemClick(View view, int position) {
    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.comicListLoadingLayout;
    }

    @Override
    protected int getRefreshLayoutId() {
        return R.id.comicListPtr;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.comicListRecyclerView;
    }

    @Override
    protected String getRequestUrl() {
        return U17NetCfg.authorall();
    }

    @Override
    protected Class<AuthorRD> getDataClass() {
        return AuthorRD.class;
    }

    @Override
    protected void initAdapter() {
        VerticalItemDecoration verticalItemDecoration = ItemDecorations.vertical(getActivity())
                .type(1, R.drawable.shape_recycler_vertical_default_decoration).create();
        // Only the divider decoration is added here; the adapter itself comes from createAdapter.
        getRecyclerView().addItemDecoration(verticalItemDecoration);
    }

    @Override
    protected boolean isPagingEnabled() {
        // Turns on paged loading in the base fragment.
        return true;
    }

    @Override
    protected String getTitleText() {
        // Empty, since the toolbar that would show a title is hidden.
        return "";
    }

    @Override
    protected All_Adapter createAdapter() {
        return new All_Adapter(getContext(), 0, IMAGE_CACHE_PATH, imageWidth, this);
    }

    @Override
    protected int getToolbarId() {
        return R.id.include_toolbar;
    }

    @Override
    protected int getSubTitleId() {
        return R.id.toolbar_title;
    }
}
