/*
 * Shows the user's comics that have sealed images as a paged three-column grid under a toolbar
 * with a fixed title. The base toolbar recycler fragment loads SealImageComicReturnData from the
 * seal-image URL. It then calls addHeader, which puts a blank strip one item-spacing high above
 * the grid. Tapping a comic with a positive id opens SealImageContainerFragment for it in the
 * seal-image container, passing the id under KEY_COMIC_ID. The back arrow plays a click sound,
 * then hands control to the activity's back handling.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.SealImageComicAdapter;
import com.melsavio.comic.phone.viewholders.SealImageComicViewHolder;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.entitys.SealImageComicItem;
import com.melsavio.loader.entitys.SealImageComicReturnData;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

/**
 * 我的封印图片漫画Page
 */

public class SealImageComicFragment
        extends U17ToolBarRecyclerFragment<SealImageComicItem, SealImageComicReturnData,SealImageComicViewHolder,
                SealImageComicAdapter> {

    /**
     * Six dp converted to pixels in onCreate. It sets the height of the top spacer header.
     */
    private int itemSpacing;
    /**
     * Built once and reused, so repeated addHeader calls give the adapter the same view rather
     * than new ones.
     */
    private FrameLayout headerView;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_seal_image;
    }

    @Override
    protected void onItemClick(View itemView, int position) {
        SealImageComicItem item = getAdapter().getItem(position);
        // Items without a positive comic id are ignored, since the container builds its pages only
        // for ids above 0.
        if (item != null && item.getComicId() > 0) {
            Bundle args = new Bundle();
            args.putInt(SealImageContainerFragment.KEY_COMIC_ID, item.getComicId());
            // Opens the container with the comic id in its arguments. The container's onCreate
            // reads the id back under the same key.
            showFragment(getActivity(), R.id.fragment_container_seal_image, SealImageContainerFragment.class.getName(), args,
                    true);
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.include_toolbar;
    }

    @Override
    protected int getSubTitleId() {
        return R.id.toolbar_title;
    }

    @Override
    protected void initToolbar(View parent) {
        super.initToolbar(parent);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click sound plays before going back.
                SoundPoolManager.getInstance().play(getContext());
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected String getTitleText() {
        return "我的封印图";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // itemSpacing has to be known before addHeader first creates the spacer, which reads it
        // for its height.
        itemSpacing = ContextUtil.dpToPx(getActivity().getApplicationContext(), 6f);
    }

    @Override
    protected SealImageComicAdapter createAdapter() {
        return new SealImageComicAdapter(getActivity());
    }

    @Override
    protected Class<SealImageComicReturnData> getDataClass() {
        return SealImageComicReturnData.class;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.comicListRecyclerView;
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
    protected String getRequestUrl() {
        return U17NetCfg.getSealImageUrl(getActivity());
    }

    @Override
    protected void addHeader(int position, Object data) {
        if (headerView == null) {
            headerView = new FrameLayout(getActivity());
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemSpacing);
            headerView.setLayoutParams(params);
        }
        getAdapter().addHeaderView(headerView);
    }

    @Override
    protected void addFooter(int position, Object data) {

    }

    @Override
    protected void initLoadingLayout(View parent) {
        super.initLoadingLayout(parent);
        // The default empty text stays when either the loading layout or its empty layout is
        // absent.
        if (loadingLayout == null || loadingLayout.getEmptyLayout() == null) {
            return;
        }
        View emptyText = loadingLayout.getEmptyLayout().findViewById(R.id.u17_default_empty_text);
        // Only a TextView found under the default empty-text id gets the replacement message. A
        // missing view, or a view of any other type, is left as it is.
        if (emptyText == null || !(emptyText instanceof TextView)) {
            return;
        }
        ((TextView) emptyText).setText("您还没有购买封印图，快去漫画中寻找吧～");
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected void initLayoutManager() {
        // Three columns with one image each. Full-width rows come from the span lookup below.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = getAdapter().getItemViewType(position);
                // the adapter's special view types take the whole row
                if (viewType == Integer.MIN_VALUE
                        || viewType == -2147483647
                        || viewType == -2147483646) {
                    return 3;
                }
                return 1;
            }
        });
    }

    @Override
    protected void initAdapter() {

    }
}
