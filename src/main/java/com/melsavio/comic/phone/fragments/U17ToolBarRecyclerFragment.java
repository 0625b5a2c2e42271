/*
 * Extends the base recycler fragment with a toolbar whose optional spinner switches the list's
 * argCon and tag type, and decides how each load result or error is shown. initViews lets the
 * parent build its views first, then initToolbar installs the toolbar as the activity's action
 * bar; the subtitle and setupSpinner run only when an action bar results. Picking a different
 * spinner item resets paging, pushes the new values into the adapter if it implements IArgConSet,
 * cancels a running refresh or load-more, and requests data with isRefreshing set. renderData and
 * onLoadError read isRefreshing to choose between replacing and appending rows, then clear it.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.CustomSpinnerAdapter;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.entitys.RecyclerViewReturnData;
import com.melsavio.loader.entitys.U17ComicListSpinner;

import java.util.List;

public abstract class U17ToolBarRecyclerFragment<D, RD extends RecyclerViewReturnData<D>, H extends RecyclerView.ViewHolder, A extends HFRecyclerViewAdapter<D, H>>
        extends U17RecyclerFragment<D, RD, H, A> {

    protected Spinner spinner;
    protected Toolbar toolbar;
    protected TextView subTitleView;
    /**
     * Spinner index used on first setup, or when a kept selectedSpinnerPosition is out of range;
     * it stays 0 unless assigned.
     */
    protected int defaultSpinnerPosition;
    /**
     * Set by a spinner change and cleared at the end of renderData or onLoadError; while set,
     * those methods treat the load as a refresh and replace the list instead of appending.
     */
    protected boolean isRefreshing = false;
    /**
     * Filter value of the current spinner item; passed to addHeader/addFooter and appended to
     * request URLs when isArgConEnabled returns true.
     */
    protected int argCon;
    /**
     * -1 means nothing has been selected yet, so setupSpinner falls back to
     * defaultSpinnerPosition; a value kept from an earlier setup is restored if it is still within
     * range.
     */
    protected int selectedSpinnerPosition = -1;
    protected String conTagType = "";
    private IArgConSet argConSet;

    public int getArgCon2() {
        return argCon;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Returns early when the spinner id is 0 or there are no items, so the spinner keeps its
     * layout visibility. Labels are copied once into texts, which the listener later indexes by
     * position.
     */
    protected void setupSpinner() {
        if (getSpinnerId() == 0 || DataTypeUtils.isEmpty(getSpinnerItems()))
            return;
        spinner = (Spinner) toolbar.findViewById(getSpinnerId());
        spinner.setVisibility(View.VISIBLE);
        List<U17ComicListSpinner> list = getSpinnerItems();
        final int length = list.size();
        final String[] texts = new String[length];
        for (int i = 0; i < length; i++) {
            texts[i] = list.get(i).getName();
        }
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), 0, texts);
        spinner.setAdapter(adapter);

        // selectedSpinnerPosition is set to the applied index before the listener is attached.
        // When the spinner later reports this initial selection, position equals it and no reload
        // runs. Example: 3 items and a kept position of 5 take the else branch and reset to the
        // default.
        if (selectedSpinnerPosition < 0) {

            selectedSpinnerPosition = defaultSpinnerPosition;
            spinner.setSelection(defaultSpinnerPosition, true);

        } else if (selectedSpinnerPosition >= 0 && selectedSpinnerPosition < length) {

            spinner.setSelection(selectedSpinnerPosition, true);

        } else {
            selectedSpinnerPosition = defaultSpinnerPosition;
            spinner.setSelection(defaultSpinnerPosition, true);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // argCon, conTagType and the position hook update on every callback, even for the
                // current position; only a changed position triggers the reload below.
                argCon = getArgConAt(position);
                conTagType = getConTagTypeAt(position);
                onSpinnerPositionSelected(position);
                if (position != selectedSpinnerPosition) {
                    isRefreshing = true;
                    // Client paging restarts at page 1; server paging uses -1 as the first-page
                    // marker, which renderData checks to replace rather than append rows.
                    if (!isServerPaging())
                        page = 1;
                    else {
                        nextPage = -1;
                        page = nextPage;
                    }
                    if (U17ToolBarRecyclerFragment.this.adapter instanceof IArgConSet) {
                        argConSet = (IArgConSet) U17ToolBarRecyclerFragment.this.adapter;
                        argConSet.setArgCon(argCon);
                        argConSet.setConTagType(conTagType);
                    }
                    selectedSpinnerPosition = position;
                    // A pull-to-refresh or load-more still in progress is cancelled before the
                    // request for the new filter.
                    if (pullRefreshing)
                        cancelRefresh();
                    if (loading)
                        cancelLoadMore();

                    getLoadingLayout2().showLoading();
                    recyclerView.scrollToPosition(0);
                    requestData(loadMoreTag);

                    // Subclasses returning true from shouldReloadOnSpinnerSelect also receive the
                    // selected label, after the request has been issued.
                    if (shouldReloadOnSpinnerSelect()) {
                        onSpinnerTextSelected(texts[position]);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Returns the item's tag type, or an empty string for an empty list or a negative or
     * out-of-range position; position 4 in a 3-item list gives the empty string.
     */
    protected String getConTagTypeAt(int position) {

        final String defaultType = "";
        List<U17ComicListSpinner> spinners = getSpinnerItems();
        if (!DataTypeUtils.isEmpty(spinners) && position >= 0) {
            return position < spinners.size() ? spinners.get(position).getConTagType() : defaultType;
        }
        return defaultType;
    }

    /**
     * Same lookup as getConTagTypeAt; the fallback is 0.
     */
    protected int getArgConAt(int position) {
        final int defaultArgCon = 0;
        List<U17ComicListSpinner> spinners = getSpinnerItems();
        if (!DataTypeUtils.isEmpty(spinners) && position >= 0) {
            return position < spinners.size() ? spinners.get(position).getArgCon() : defaultArgCon;
        }
        return defaultArgCon;
    }

    protected abstract String getTitleText();

    protected abstract int getToolbarId();

    protected abstract int getSubTitleId();

    protected int getSpinnerId() {
        return R.id.toolbar_spinner;
    }

    /**
     * Null by default, which makes setupSpinner skip the spinner and both lookup methods return
     * their defaults.
     */
    protected List<U17ComicListSpinner> getSpinnerItems() {
        return null;
    }

    public void setArgCon(int con) {
        argCon = con;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * If the view is not ready it returns before storing anything, leaving isRefreshing set.
     * Otherwise it stores the result, updates hasMore and, for server paging, nextPage, then
     * branches on whether the page has rows.
     */
    @Override
    protected void renderData(RD resultData) {
        if (isViewNotReady()) {
            shouldRevalidate = false;
            return;
        }
        this.resultData = resultData;
        this.responseData = resultData;
        onBeforeRender();
        hasMore = resultData.hasMore();
        Object headData = resultData.getRecyclerHead();
        Object footData = resultData.getRecyclerFoot();
        if (isServerPaging()) {
            nextPage = resultData.getServerNextPage();
        }
        List<D> list = resultData.getList();
        onDataLoaded(list);
        // Empty page: shouldRevalidate is cleared and onDataRendered is not called.
        if (list == null || list.isEmpty()) {
            shouldRevalidate = false;
            if (isRefreshing) {
                // On a refresh the old rows are cleared even though the new page is empty, then
                // header and footer are rebuilt for the current argCon.
                adapter.clearData();
                if (hasHeaderFooter()) {
                    addHeader(argCon, headData);
                    addFooter(argCon, footData);
                    // The full empty state shows only when neither header nor footer was added;
                    // otherwise content shows and the bottom bar reflects hasMore.
                    if (!adapter.hasHeader() && !adapter.hasFooter()) {
                        /**
                         * 当header和footer都为空的时候
                         */
                        loadingLayout.showEmpty();
                    } else {
                        /**
                         * 当header或者footer其中之一存在
                         */
                        loadingLayout.showContent();
                        if (isPagingEnabled()) {
                            if (hasMore) {
                                bottomLoadingLayout.showContent();
                            } else {
                                bottomLoadingLayout.showEmpty();
                            }
                        }
                    }
                } else {
                    /**
                     * 不需要添加头和尾
                     */
                    showEmptyState();
                }
            } else if (adapter.getDataList().isEmpty()) {
                if (hasHeaderFooter()) {
                    addHeader(argCon, headData);
                    addFooter(argCon, footData);
                    if (!adapter.hasHeader() && !adapter.hasFooter()) {
                        /**
                         * 当header和footer都为空的时候
                         */
                        loadingLayout.showEmpty();
                    } else {
                        /**
                         * 当header或者footer其中之一存在
                         */
                        loadingLayout.showContent();
                        if (isPagingEnabled()) {
                            if (hasMore) {
                                bottomLoadingLayout.showContent();
                            } else {
                                bottomLoadingLayout.showEmpty();
                            }
                        }
                    }
                } else {
                    showEmptyState();
                }
            } else if (isPagingEnabled()) {
                bottomLoadingLayout.showNoMore();
            }
        } else {
            // Client paging: a refresh or page 1 replaces rows and rebuilds header/footer, page 2
            // and up appends. Server paging: page -1 replaces, page 1 and up appends. Example:
            // after a spinner change under server paging, page is -1, so the new rows replace the
            // old list.
            if (!isServerPaging()) {
                if (isRefreshing || page == 1) {
                    addHeader(argCon, headData);
                    addFooter(argCon, footData);
                    adapter.setData(list);
                    loadingLayout.showContent();
                } else if (page > 1) {
                    adapter.addData(list);
                }
            } else {
                /**
                 * 服务器分页,header和footer刷新或者第一次,清空
                 */
                if (page == -1) {
                    addHeader(argCon, headData);
                    addFooter(argCon, footData);
                    adapter.setData(list);
                    loadingLayout.showContent();
                } else if (page >= 1) {
                    adapter.addData(list);
                }
            }
            /**
             * 底部状态控制
             */
            if (isPagingEnabled()) {
                if (hasMore) {
                    bottomLoadingLayout.showContent();
                } else {
                    bottomLoadingLayout.showEmpty();
                }
            }
            // Runs only for non-empty pages, after the adapter and bottom bar are updated.
            onDataRendered();
        }
        // Cleared for empty and non-empty pages alike, so the next load appends unless another
        // spinner change sets it again.
        isRefreshing = false;
    }

    @Override
    protected String appendPageParam(String url) {
        if (!isArgConEnabled())
            return super.appendPageParam(url);
        return super.appendPageParam(U17NetCfg.appendParam(url, "argCon", argCon));
    }

    protected boolean isArgConEnabled() {
        return false;
    }

    /**
     * Nothing happens when the layout lacks the toolbar id. The host activity must be an
     * AppCompatActivity or the cast throws. bindToolbar runs even when no action bar results;
     * subtitle and spinner setup do not.
     */
    protected void initToolbar(View contentView) {
        toolbar = (Toolbar) contentView.findViewById(getToolbarId());
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationIcon(R.mipmap.icon_back);

                // A subtitle id of 0 skips the subtitle; otherwise the view at that id is shown
                // with getTitleText().
                if (getSubTitleId() != 0) {
                    subTitleView = (TextView) toolbar.findViewById(getSubTitleId());
                    subTitleView.setVisibility(View.VISIBLE);
                    subTitleView.setText(getTitleText());
                }
                setupSpinner();
            }
            bindToolbar(toolbar, recyclerView);
        }
    }

    protected boolean shouldReloadOnSpinnerSelect() {
        return false;
    }

    protected void onSpinnerTextSelected(String text) {
        return;
    }

    protected void onSpinnerPositionSelected(int position) {
        return;
    }

    @Override
    protected void onLoadError(int code, String error) {
        shouldRevalidate = false;
        if (isViewNotReady())
            return;
        if (isRefreshing) {
            /**
             * 刷新请求,如果有列表原有数据,则此处的数据容器应该被清空
             */
            loadingLayout.showError(code);
            getAdapter().getDataList().clear();
        } else if (adapter.getDataList().isEmpty()) {
            if (hasHeaderFooter()) {
                // Rebuilt with argCon 0 and no data, since the failed load brought none.
                addHeader(0, null);
                addFooter(0, null);
                if (!adapter.hasHeader() && !adapter.hasFooter()) {
                    /**
                     * 当header和footer都为空的时候
                     */
                    loadingLayout.showError(code);
                } else {
                    /**
                     * 当header或者footer其中之一存在
                     */
                    loadingLayout.showContent();
                    if (isPagingEnabled()) {
                        bottomLoadingLayout.showError(code);
                    }
                }
            } else {
                /**
                 * 不需要添加头和尾
                 */
                loadingLayout.showError(code);
            }
        } else if (isPagingEnabled()) {
            bottomLoadingLayout.showError(code);
        }
        isRefreshing = false;
    }

    @Override
    protected void initViews(View contentView) {
        // The parent's views, including recyclerView, must exist first, because initToolbar passes
        // recyclerView to bindToolbar and the spinner listener scrolls it.
        super.initViews(contentView);
        initToolbar(contentView);
    }

    // Implemented by list adapters that receive the selected spinner item's argCon and tag type
    public interface IArgConSet {
        void setConTagType(String conTagType);

        void setArgCon(int argCon);
    }
}
