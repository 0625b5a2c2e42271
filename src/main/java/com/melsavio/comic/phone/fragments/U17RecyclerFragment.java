/*
 * Base for list screens that load pages of JSON into a RecyclerView through a Volley/Gson loader,
 * with pull-to-refresh, a full-screen loading layout and a footer that shows load-more state.
 * onCreateView inflates the layout once and wires the loading layout, refresh layout and recycler;
 * onLazyLoad then starts the first request when the adapter is empty. Every request goes through
 * requestData, guarded by the loading flag, and its answer returns through loaderCallback to
 * renderData, showEmptyState or onLoadError. Those methods choose between replacing and appending
 * the list and set the loading and footer views. Paging counts up from 1, or, when isServerPaging
 * is true, starts at the marker -1 and follows the next page the server reports.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.U17Loading.NewRecyclerBottomLoadingLayout;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.U17Loading.OnLayoutErrorRetryListener;
import com.melsavio.commonui.U17PtrDefaultHandler;
import com.melsavio.commonui.U17RefreshHead;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.commonui.recyclerView.OnBottomListener;
import com.melsavio.commonui.recyclerView.OnRecyclerViewScrollListener;
import com.melsavio.commonui.recyclerView.OnSlideDirectionChangeListener;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.RecyclerViewReturnData;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleySingleton;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * D is the item type, RD the response wrapper carrying the list and paging info, H the view holder
 * and A the header/footer adapter that holds the shown items.
 */
public abstract class U17RecyclerFragment<D, RD extends RecyclerViewReturnData<D>, H extends RecyclerView.ViewHolder, A extends HFRecyclerViewAdapter<D, H>>
        extends BaseFragment {

    protected View rootView;

    protected PtrFrameLayout refreshLayout;
    private U17RefreshHead refreshHead;

    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    protected A adapter;

    /**
     * Last response passed to renderData while the views were ready; it is replaced on every
     * render, including appended pages, so it holds only the latest page.
     */
    protected RD resultData;
    /** The same data as resultData, under the name ComicTypeOfSpecialFragment uses. */
    protected RD responseData;

    /**
     * Page number sent with the request; starts at 1, is reset to 1 or to the marker -1 by refresh
     * and initial load, and is moved forward by advancePage.
     */
    protected int page = 1;

    /** Image cache dir and image size that list subclasses hand to their adapters. */
    protected String cachePath;
    protected int itemWidth;
    protected int coverHeight;

    /**
     * True from the start of a pull gesture until a response, an error or cancelRefresh ends it;
     * checkCanDoRefresh refuses new pulls meanwhile.
     */
    protected boolean pullRefreshing;

    /**
     * Copied from the last rendered response; loadNextPage requests another page only while it is
     * true.
     */
    protected boolean hasMore = false;

    protected NewU17LoadingLayout loadingLayout;

    /**
     * Set by requestData and cleared by both callback paths and the cancel methods; while it is
     * true further requestData calls are ignored, so a second request is not started while one is
     * pending.
     */
    protected boolean loading;

    protected OnRecyclerViewScrollListener scrollListener;

    protected NewRecyclerBottomLoadingLayout bottomLoadingLayout;

    /**
     * Volley request tags built from the class name and this instance's hash code; they keep
     * refresh and load-more requests apart, so cancelRefresh and cancelLoadMore each cancel only
     * their own kind.
     */
    protected String refreshTag = this.getClass().getSimpleName() + this.hashCode() + "refresh";

    protected String loadMoreTag = this.getClass().getSimpleName() + this.hashCode() + "loadMore";

    /**
     * Set when the loader reports a revalidation and cleared on error, on an empty result or when
     * the view is not ready; advancePage moves the page only while it is true, otherwise the same
     * page is requested again.
     */
    protected boolean shouldRevalidate;

    protected int pageOffset;
    protected String title;

    /**
     * Passed to every load; the signal is ignored once the activity is gone or finishing.
     */
    private Response.ResponseRevalidateListener revalidateListener = new Response.ResponseRevalidateListener() {

        @Override
        public void onRevalidate() {
            // We had a revalidation
            if (getActivity() != null && !getActivity().isFinishing()) {
                shouldRevalidate = true;
            }
        }
    };

    /**
     * Shared by all requests regardless of tag. Both handlers drop the result if the activity is
     * gone or finishing. Both end the pull-refresh animation and clear loading before dispatching,
     * so a follow-up requestData is not blocked by the flag.
     */
    private GsonVolleyLoaderForObject.GsonLoaderCallback<RD> loaderCallback = new GsonVolleyLoaderForObject.GsonLoaderCallback<RD>() {

        @Override
        public void onError(int errCode, String msg) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (refreshLayout != null && (refreshLayout.isRefreshing() || pullRefreshing)) {
                    refreshLayout.refreshComplete();
                    pullRefreshing = false;
                }
                loading = false;
                onLoadError(errCode, msg);
            }
        }

        @Override
        public void onSuccess(RD data) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (refreshLayout != null && (refreshLayout.isRefreshing() || pullRefreshing)) {
                    refreshLayout.refreshComplete();
                    pullRefreshing = false;
                }
                loading = false;
                if (data == null) {
                    showEmptyState();
                } else {
                    // A response whose page does not match the current one resets to the first
                    // page: the server-paged marker -1, or page 1. If the response is itself that
                    // first page it is rendered as a fresh list, otherwise the first page is
                    // fetched again. Example without server paging: page is 3 and a response for
                    // page 1 arrives, so page becomes 1 and the list is replaced; a response for
                    // page 5 instead sets page to 1 and requests it.
                    if (isCurrentPage(data)) {
                        renderData(data);
                    } else if (isServerPaging()) {
                        if (data.getDataPage() == -1) {
                            page = -1;
                            renderData(data);
                        } else {
                            page = -1;
                            requestData(loadMoreTag);
                        }
                    } else {
                        if (data.getDataPage() == 1) {
                            page = 1;
                            renderData(data);
                        } else {
                            page = 1;
                            requestData(loadMoreTag);
                        }
                    }
                }
            }
        }
    };
    /**
     * Stays -1 until a server-paged response supplies getServerNextPage. advancePage reads it.
     */
    protected int nextPage = -1;

    /**
     * Whether the next page number is taken from the server's response
     */
    protected boolean isServerPaging() {
        // The default counts pages up from 1; subclasses return true to use the -1 first-page
        // marker and the server's next page.
        return false;
    }

    /**
     * Called when the loader returns no object, and it does nothing if the views are not ready.
     * With an empty list and no header/footer support, the full-screen empty state is shown. With
     * support, header and footer are rebuilt with null entities, and content is shown if either
     * exists. When items are already listed, only the footer switches to no-data.
     */
    protected void showEmptyState() {
        if (!isViewNotReady()) {
            shouldRevalidate = false;
            if (adapter.getDataList().isEmpty()) {
                if (!hasHeaderFooter()) {
                    loadingLayout.showEmpty();
                } else {
                    addHeader(0, null);
                    addFooter(0, null);
                    if (adapter.hasHeader() || adapter.hasFooter()) {
                        loadingLayout.showContent();
                        if (isPagingEnabled()) {
                            if (hasMore) {
                                bottomLoadingLayout.showContent();
                            } else {
                                bottomLoadingLayout.showEmpty();
                            }
                        }
                    } else {
                        loadingLayout.showEmpty();
                    }
                }
            } else {
                if (isPagingEnabled()) {
                    bottomLoadingLayout.showNoData();
                }
            }
        }
    }

    /**
     * @return default false;
     */
    protected boolean hasHeaderFooter() {
        // When true, empty and error states still add the header and footer and show them instead
        // of the full-screen state.
        return false;
    }

    public RD getResultData() {
        return resultData;
    }

    public PtrFrameLayout getRefreshLayout() {
        return refreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public NewU17LoadingLayout getLoadingLayout2() {
        return loadingLayout;
    }

    public NewU17LoadingLayout getBottomLoadingLayout() {
        return bottomLoadingLayout;
    }

    public A getAdapter() {
        return adapter;
    }

    public int getPage() {
        return page;
    }

    /**
     * Lets the adapter react to scroll direction; bound only when the adapter has headers.
     */
    protected void bindSlideDirectionListener() {
        scrollListener.setOnSlideDirectionChangeListener(new OnSlideDirectionChangeListener() {

            @Override
            public void onSlideDirectionChange(int direction) {
                adapter.updateSlideDirection(direction);
            }
        });
    }

    /**
     * The footer is inflated with the recycler as parent only for layout params, then attached
     * through the adapter. loadInitialData calls this only while bottomLoadingLayout is still
     * null.
     */
    protected void initBottomLoading() {
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.u17_recycler_bottom, recyclerView,
                false);

        bottomLoadingLayout = (NewRecyclerBottomLoadingLayout) footer.findViewById(R.id.recycler_bottom);

        bottomLoadingLayout.setLoading(false);

        // retry click listener
        bottomLoadingLayout.getErrorLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // Retrying does not advance the page, so the page that failed is requested again.
                if (!loading) {
                    bottomLoadingLayout.showLoading();
                    requestData(loadMoreTag);
                }
            }
        });

        // Footer item click listener
        bottomLoadingLayout.getContentLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // Tapping the footer behaves like reaching the bottom of the list.
                loadNextPage();
            }
        });
        adapter.addFooterView(footer);
    }

    /**
     * Reaching the end of the list triggers loadNextPage; bound only when paging is enabled.
     */
    protected void bindBottomListener() {
        scrollListener.setOnBottomListener(new OnBottomListener() {

            @Override
            public void onBottom() {
                loadNextPage();
            }
        });
    }

    /**
     * Example: page 2 becomes 3 without server paging, while with server paging page takes
     * nextPage from the last render. When shouldRevalidate is false the page stays, so the same
     * page is requested again.
     */
    protected void advancePage() {
        if (shouldRevalidate) {
            if (!isServerPaging()) {
                // If it is not server paging, then advance the page count
                page++;
            } else {
                // change to next page from server directly
                page = nextPage;
            }
        }
    }

    /**
     * Override this to customize the behavior when the footer item is clicked
     */
    protected void loadNextPage() {
        // Ignored while a request runs. With no more pages the footer shows its end state instead
        // of requesting.
        if (!loading) {
            if (hasMore) {
                advancePage();

                bottomLoadingLayout.showLoading();
                requestData(loadMoreTag);
            } else if (isPagingEnabled()) {
                bottomLoadingLayout.showEmpty();
            }
        }
    }

    /**
     * True until the views and adapter exist; render and state methods check it before touching
     * views.
     */
    protected boolean isViewNotReady() {
        return rootView == null || loadingLayout == null || recyclerView == null || adapter == null;
    }

    /**
     * Cancels pending refresh-tagged requests. The loading flag is cleared only if a refresh was
     * showing, so an in-flight load-more keeps its flag.
     */
    protected void cancelRefresh() {
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll(refreshTag);
        if (refreshLayout != null && (refreshLayout.isRefreshing() || pullRefreshing)) {
            refreshLayout.refreshComplete();
            pullRefreshing = false;
            loading = false;
        }
    }

    /**
     * Cancels load-more-tagged requests, which include the initial load and the retries. It also
     * resets the footer so it can be tapped again.
     */
    protected void cancelLoadMore() {
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll(loadMoreTag);

        if (isPagingEnabled() && bottomLoadingLayout != null) {
            bottomLoadingLayout.showContent();
        }
        loading = false;
    }

    /**
     * Builds the URL in order: the subclass base URL, then the page parameter, then the common
     * parameters with isSignedRequest passed through.
     */
    protected String buildUrl() {
        String url = appendPageParam(getRequestUrl());
        return U17NetCfg.appendCommonParams(getActivity(), url, isSignedRequest());
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    protected boolean isSignedRequest() {
        return false;
    }

    /**
     * Mirrors showEmptyState but shows errors: a full-screen error when the list is empty and no
     * header or footer can stand in, otherwise the footer's error view, whose tap retries the same
     * page.
     */
    protected void onLoadError(int errCode, String msg) {
        shouldRevalidate = false;
        if (!isViewNotReady()) {
            if (adapter.getDataList().isEmpty()) {
                if (!hasHeaderFooter()) {
                    loadingLayout.showError(errCode);
                } else {
                    addHeader(0, null);
                    addFooter(0, null);
                    if (adapter.hasHeader() || adapter.hasFooter()) {
                        loadingLayout.showContent();
                        if (isPagingEnabled()) {
                            bottomLoadingLayout.showError(errCode);
                        }
                    } else {
                        loadingLayout.showError(errCode);
                    }
                }
            } else {
                if (isPagingEnabled()) {
                    bottomLoadingLayout.showError(errCode);
                }
            }
        }
    }

    /**
     * Runs on every onCreateView, even when rootView is kept from an earlier call, so each init
     * step must tolerate being repeated.
     */
    protected void initViews(View rootView) {
        initLoadingLayout(rootView);
        initRefreshLayout(rootView);
        initRecyclerView(rootView);
    }

    protected void onPullRefresh(PtrFrameLayout frame) {

    }

    protected void onDataLoaded(List<D> dataList) {

    }

    protected abstract int getLayoutId();

    protected abstract boolean isPagingEnabled();

    protected abstract void addHeader(int index, Object headerEntity);

    protected abstract void onItemClick(View view, int position);

    protected abstract int getLoadingLayoutId();

    protected abstract void addFooter(int index, Object footerEntity);

    protected abstract int getRefreshLayoutId();

    protected abstract int getRecyclerViewId();

    protected abstract String getRequestUrl();

    /**
     * Compares the page reported in the response with the page requested; on a mismatch
     * loaderCallback resets to the first page.
     */
    protected boolean isCurrentPage(RD data) {
        int dataPage = data.getDataPage();
        return page == dataPage;
    }

    protected abstract Class<RD> getDataClass();

    protected NewU17LoadingLayout getLoadingLayout(View rootView) {
        return (NewU17LoadingLayout) rootView.findViewById(getLoadingLayoutId());
    }

    protected void initLoadingLayout(View rootView) {
        loadingLayout = getLoadingLayout(rootView);
        loadingLayout.setOnLayoutErrorRetryListener(new OnLayoutErrorRetryListener() {

            @Override
            public void onRetry() {
                // A full-screen retry re-requests the current page under the load-more tag.
                if (!loading) {
                    loadingLayout.showLoading();
                    requestData(loadMoreTag);
                }
            }
        });

    }

    /**
     * Stores the response and takes hasMore, the header and footer entities and, for server
     * paging, nextPage. It then gives subclasses the raw list through onDataLoaded before any view
     * changes.
     */
    protected void renderData(RD resultData) {
        if (isViewNotReady()) {
            shouldRevalidate = false;
        } else {
            this.resultData = resultData;
            this.responseData = resultData;
            onBeforeRender();
            hasMore = resultData.hasMore();
            Object headerEntity = resultData.getRecyclerHead();
            Object footerEntity = resultData.getRecyclerFoot();
            if (isServerPaging()) {
                nextPage = resultData.getServerNextPage();
            }
            List<D> dataList = resultData.getList();
            onDataLoaded(dataList);
            // An empty page is handled like showEmptyState, except that the header and footer
            // entities come from this response.
            if (dataList == null || dataList.isEmpty()) {
                shouldRevalidate = false;
                if (adapter.getDataList().isEmpty()) {
                    if (!hasHeaderFooter()) {
                        loadingLayout.showEmpty();
                    } else {
                        addHeader(0, headerEntity);
                        addFooter(0, footerEntity);
                        if (adapter.hasHeader() || adapter.hasFooter()) {
                            loadingLayout.showContent();
                            if (isPagingEnabled()) {
                                if (hasMore) {
                                    bottomLoadingLayout.showContent();
                                } else {
                                    bottomLoadingLayout.showEmpty();
                                }
                            }
                        } else {
                            loadingLayout.showEmpty();
                        }
                    }
                } else {
                    if (isPagingEnabled()) {
                        bottomLoadingLayout.showNoData();
                    }
                }
            } else {
                // The first page replaces the list and reapplies header and footer, and later
                // pages are appended. Example without server paging: page 1 sets the list and page
                // 2 appends. With server paging the first page is -1, and any page from 1 up
                // appends.
                if (!isServerPaging()) {
                    if (page == 1) {
                        addHeader(0, headerEntity);
                        addFooter(0, footerEntity);
                        adapter.setDataList(dataList);
                        loadingLayout.showContent();
                    } else if (page > 1) {
                        adapter.addDataList(dataList);
                    }
                } else {
                    if (page == -1) {
                        addHeader(0, headerEntity);
                        addFooter(0, footerEntity);
                        adapter.setDataList(dataList);
                        loadingLayout.showContent();
                    } else if (page >= 1) {
                        adapter.addDataList(dataList);
                    }
                }

                // The footer offers load-more when more pages exist and shows the end state
                // otherwise.
                if (isPagingEnabled()) {
                    if (hasMore) {
                        bottomLoadingLayout.showContent();
                    } else {
                        bottomLoadingLayout.showEmpty();
                    }
                }
                onDataRendered();
            }
        }

    }

    /**
     * This is called when you try to customize the data before rendering to the
     * adapter
     */
    protected void onBeforeRender() {

    }

    /**
     * This is called when all actions after rendering block is done
     */
    protected void onDataRendered() {

    }

    /**
     * The call is dropped while loading. The tag decides which cancel method can stop the request,
     * and isFirstPageRequest is passed as the loader's flag.
     */
    protected void requestData(String tag) {
        if (!loading) {
            loading = true;
            GsonVolleyLoaderFactory.createObjectLoader(getActivity(), buildUrl(), getDataClass())
                    .loadWithFlagAndRevalidate(loaderCallback, tag, isFirstPageRequest(), revalidateListener);
        }
    }

    protected String appendPageParam(String url) {
        String newUrl = url;
        if (isPagingEnabled()) {
            // Only with paging enabled: for example page 3 adds a page parameter of 3, and with
            // server paging the first request sends -1.
            newUrl = U17NetCfg.appendParam(url, "page", page);
        }
        return newUrl;
    }

    protected void initRefreshLayout(View rootView) {
        // An id of 0 means there is no refresh layout; refreshLayout then stays null, and its uses
        // check for that.
        if (getRefreshLayoutId() != 0) {
            refreshLayout = (PtrFrameLayout) rootView.findViewById(getRefreshLayoutId());
            if (isRefreshEnabled()) {
                refreshLayout.disableWhenHorizontalMove(isPinContent());
                // The header is created once per fragment, so repeated calls on a kept view do not
                // add it again.
                if (refreshHead == null) {
                    refreshHead = new U17RefreshHead(getActivity());
                    refreshLayout.setHeaderView(refreshHead);
                    refreshLayout.addPtrUIHandler(refreshHead);
                }
                refreshLayout.setPtrHandler(new PtrHandler() {

                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        // A pull resets to the first page (-1 or 1) and sends it under the refresh
                        // tag, so cancelRefresh can stop it.
                        pullRefreshing = true;
                        if (isServerPaging()) {
                            nextPage = -1;
                            page = -1;
                        } else {
                            page = 1;
                        }
                        onPullRefresh(frame);
                        requestData(refreshTag);
                    }

                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                        // No new pull while one is active or any request is loading; otherwise
                        // U17PtrDefaultHandler decides.
                        return !pullRefreshing && !loading ? U17PtrDefaultHandler.canPullDown(frame, content, header)
                                : false;
                    }
                });
                refreshLayout.refreshComplete();
            } else {
                refreshLayout.setEnabled(false);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(getRecyclerViewId());
        // Keep touch events from being split between several children
        if (Build.VERSION.SDK_INT >= 11) {
            // setMotionEventSplittingEnabled exists only from API 11.
            recyclerView.setMotionEventSplittingEnabled(false);
        }
        // The adapter outlives the view: it is built and configured only once. Later view
        // creations reattach the same adapter with its items and call onAdapterReused.
        if (adapter == null) {
            adapter = createAdapter();
            initLayoutManager();
            recyclerView.setHasFixedSize(isFixedSize());
            initAdapter();
        } else {
            onAdapterReused();
        }
        recyclerView.setAdapter(adapter);

        // Item click listener
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Forwards only positions inside the data list; with 5 items, 0 to 4 pass and -1
                // or 5 are dropped.
                if (!DataTypeUtils.isEmpty(getAdapter()) && !DataTypeUtils.isEmpty(getAdapter().getDataList())
                        && position >= 0 && position <= (getAdapter().getDataList().size() - 1)) {
                    U17RecyclerFragment.this.onItemClick(view, position);
                }
            }
        });

        // A scroll listener is created only when headers need the slide direction, paging needs
        // bottom detection, or the subclass asks for one.
        if (adapter.getHeaderCount() != 0 || isPagingEnabled() || needScrollListener()) {
            scrollListener = createScrollListener();

            adapter.setOnRecyclerViewScrollListener(scrollListener);

            if (adapter.getHeaderCount() != 0) {
                // In case there are some headers for slide direction
                // work with
                bindSlideDirectionListener();
            }

            if (isPagingEnabled()) {
                bindBottomListener();
            }

            recyclerView.setOnScrollListener(scrollListener);
        }
    }

    protected void initLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity()) {

            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Extra layout space lets rows beyond the screen be laid out ahead of scrolling; a
                // positive getPreloadSpace replaces the default.
                return getPreloadSpace() <= 0 ? super.getExtraLayoutSpace(state) : getPreloadSpace();
            }
        };
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * If none preloading required, return 0 directly
     */

    protected int getPreloadSpace() {
        return 0;
    }

    protected boolean needScrollListener() {
        return false;
    }

    protected abstract A createAdapter();

    /**
     * This is called when adapter is first initiated
     */
    protected abstract void initAdapter();

    /**
     * This is called when adapter is reused
     */
    protected void onAdapterReused() {

    }

    protected OnRecyclerViewScrollListener createScrollListener() {
        return new OnRecyclerViewScrollListener(OnRecyclerViewScrollListener.LAYOUT_MANAGER_TYPE.LINEAR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept, so returning to this fragment reuses the same
        // views and adapter.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        initViews(rootView);
        if (refreshLayout == null) {
            return rootView;
        } else {
            // Clears any pull-refresh state and its pending request carried over on the kept
            // layout.
            cancelRefresh();
            return rootView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        if (rootView != null) {
            // The kept rootView must be detached from its old parent before onCreateView can
            // return it again, since a view that has a parent cannot be added to another.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Pending requests of both tags are cancelled, so their results are not delivered after
        // the view is gone.
        cancelRefresh();
        cancelLoadMore();
        super.onDestroyView();
    }

    /**
     * Runs only while the adapter is empty, so lazy loading a fragment that already has items does
     * nothing. It uses the load-more tag, so cancelRefresh does not stop it.
     */
    protected void loadInitialData() {
        A adapter = getAdapter();
        List<D> dataList = adapter.getDataList();
        if (dataList.isEmpty()) {
            loadingLayout.showLoading();
            if (isPagingEnabled()) {
                if (bottomLoadingLayout == null) {
                    initBottomLoading();
                }
            }

            // With server paging the first request uses the first-page marker -1
            page = isServerPaging() ? -1 : 1;
            requestData(loadMoreTag);
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        loadInitialData();
    }

    protected boolean isPinContent() {
        return false;
    }

    protected boolean isFixedSize() {
        return true;
    }

    protected boolean isFirstPageRequest() {
        // True only for page 1 without server paging; a server-paged first request with -1 yields
        // false.
        boolean initialPage = !isServerPaging() && page == 1;
        return initialPage;
    }
}
