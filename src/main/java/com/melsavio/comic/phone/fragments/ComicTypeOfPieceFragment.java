/*
 * Shows one paged, pull-to-refresh comic list under a toolbar. It fills in the base recycler
 * fragment's hooks: layout and view ids, request URL, response class, adapter and title. The URL
 * and title come from the fragment arguments read in onCreate, so those arguments must be present
 * before the list is requested or the toolbar is drawn. Tapping a row opens that comic's detail
 * screen and passes along the "from" value taken from the arguments.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.adapters.ComicTypeOfPieceAdapter;
import com.melsavio.comic.phone.viewholders.ComicTypeOfPieceViewHolder;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.commonui.recyclerView.VerticalItemDecoration;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.entitys.ComicTypeOfPieceItem;
import com.melsavio.loader.entitys.ComicTypeOfPieceRD;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.Vector2Int;

public class ComicTypeOfPieceFragment extends U17ToolBarRecyclerFragment<ComicTypeOfPieceItem,
        ComicTypeOfPieceRD, ComicTypeOfPieceViewHolder, ComicTypeOfPieceAdapter> {
    /**
     * Name and value pair passed to U17NetCfg.getAccreditListUrl. They stay null and 0 when the
     * fragment has no arguments.
     */
    private String argName;
    private int argValue;
    private String toolBarTitle;
    private ComicTypeOfPieceAdapter adapter;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comictype_general;
    }

    @Override
    protected void addHeader(int position, Object data) {
    }

    @Override
    protected boolean isFixedSize() {
        return false;
    }

    @Override
    protected void onItemClick(View v, int position) {
        // A position with no backing item gives null, and the click is then ignored.
        ComicTypeOfPieceItem item = getAdapter().getItem(position);
        if (null == item) {
            return;
        }
        int mComicId = item.getComicId();
        // A comic id of 0 is treated as no comic, so the detail screen is not opened.
        if (mComicId != 0) {
            ComicDetailActivity.startWithFrom(getActivity(), mComicId,
                    null, -1, from);
        }
    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.comicListLoadingLayout;
    }

    @Override
    protected void addFooter(int position, Object data) {

    }

    @Override
    protected int getRefreshLayoutId() {
        return R.id.comicListPtr;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.comicListRecyclerView;
    }

    /**
     * 请求地址
     *
     * @return
     */
    @Override
    protected String getRequestUrl() {
        // With no arguments this builds the URL from a null name and 0.
        return U17NetCfg.getAccreditListUrl(argName, argValue);
    }

    /**
     * 返回数据原始类型
     *
     * @return
     */
    @Override
    protected Class<ComicTypeOfPieceRD> getDataClass() {
        return ComicTypeOfPieceRD.class;
    }

    @Override
    protected int getPreloadSpace() {
        // Derived from a third of the screen height. For example, a 1920-pixel-tall screen gives
        // 640 pixels.
        Vector2Int screen = ContextUtil.getScreenSize(getActivity());
        // Integer division drops the remainder, e.g. a 2000-pixel height gives 666.
        return screen.y / 3;
    }


    /**
     * 初始化
     */
    @Override
    protected void initAdapter() {
        // Builds one item decoration from a single shape drawable and adds it to the list.
        VerticalItemDecoration decoration = ItemDecorations.builder(getActivity()).
                add(1,
                        R.drawable.shape_vertical_decoration_e3e3e3_5dp)
                .build();
        getRecyclerView().addItemDecoration(decoration);

    }

    @Override
    protected ComicTypeOfPieceAdapter createAdapter() {
        adapter = new ComicTypeOfPieceAdapter(getActivity());
        return adapter;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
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
    protected String getTitleText() {
        return toolBarTitle;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, from, argName, argValue and toolBarTitle all keep their defaults of
        // null or 0.
        if (getArguments() != null) {
            from = getArguments().getString("from");
            argName = getArguments().getString("argName");
            // getInt yields 0 when the key is missing, the same value used when there are no
            // arguments.
            argValue = getArguments().getInt("argValue");
            toolBarTitle = getArguments().getString("toolBarTitle");
        }
    }
}
