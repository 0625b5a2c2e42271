/*
 * Shows a paged list of special topics with a filter spinner whose options and defaults come from
 * the server. Before page 1 is rendered, isSpinnerChanged compares the cached default and spinner
 * list with the new response. When they differ, applyCommonListDefault stores them, settles argCon
 * and conTagType, hands both to the adapter and shows or hides the spinner. A pull refresh clears
 * the cache, so the next first page can apply the server values again. Tapping an item opens a web
 * page chosen by the item's special type and logs an analytics event with the item's id.
 */
package com.melsavio.comic.phone.fragments;

import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import com.melsavio.comic.phone.adapters.ComicTypeOfSpecialAdapter;
import com.melsavio.comic.phone.viewholders.ComicTypeOfSpecialViewHolder;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.commonui.recyclerView.VerticalItemDecoration;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.entitys.ComicCommonListDefault;
import com.melsavio.loader.entitys.ComicTypeOfSpecialItem;
import com.melsavio.loader.entitys.ComicTypeOfSpecialRD;
import com.melsavio.loader.entitys.U17ComicListSpinner;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;

public class ComicTypeOfSpecialFragment extends U17ToolBarRecyclerFragment<ComicTypeOfSpecialItem,
        ComicTypeOfSpecialRD, ComicTypeOfSpecialViewHolder, ComicTypeOfSpecialAdapter> {

    /**
     * Last server default that was applied. Null means none has been applied since creation or the
     * last pull refresh.
     */
    private ComicCommonListDefault comicCommonListDefault;
    /**
     * Spinner options last applied. The same list is returned by getSpinnerItems.
     */
    private List<U17ComicListSpinner> spinnerList;
    private ComicTypeOfSpecialAdapter adapter4;

    @Override protected int getLayoutId() {
        return R.layout.fragment_comictype_special;
    }
    @Override protected boolean isArgConEnabled() {
        return true;
    }
    @Override protected void addHeader(int position, Object data) {
    }
    @Override protected void addFooter(int position, Object data) {
    }

    @Override
    protected ComicTypeOfSpecialAdapter createAdapter() {
        adapter4 = new ComicTypeOfSpecialAdapter(getActivity());
        return adapter4;
    }

    @Override protected void onItemClick(View v, int position) {
        ComicTypeOfSpecialItem item = getAdapter().getItem(position);
        if (null == item) {
            return;
        }
        handleItemClick(item);
    }

    @Override protected void onPullRefresh(PtrFrameLayout ptrFrameLayout) {
        //在下拉时需要重置
        comicCommonListDefault = null;
        spinnerList = null;
    }

    @Override
    protected void onSpinnerTextSelected(String text) {
        // The two labels are checked separately, and any other label logs no event.
        if (text.equals("漫画推荐")){
            MobclickAgent.onEvent(getContext(), "special_comic_click_V3");
        }
        if (text.equals("次元空间")){
            MobclickAgent.onEvent(getContext(), "special_dimension_click_V3");
        }
    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.comicListLoadingLayout;
    }

    @Override
    protected int getRefreshLayoutId() {
        return R.id.comicListPtr;
    }
    @Override protected int getRecyclerViewId() {
        return R.id.comicListRecyclerView;
    }
    @Override protected String getRequestUrl() {
        return U17NetCfg.getSpecialUrl();
    }
    @Override  protected Class<ComicTypeOfSpecialRD> getDataClass() {
        return ComicTypeOfSpecialRD.class;
    }

    @Override protected void initAdapter() {
        VerticalItemDecoration decoration = ItemDecorations.builder(getActivity())
                .add(1,
                        R.drawable.shape_vertical_decoration_grey_7dp)
                .build();
        getRecyclerView().addItemDecoration(decoration);
    }

    @Override protected boolean isPagingEnabled() {
        return true;
    }
    @Override protected void onBeforeRender() {
        // Only the first page's response can change the defaults. Later pages never reapply them.
        if (getPage() == 1 && isSpinnerChanged()) {
            applyCommonListDefault();
        }
    }

    @Override protected boolean shouldReloadOnSpinnerSelect() {
        return true;
    }

    @Override
    protected List<U17ComicListSpinner> getSpinnerItems() {
        return spinnerList;
    }

    @Override
    protected int getToolbarId() {
        return R.id.include_toolbar;
    }

    @Override
    protected int getSubTitleId() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    /**
     * Type 1 builds the page URL from the special id and comment flag, while type 2 uses the
     * item's own URL. Any other type opens nothing but still logs the click. When sharing is
     * allowed, the same URL and title serve as both the shown page and the shared link.
     */
    private void handleItemClick(ComicTypeOfSpecialItem item){

        int type = item.getSpecialType();
        int id = item.getSpecialId();
        int isComment = item.getIsComment();
        String description = item.getDescription();
        String title = item.getTitle();
        String cover = item.getCover();
        boolean canShare = item.isCanToolBarShare();
        if (type == 1) {
            String jumpUrl  = U17NetCfg.getSpecialComicUrl(getActivity(), id, isComment);
            if (canShare) {
                U17HtmlActivity.startShareUrl(getActivity(),
                        jumpUrl, title, description, jumpUrl, title, cover);
            } else {
                U17HtmlActivity.startUrlWithTitle(getActivity(),
                        jumpUrl, title);
            }
        } else if (type == 2){
            String introUrl = item.getUrl();
            if (canShare) {
                U17HtmlActivity.startShareUrl(getActivity(),
                        introUrl, title, description, introUrl, title, cover);
            } else {
                U17HtmlActivity.startUrlWithTitle(getActivity(),
                        introUrl, title);
            }
        }
        HashMap<String, String> map = new HashMap<>();
        // The int id is turned into a string by concatenation, e.g. 42 becomes "42".
        map.put("u17_id", "" + item.getSpecialId());
        MobclickAgent.onEvent(getContext(), "special_item_click_V3", map);
    }

    /**
     * Returns true when the response's default or spinner list differs from the cached one. Both
     * defaults null means unchanged; if only one is null, it counts as changed. The spinner lists
     * are compared only when the defaults are equal. For example, equal defaults and two
     * three-item lists that differ only in the third entry give true.
     */
    private boolean isSpinnerChanged() {
        boolean changed = false;
        if (comicCommonListDefault == null && responseData.getComicCommonListDefault() == null) {
        } else if (comicCommonListDefault == null) {
            changed = true;
        } else if (responseData.getComicCommonListDefault() == null) {
            changed = true;
        } else if (!comicCommonListDefault.equals(responseData.getComicCommonListDefault())) {
            changed = true;
        } else if (DataTypeUtils.isEmpty(spinnerList) && DataTypeUtils.isEmpty(
                responseData.getSpinnerList())) {
        } else if (DataTypeUtils.isEmpty(spinnerList)) {
            changed = true;
        } else if (DataTypeUtils.isEmpty(responseData.getSpinnerList())) {
            changed = true;
        } else if (spinnerList.size() == responseData.getSpinnerList().size()) {
            int newListSize = spinnerList.size();
            for (int i = 0; i < newListSize; i++) {
                if (!spinnerList.get(i).equals(
                        responseData.getSpinnerList().get(i))) {
                    changed = true;
                    break;
                }
            }
        } else {
            changed = true;
        }
        return changed;
    }

    private void applyCommonListDefault() {
        // A response without a default hides the spinner but leaves the cached default and list
        // untouched.
        if (responseData.getComicCommonListDefault() == null) {
            if (spinner != null) {
                spinner.setVisibility(View.GONE);
            }
        } else {
            comicCommonListDefault = responseData.getComicCommonListDefault();
            // The default position is always replaced by the server's, even when the user has a
            // selection.
            defaultSpinnerPosition = comicCommonListDefault.getDefaultSelection();
            // Once the user has picked an option, argCon and conTagType keep their current values.
            if (selectedSpinnerPosition < 0) { //在没有选中的情况下，使用服务器的默认值
                argCon = comicCommonListDefault.getDefaultArgCon();
                conTagType = comicCommonListDefault.getDefaultConTagType();
            }
            // The adapter receives the current values on both paths, whether they came from the
            // server or from the user's selection.
            adapter4.setArgCon(argCon);
            adapter4.setConTagType(conTagType);

            spinnerList = responseData.getSpinnerList();
            // An empty list or one with a single option leaves nothing to choose, so the spinner
            // is hidden. Two or more options call setupSpinner.
            if (DataTypeUtils.isEmpty(spinnerList) || spinnerList.size() == 1) {
                if (spinner != null) {
                    spinner.setVisibility(View.GONE);
                }
            } else {
                setupSpinner();
            }
        }
    }
}
