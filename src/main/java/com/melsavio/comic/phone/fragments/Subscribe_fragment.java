/*
 * Shows a paged, pull-to-refresh list of subscription entries loaded from the subscribe endpoint,
 * filling the hooks of its generic list base class with layout ids, the request URL, the response
 * class and the adapter. Configuration arrives through the argument bundle read in onCreate. Those
 * fields then shape the adapter built in createSubscribeAdapter, the toolbar handling and the
 * first-page rule. A pull refresh clears the cached list and spinner state, so the next page-1
 * render pushes the current filter values into the adapter again.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.adapters.Subscribe_Adapter;
import com.melsavio.comic.phone.other.MainLoadingLayout;
import com.melsavio.comic.phone.viewholders.Subscribe_ViewHolder;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.commonui.recyclerView.VerticalItemDecoration;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.entitys.ComicCommonListDefault;
import com.melsavio.loader.entitys.Subscribe_Item;
import com.melsavio.loader.entitys.Subscribe_RD;
import com.melsavio.loader.entitys.U17ComicListSpinner;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.Vector2Int;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;

/**
 * 备注:订阅fragment
 * <p/>
 */

public class Subscribe_fragment extends U17ToolBarRecyclerFragment<Subscribe_Item, Subscribe_RD, Subscribe_ViewHolder, Subscribe_Adapter> {
    /**
     * Bundle keys read in onCreate; a caller puts them into the arguments before the fragment is
     * created, and a missing key falls back to the default passed to the getter there, or to zero
     * or null where none is passed.
     */
    public static final String needToolBarArg = "need_toolBar";
    /**
     * 是否需要外界控制conArg的参数
     */
    public static final String needControlArgConArg = "need_control_argCon";
    public static final String argConArg = "argCon";
    public static final String rankingTypeArg = "ranking_type";
    public static final String isNeedArgConArg = "is_need_argCon";
    public static final String isShowNumArg = "is_show_num";
    public static final String isDisableWhenHorizontalMoveArg = "isDisableWhenHorizontalMove";
    public static final String isNeedTagArg = "isNeedTag";
    /**
     * Cached spinner entries; together with listData they decide isListEmpty, and a pull refresh
     * resets both to null.
     */
    private List<U17ComicListSpinner> spinnerItems;
    private String toolBarTitle = "";
    private int argType;
    private String argName;
    private int argValue;
    private Subscribe_Adapter subscribeAdapter;
    private ComicCommonListDefault listData;
    /**
     * The boolean defaults below match the defaults passed in onCreate, so a missing key and a
     * missing bundle give the same flag values.
     */
    private boolean needToolBar = true;
    private boolean needControlArgCon = false;
    private String rankingType = "";
    private boolean isNeedArgCon = true;
    private boolean isShowNum = false;
    private boolean isDisableWhenHorizontalMove = false;
    private boolean isNeedTag = true;

    @Override
    protected NewU17LoadingLayout getLoadingLayout(View view) {
        return (MainLoadingLayout) view.findViewById(getLoadingLayoutId());
    }

    /**
     * Counts the list as empty when no list data is held or DataTypeUtils reports the spinner list
     * empty; right after a pull refresh both are null, so this is true.
     */
    private boolean isListEmpty() {
        return listData == null || DataTypeUtils.isEmpty(spinnerItems);
    }

    /**
     * Pushes the inherited argCon and conTagType values into the adapter; it is reached only from
     * onBeforeRender on an empty first page, and it needs subscribeAdapter to have been built by
     * createSubscribeAdapter.
     */
    private void applyFilter() {
        subscribeAdapter.setArgCon(argCon);
        subscribeAdapter.setConTagType(conTagType);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscribe_layout;
    }

    @Override
    protected void addHeader(int position, Object data) {

    }

    @Override
    protected void addFooter(int position, Object data) {

    }

    @Override
    protected void onItemClick(View view, int position) {
        // Starting the detail screen needs an activity, so a detached fragment ignores the click;
        // a null item or a comic id of zero also does nothing.
        if (getActivity() == null) {
            return;
        }
        Subscribe_Item item = getAdapter().getItem(position);
        if (item == null) {
            return;
        }

        int comicId = item.getComicId();
        if (comicId != 0) {
            ComicDetailActivity.startWithFrom(getActivity(), comicId, cachePath, itemWidth, from);
        }
    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.comicListLoadingLayout;
    }

    @Override
    protected void initToolbar(View view) {
        // With the toolbar turned off, the base setup is skipped and the toolbar and its divider
        // line are only hidden; the divider is hidden only if the lookup finds it.
        if (!needToolBar) {
            toolbar = (Toolbar) view.findViewById(getToolbarId());
            toolbar.setVisibility(View.GONE);

            /*Toolbar的下划线*/
            View divView = view.findViewById(R.id.toolbar_div);
            if (divView != null) {
                divView.setVisibility(View.GONE);
            }
        } else {
            super.initToolbar(view);
        }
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
        return U17NetCfg.subscribe();
    }

    @Override
    protected Class<Subscribe_RD> getDataClass() {
        return Subscribe_RD.class;
    }

    @Override
    protected int getPreloadSpace() {
        // A third of the screen height in pixels; for example, a height of
        // 1800 gives 600.
        Vector2Int screenSize = ContextUtil.getScreenSize(getActivity());
        return screenSize.y / 3;
    }

    @Override
    protected void onPullRefresh(PtrFrameLayout frame) {
        // Dropping both caches makes isListEmpty true, so the next page-1 render reapplies the
        // filter through applyFilter.
        listData = null;
        spinnerItems = null;
    }

    @Override
    protected void onSpinnerTextSelected(String text) {
        // The analytics value joins name, value and condition as argName + argValue + "_" +
        // argCon; for example argName "tag", argValue 5 and argCon 2 give "tag5_2".
        HashMap<String, String> map = new HashMap<>();
        map.put("NameAndValueAndCon", argName + argValue + "_" + argCon);
        MobclickAgent.onEvent(U17AppCfg.getAppContext(), "new_comiclist_spinner_item_select_V3", map);
    }

    @Override
    protected void initAdapter() {
        // Adds a divider between rows, drawn with the default vertical decoration shape.
        VerticalItemDecoration verticalItemDecoration = ItemDecorations.vertical(getActivity())
                .type(1, R.drawable.shape_recycler_vertical_default_decoration).create();
        getRecyclerView().addItemDecoration(verticalItemDecoration);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return toolBarTitle;
    }

    @Override
    protected boolean isPinContent() {
        return isDisableWhenHorizontalMove;
    }

    @Override
    protected Subscribe_Adapter createAdapter() {
        return createSubscribeAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt yields 0 for a missing key, so argType, argValue and argCon become 0 when
            // absent; getString yields null, so toolBarTitle, rankingType and from may end up null
            // rather than keeping their empty defaults.
            argType = getArguments().getInt("argType");
            argName = getArguments().getString("argName");
            argValue = getArguments().getInt("argValue");
            needToolBar = getArguments().getBoolean(needToolBarArg, true);
            needControlArgCon = getArguments().getBoolean(needControlArgConArg, false);
            argCon = getArguments().getInt(argConArg);
            toolBarTitle = getArguments().getString("toolBarTitle");
            rankingType = getArguments().getString(rankingTypeArg);
            isNeedArgCon = getArguments().getBoolean(isNeedArgConArg, true);
            isShowNum = getArguments().getBoolean(isShowNumArg, false);
            isDisableWhenHorizontalMove = getArguments().getBoolean(isDisableWhenHorizontalMoveArg, false);
            isNeedTag = getArguments().getBoolean(isNeedTagArg, true);
            from = getArguments().getString("from");
        }
        // itemWidth and cachePath are set even without arguments and are later passed both to the
        // adapter and to the detail screen on click.
        itemWidth = getResources().getDimensionPixelOffset(R.dimen.rank_comic_cover_default_height);
        cachePath = "/melsavio/cache/lrucache";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getToolbarId() {
        return R.id.include_toolbar;
    }

    @Override
    protected int getSubTitleId() {
        return R.id.toolbar_title;
    }

    protected Subscribe_Adapter createSubscribeAdapter() {
        // Built from the fields set in onCreate; the reference is kept in subscribeAdapter so
        // applyFilter can update the same adapter later.
        subscribeAdapter = new Subscribe_Adapter(getContext(), argType, rankingType, isShowNum, cachePath, itemWidth);
        subscribeAdapter.setEnabled(isNeedTag);
        // argCon goes in at creation only when the caller asked to control it; otherwise the
        // adapter gets it through applyFilter on an empty first page.
        if (needControlArgCon) {
            subscribeAdapter.setArgCon(argCon);
        }
        return subscribeAdapter;
    }

    @Override
    protected boolean isFirstPageRequest() {
        // Forces a non-first-page request when the second condition equals 2 or argType is 7, and
        // otherwise defers to the base rule.
        return (getArgCon2() == 2
                || argType == 7) ? false : super.isFirstPageRequest();
    }

    @Override
    protected boolean isArgConEnabled() {
        return isNeedArgCon;
    }

    @Override
    protected List<U17ComicListSpinner> getSpinnerItems() {
        return spinnerItems;
    }

    @Override
    protected void onBeforeRender() {
        // Runs the filter only on page 1 with nothing cached; later pages keep whatever filter the
        // adapter already holds.
        if (getPage() == 1 && isListEmpty()) {
            applyFilter();
        }
    }

    @Override
    protected boolean shouldReloadOnSpinnerSelect() {
        return true;
    }

}
