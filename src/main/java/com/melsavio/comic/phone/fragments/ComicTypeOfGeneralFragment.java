/*
 * Displays a paged comic list whose request URL is built from the argName and argValue arguments,
 * while U17ToolBarRecyclerFragment supplies the shared loading, refresh and paging flow through
 * the overridden hooks. onCreate reads every setting from the arguments, and the adapter is then
 * built by createAdapter2 from those values. On each first-page render, the spinner default and
 * options returned with the data are compared with the last applied copies, and only a change
 * reapplies argCon, conTagType and the spinner. Pull to refresh clears those copies so the next
 * first page applies them again. Tapping a row opens the comic detail screen.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.adapters.ComicTypeOfGeneralAdapter;
import com.melsavio.comic.phone.viewholders.ComicTypeOfGeneralAndRankingViewHolder;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.commonui.recyclerView.VerticalItemDecoration;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.entitys.ComicCommonListDefault;
import com.melsavio.loader.entitys.ComicTypeOfGeneralItem;
import com.melsavio.loader.entitys.ComicTypeOfGeneralRD;
import com.melsavio.loader.entitys.U17ComicListSpinner;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.Vector2Int;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;

/**
 * 漫画列表
 */
public class ComicTypeOfGeneralFragment
        extends U17ToolBarRecyclerFragment<ComicTypeOfGeneralItem, ComicTypeOfGeneralRD, ComicTypeOfGeneralAndRankingViewHolder, ComicTypeOfGeneralAdapter> {
    public static final String KEY_NEED_TOOLBAR = "need_toolBar";
    public static final String KEY_NEED_CONTROL_ARG_CON = "need_control_argCon";
    public static final String KEY_ARG_CON = "argCon";
    public static final String KEY_RANKING_TYPE = "ranking_type";
    public static final String KEY_IS_NEED_ARG_CON = "is_need_argCon";
    public static final String KEY_IS_SHOW_NUM = "is_show_num";
    public static final String KEY_DISABLE_WHEN_HORIZONTAL_MOVE = "isDisableWhenHorizontalMove";
    public static final String KEY_NEED_TAG = "isNeedTag";
    private String toolBarTitle = "";

    /**
     * Spinner默认值
     */
    private ComicCommonListDefault commonListDefault;

    /**
     * Spinner的数据源
     */
    private List<U17ComicListSpinner> spinnerList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comictype_general;
    }

    @Override
    protected void initToolbar(View rootView) {
        // When no toolbar is wanted, the toolbar and its optional divider are hidden and the base
        // setup is skipped entirely.
        if (!needToolBar) {
            toolbar = (Toolbar) rootView.findViewById(getToolbarId());
            toolbar.setVisibility(View.GONE);
            View div = rootView.findViewById(R.id.toolbar_div);
            if (div != null) {
                div.setVisibility(View.GONE);
            }
        } else {
            super.initToolbar(rootView);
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
        // argName and argValue come from the arguments read in onCreate; argValue is 0 when
        // absent.
        return U17NetCfg.getCommonComicListUrl(argName, argValue);
    }

    @Override
    protected Class<ComicTypeOfGeneralRD> getDataClass() {
        return ComicTypeOfGeneralRD.class;
    }

    @Override
    protected int getPreloadSpace() {
        Vector2Int vector2Int = ContextUtil.getScreenSize(getActivity());
        // A third of the screen height in pixels; a y of 1920 gives 640.
        return vector2Int.y / 3;
    }

    @Override
    protected void addHeader(int page, Object renderBean) {
    }

    @Override
    protected void addFooter(int page, Object renderBean) {
    }

    /**
     * 是否需要toolBar
     */
    private boolean needToolBar = true;

    /**
     * 是否在创建adapter时设置argCon
     */
    private boolean needControlArgCon = false;
    private ComicTypeOfGeneralAdapter adapter2;

    private LinearLayout Subscribe;
    private Button all;
    private Button dynamic;
    private int index;
    private String str;
    private int argType;
    private int argValue;
    private String argName;
    private String rankingType = "";
    private boolean isNeedArgCon = true;
    private boolean isShowNum = false;
    private boolean isDisableWhenHorizontalMove = false;
    private boolean isNeedTag = true;
    private PtrFrameLayout ptrFrameLayout;

    @Override
    protected void initAdapter() {
        //分隔线
        VerticalItemDecoration verticalItemDecoration = ItemDecorations.with(getActivity())
                .setDrawable(1, R.drawable.shape_recycler_vertical_default_decoration).build();
        // Only attaches the vertical divider; the adapter itself is built separately through
        // createAdapter.
        getRecyclerView().addItemDecoration(verticalItemDecoration);
    }

    @Override
    protected boolean isFirstPageRequest() {
        // Returns false whenever getArgCon2() is 2 or argType is 7, and otherwise defers to the
        // base class.
        return getArgCon2() != 2 && argType != 7 ? super.isFirstPageRequest() : false;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected boolean isArgConEnabled() {
        return isNeedArgCon;
    }

    @Override
    protected boolean isPinContent() {
        return isDisableWhenHorizontalMove;
    }

    @Override
    protected List<U17ComicListSpinner> getSpinnerItems() {
        return spinnerList;
    }

    @Override
    protected boolean shouldReloadOnSpinnerSelect() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return toolBarTitle;
    }

    @Override
    protected void onSpinnerTextSelected(String text) {
        HashMap<String, String> map = new HashMap<>();
        // The analytics value joins name, value and argCon: argName "sort", argValue 3 and argCon
        // 2 give "sort3_2".
        map.put("NameAndValueAndCon", argName + argValue + "_" + argCon);
        MobclickAgent.onEvent(U17AppCfg.getAppContext(), "new_comiclist_spinner_item_select_V3", map);
    }

    @Override
    protected void onItemClick(View view, int position) {
        //打开漫画详情
        if (getActivity() == null) return;

        // A null item or a comicId of 0 ends the click without opening anything; title and
        // pageOffset are the values set in onCreate.
        ComicTypeOfGeneralItem comicTypeOfGeneralItem = getAdapter().getItem(position);
        if (comicTypeOfGeneralItem == null) return;
        int comicId = comicTypeOfGeneralItem.getComicId();
        if (comicId == 0) return;
        ComicDetailActivity.startWithFrom(getActivity(), comicId, title,pageOffset,from);
    }

    @Override
    protected void onPullRefresh(PtrFrameLayout frame) {
        // Clearing the applied copies makes hasDataChanged report a change on the next first page,
        // so the spinner and defaults are applied again after a refresh.
        commonListDefault = null;
        spinnerList = null;
    }

    @Override
    protected void onBeforeRender() {
        // Spinner data is only considered on page 1; later pages never change the spinner.
        if (getPage() == 1) {
            if (hasDataChanged()) {
                applyCommonListDefault();
            }
        }
    }

    /**
     * 判断Spinner的数据源数据和默认值是否改变
     *
     * @return true:已改变，false:未改变
     */
    private boolean hasDataChanged() {
        // Starts as changed. Both defaults null counts as unchanged, and one null or unequal
        // defaults as changed. With equal defaults the spinner lists decide: both empty is
        // unchanged, one empty or different sizes is changed, and otherwise they are compared
        // element by element, so two lists of three whose second entries differ stop at index 1
        // with true.
        boolean rlt = true;

        if (commonListDefault == null && resultData.getComicCommonListDefault() == null) {
            rlt = false;
        } else if (commonListDefault == null) {
            rlt = true;
        } else if (resultData.getComicCommonListDefault() == null) {
            rlt = true;
        } else if (!commonListDefault.equals(resultData.getComicCommonListDefault())) {
            rlt = true;
        } else {
            if (DataTypeUtils.isEmpty(spinnerList) && DataTypeUtils.isEmpty(resultData.getSpinnerList())) {
                rlt = false;
            } else if (DataTypeUtils.isEmpty(spinnerList)) {
                rlt = true;
            } else if (DataTypeUtils.isEmpty(resultData.getSpinnerList())) {
                rlt = true;
            } else if (spinnerList.size() != resultData.getSpinnerList().size()) {
                rlt = true;
            } else {
                int size = spinnerList.size();
                for (int index = 0; index < size; index++) {
                    if (!spinnerList.get(index).equals(resultData.getSpinnerList().get(index))) {
                        rlt = true;
                        break;
                    }
                    // Reset after each matching element, so the result stays false only if the
                    // loop finishes without a mismatch.
                    rlt = false;
                }
            }
        }


        return rlt;
    }


    /**
     * 处理Spinner的选项数据和选择的默认项
     */
    private void applyCommonListDefault() {
        // No default in the response hides the spinner and leaves argCon, conTagType and the
        // stored copies untouched.
        if (resultData.getComicCommonListDefault() == null) {
            if (spinner != null) {
                spinner.setVisibility(View.GONE);
            }
            return;
        }

        commonListDefault = resultData.getComicCommonListDefault();

        defaultSpinnerPosition = commonListDefault.getDefaultSelection();
        // The response defaults replace argCon and conTagType only while selectedSpinnerPosition
        // is negative; a non-negative position keeps the current values.
        if (selectedSpinnerPosition < 0) {
            argCon = commonListDefault.getDefaultArgCon();
            conTagType = commonListDefault.getDefaultConTagType();
        }
        // Needs adapter2, which is assigned in createAdapter2.
        adapter2.setArgCon(argCon);
        adapter2.setConTagType(conTagType);
            spinnerList = resultData.getSpinnerList();
        // A single option leaves nothing to choose, so the spinner is hidden just as for an empty
        // list.
        if (DataTypeUtils.isEmpty(spinnerList) || spinnerList.size() == 1) {
            if (spinner != null) {
                spinner.setVisibility(View.GONE);
            }
        } else {
            setupSpinner();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //use argument
        if (getArguments() != null) {
            // Missing int arguments read as 0, and missing booleans take the defaults given here,
            // which match the field initialisers.
            argType = getArguments().getInt("argType");
            argName = getArguments().getString("argName");
            argValue = getArguments().getInt("argValue");
            needToolBar = getArguments().getBoolean(KEY_NEED_TOOLBAR, true);
            needControlArgCon = getArguments().getBoolean(KEY_NEED_CONTROL_ARG_CON, false);
            argCon = getArguments().getInt(KEY_ARG_CON);
            toolBarTitle = getArguments().getString("toolBarTitle");
            rankingType = getArguments().getString(KEY_RANKING_TYPE);
            isNeedArgCon = getArguments().getBoolean(KEY_IS_NEED_ARG_CON, true);
            isShowNum = getArguments().getBoolean(KEY_IS_SHOW_NUM, false);
            isDisableWhenHorizontalMove = getArguments().getBoolean(KEY_DISABLE_WHEN_HORIZONTAL_MOVE, false);
            isNeedTag = getArguments().getBoolean(KEY_NEED_TAG, true);
            from = getArguments().getString("from");
        }
        // pageOffset and title go both to the adapter and to ComicDetailActivity on item click, so
        // both receive the same values.
        pageOffset = getResources().getDimensionPixelOffset(R.dimen.rank_comic_cover_default_height);
        title = "/melsavio/cache/lrucache";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected ComicTypeOfGeneralAdapter createAdapter() {

        return createAdapter2();
    }

    protected ComicTypeOfGeneralAdapter createAdapter2() {
        // Built from the values read in onCreate.
        adapter2 = new ComicTypeOfGeneralAdapter(getContext(), argType, rankingType, isShowNum,title,pageOffset);
        adapter2.setShowCover(isNeedTag);
        // argCon is pushed into the adapter here only when needControlArgCon is set; otherwise the
        // adapter gets argCon from applyCommonListDefault once response defaults arrive.
        if (!needControlArgCon) {
            return adapter2;
        }else{
            adapter2.setArgCon(argCon);
            return adapter2;
        }
    }
}
