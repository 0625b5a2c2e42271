/*
 * An abstract fragment that shows a paged list in a RecyclerView, with a full-screen
 * loading/error/empty layout, optional pull-to-refresh and an optional "load more" footer.
 * onCreateView wires the views and onLazyLoad starts the first request. Pull-to-refresh, the
 * bottom-scroll listener and the retry and footer clicks all go through requestUrl, which sends
 * nothing while isLoading is set. The shared loadCallback clears the loading and refresh state,
 * then sends the result to showData, onEmptyResult or onLoadFailed, or asks for the first page
 * again when the returned page does not match. Paging uses either client page numbers starting at
 * 1, or server-supplied serverNextPage values with -1 marking the first page.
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
 * D is the item type, RD the parsed response that carries a list of D plus header, footer and
 * paging data, H the view holder and A the header/footer-capable adapter that holds the items.
 */
public abstract class NewU17RecyclerFragment<D, RD extends RecyclerViewReturnData<D>, H extends RecyclerView.ViewHolder,
		A extends HFRecyclerViewAdapter<D, H>> extends BaseFragment {
	/**
	 * In client paging this is 1-based. In server paging it is -1 for the first page and otherwise
	 * holds the last serverNextPage copied by nextPage or loadFirstPage.
	 */
	protected int page = 1;
	protected PtrFrameLayout refreshLayout;
	protected NewU17LoadingLayout loadingLayout;
	protected NewRecyclerBottomLoadingLayout bottomLayout;
	protected OnRecyclerViewScrollListener scrollListener;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Set by requestUrl and cleared by both callbacks, cancelLoadMore, onDestroyView, and
	 * cancelRefresh when a refresh was running.
	 */
	protected boolean isLoading;
	protected A adapter;
	protected RD data;
	/**
	 * Each request is tagged with one of these two tags, so cancelRefresh and cancelLoadMore can
	 * each cancel their own requests on the shared Volley queue.
	 */
	protected String refreshTag = getClass().getSimpleName() + "refresh";
	protected String loadMoreTag = getClass().getSimpleName() + "loadMore";
	protected boolean isRefreshing;
	/**
	 * Set by revalidateListener and cleared on failure or on an empty result; nextPage advances
	 * the page only while this is true.
	 */
	protected boolean isRevalidated;
	protected int scrollOffset;
	protected boolean hasMore = false;
	protected View rootView;
	protected String pageUrl;
	private U17RefreshHead refreshHead;

	protected abstract int getLayoutId();

	protected abstract int getLoadingLayoutId();

	protected abstract int getRefreshLayoutId();

	protected abstract int getRecyclerViewId();

	protected abstract A createAdapter();

	protected abstract String getUrl();

	protected abstract Class<RD> getReturnDataClass();

	protected abstract void setupViews();

	protected abstract boolean hasBottomLoader();

	protected abstract void onItemClick(View v, int position);

	protected void onDataReceived() {
	}

	protected void initViews(View rootView) {
		initLoadingLayout(rootView);
		initRefreshLayout(rootView);
		initRecyclerView(rootView);
	}

	protected void initLoadingLayout(View rootView) {
		loadingLayout = (NewU17LoadingLayout) rootView.findViewById(getLoadingLayoutId());
		// Retry keeps the current page and uses the load-more tag, so a failed first load asks for
		// the same page again.
		loadingLayout.setOnLayoutErrorRetryListener(new OnLayoutErrorRetryListener() {
			@Override
			public void onRetry() {
				if (!isLoading) {
					loadingLayout.showLoading();
					requestUrl(loadMoreTag);
				}
			}
		});
	}

	protected void initRefreshLayout(View rootView) {
		// An id of 0 means the layout has no refresh view, and refreshLayout stays null.
		if (getRefreshLayoutId() != 0) {
			refreshLayout = (PtrFrameLayout) rootView.findViewById(getRefreshLayoutId());
			if (isRefreshEnabled()) {
				refreshLayout.disableWhenHorizontalMove(shouldKeepHeader());
				// Guarded so that running initViews again on the retained rootView does not attach
				// a second header and UI handler.
				if (refreshHead == null) {
					refreshHead = new U17RefreshHead(getActivity());
					refreshLayout.setHeaderView(refreshHead);
					refreshLayout.addPtrUIHandler(refreshHead);
				}
				refreshLayout.setPtrHandler(new PtrHandler() {
					@Override
					public void onRefreshBegin(PtrFrameLayout frame) {
						isRefreshing = true;
						// Resets to the first page. In server paging both page and serverNextPage
						// become -1; otherwise page becomes 1.
						page = usesServerPaging() ? (serverNextPage = -1) : 1;
						onPullRefresh();
						requestUrl(refreshTag);
					}

					@Override
					public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
						// A refresh may start only when no refresh or other load is in flight and
						// U17PtrDefaultHandler.isNotScrollable agrees.
						return !isRefreshing && !isLoading && U17PtrDefaultHandler.isNotScrollable(frame, content, header);
					}
				});
				refreshLayout.refreshComplete();
			} else {
				refreshLayout.setEnabled(false);
			}
		}
	}

	protected void initRecyclerView(View rootView) {
		recyclerView = (RecyclerView) rootView.findViewById(getRecyclerViewId());
		// Stops one multi-touch gesture from being split across several items; the call needs API
		// 11 or later.
		if (Build.VERSION.SDK_INT >= 11) {
			recyclerView.setMotionEventSplittingEnabled(false);
		}
		// The adapter is created only once, so when the view is recreated the items survive and
		// are only attached again; setupViews also runs only this first time.
		if (adapter == null) {
			adapter = createAdapter();
			initLayoutManager();
			recyclerView.setHasFixedSize(hasFixedSize());
			setupViews();
		}
		recyclerView.setAdapter(adapter);
		//给adapter设置点击监听
		adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// Clicks outside the data list are dropped; with 5 items only positions 0 to 4
				// reach onItemClick.
				if (!DataTypeUtils.isEmpty(getAdapter())
						&& !DataTypeUtils.isEmpty(getAdapter().getDataList())
						&& position >= 0
						&& position <= getAdapter().getDataList().size() - 1) {
					NewU17RecyclerFragment.this.onItemClick(v, position);
				}
			}
		});
		// A scroll listener is installed only for headers (it forwards the slide direction), a
		// bottom loader (it calls loadMore at the bottom) or a subclass that asks for one. The
		// header count is read here, at view setup.
		if (adapter.getHeaderViewCount() != 0 || hasBottomLoader() || needScrollListener()) {
			scrollListener = createScrollListener();
			adapter.setOnRecyclerViewScrollListener(scrollListener);
			if (adapter.getHeaderViewCount() != 0) {
				initSlideDirectionListener();
			}
			if (hasBottomLoader()) {
				initBottomListener();
			}
			recyclerView.setOnScrollListener(scrollListener);
		}
	}

	protected boolean needScrollListener() {
		return false;
	}

	protected boolean hasFixedSize() {
		return true;
	}

	protected boolean isRefreshEnabled() {
		return true;
	}

	protected void onPullRefresh() {
	}

	protected boolean shouldKeepHeader() {
		return false;
	}

	protected boolean keepHeaderWhenEmpty() {
		return false;
	}

	protected OnRecyclerViewScrollListener createScrollListener() {
		return new OnRecyclerViewScrollListener(OnRecyclerViewScrollListener.LAYOUT_MANAGER_TYPE.LINEAR);
	}

	protected void initLayoutManager() {
		layoutManager = new LinearLayoutManager(getActivity()) {
			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state) {
				// A positive getExtraLayoutSpace2 replaces the default extra space; 0 or less
				// keeps the default.
				return getExtraLayoutSpace2() <= 0 ? super.getExtraLayoutSpace(state) : getExtraLayoutSpace2();
			}
		};
		recyclerView.setLayoutManager(layoutManager);
	}

	protected int getExtraLayoutSpace2() {
		return 0;
	}

	public RD getData() {
		return data;
	}

	public PtrFrameLayout getRefreshLayout() {
		return refreshLayout;
	}

	protected boolean usesServerPaging() {
		return false;
	}

	/**
	 * Starts at -1 and, in server paging, is overwritten from every result that showData accepts.
	 */
	protected int serverNextPage = -1;

	protected boolean shouldCache() {
		// Only client page 1 is cached; with server paging nothing is cached.
		return usesServerPaging() ? false : page == 1;
	}

	protected void requestUrl(String tag) {
		if (!isLoading) {
			isLoading = true;
			// The URL is rebuilt from the current page on every call, so page must be set before
			// calling.
			GsonVolleyLoaderFactory.createObjectLoader(getActivity(), buildUrl(), getReturnDataClass())
					.loadWithFlagAndRevalidate(loadCallback, tag, shouldCache(), revalidateListener);
		}
	}

	protected String buildUrl() {
		String url = addPageParam(getUrl());
		// The page argument is added first, then the common parameters, with auth when needsAuth
		// returns true.
		return U17NetCfg.appendCommonParams(getActivity(), url, needsAuth());
	}

	protected boolean needsAuth() {
		return false;
	}

	protected String addPageParam(String url) {
		// Without a bottom loader the URL carries no page argument; with one, page 3 adds a "page"
		// argument of 3.
		return hasBottomLoader() ? U17NetCfg.buildUrlWithArgs(url, "page", page) : url;
	}

	private GsonVolleyLoaderForObject.GsonLoaderCallback<RD> loadCallback = new GsonVolleyLoaderForObject.GsonLoaderCallback<RD>() {
		@Override
		public void onError(int errorCode, String msg) {
			// Results that arrive after the activity is gone are dropped, so nothing touches the
			// views.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// Checks both the view's state and the flag, so the refresh animation ends whichever
			// one says a refresh is running.
			if (refreshLayout != null && (refreshLayout.isRefreshing() || isRefreshing)) {
				refreshLayout.refreshComplete();
				isRefreshing = false;
			}
			isLoading = false;
			onLoadFailed(errorCode, msg);
		}

		@Override
		public void onSuccess(RD result) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (refreshLayout != null && (refreshLayout.isRefreshing() || isRefreshing)) {
				refreshLayout.refreshComplete();
				isRefreshing = false;
			}
			isLoading = false;
			if (result == null) {
				onEmptyResult();
			} else if (isCurrentPage(result)) {
				showData(result);
			} else {
				if (usesServerPaging()) {
					if (result.getDataPage() == -1) {
						page = -1;
						showData(result);
					} else {
						page = -1;
						requestUrl(loadMoreTag);
					}
				} else {
					if (result.getDataPage() == 1) {
						page = 1;
						showData(result);
					} else {
						page = 1;
						requestUrl(loadMoreTag);
					}
				}
			}
		}
	};

	protected void onLoadFailed(int errorCode, String msg) {
		if (isDetached()) {
			return;
		}
		isRevalidated = false;
		// With no items yet the failure fills the screen, unless keepHeaderWhenEmpty lets an empty
		// header or footer show, with the error moved into the footer. With items already shown,
		// only the footer shows the error and the items stay.
		if (adapter.getDataList().isEmpty()) {
			if (!keepHeaderWhenEmpty()) {
				loadingLayout.showError(errorCode);
			} else {
				addHeader(0, null);
				addFooter(0, null);
				if (adapter.hasHeader() || adapter.hasFooter()) {
					loadingLayout.showContent();
					if (hasBottomLoader())
						bottomLayout.showError(errorCode);
				} else {
					loadingLayout.showError(errorCode);
				}
			}
		} else {
			if (hasBottomLoader())
				bottomLayout.showError(errorCode);
		}
	}

	protected void onEmptyResult() {
		if (isDetached()) {
			return;
		}
		isRevalidated = false;
		// Same branching as onLoadFailed. With items already shown, the footer reports there is no
		// more data.
		if (adapter.getDataList().isEmpty()) {
			if (!keepHeaderWhenEmpty()) {
				loadingLayout.showEmpty();
			} else {
				addHeader(0, null);
				addFooter(0, null);
				if (adapter.hasHeader() || adapter.hasFooter()) {
					loadingLayout.showContent();
					if (hasBottomLoader()) {
						if (hasMore) {
							bottomLayout.showContent();
						} else {
							bottomLayout.showEmpty();
						}
					}
				} else {
					loadingLayout.showEmpty();
				}
			}
		} else {
			if (hasBottomLoader())
				bottomLayout.showNoMoreData();
		}
	}

	private Response.ResponseRevalidateListener revalidateListener = new Response.ResponseRevalidateListener() {
		@Override
		public void onRevalidate() {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// This only sets a flag; nextPage reads it before it moves the page on.
			isRevalidated = true;
		}
	};

	protected void showData(RD result) {
		if (result == null) {
			return;
		}
		if (isDetached()) {
			return;
		}
		// Stored before onDataReceived so that overrides can read it through getData.
		this.data = result;

		onDataReceived();
		hasMore = result.hasMore();
		Object header = result.getRecyclerHead();
		Object footer = result.getRecyclerFoot();
		if (usesServerPaging()) {
			// Captured before the list is applied, so the next nextPage call uses this response's
			// value.
			serverNextPage = result.getServerNextPage();
		}
		List<D> list = result.getList();
		onListLoaded(list);
		// An empty list is handled like onEmptyResult, except that the response's own header and
		// footer data are passed on.
		if (list == null || list.isEmpty()) {
			isRevalidated = false;
			if (adapter.getDataList().isEmpty()) {
				if (!keepHeaderWhenEmpty()) {
					loadingLayout.showEmpty();
				} else {
					addHeader(0, header);
					addFooter(0, footer);
					if (adapter.hasHeader() || adapter.hasFooter()) {
						loadingLayout.showContent();
						if (hasBottomLoader()) {
							if (hasMore) {
								bottomLayout.showContent();
							} else {
								bottomLayout.showEmpty();
							}
						}
					} else {
						loadingLayout.showEmpty();
					}
				}
			} else {
				if (hasBottomLoader())
					bottomLayout.showNoMoreData();
			}
		} else {
			// Client page 1 and server page -1 replace the list and header/footer data; later
			// pages are appended. Any other value (client page 0, server page 0 or below -1)
			// leaves the list as it is but still updates the footer and calls onDataLoaded.
			if (!usesServerPaging()) {
				if (page == 1) {
					addHeader(0, header);
					addFooter(0, footer);
					adapter.setData(list);
					loadingLayout.showContent();
				} else if (page > 1) {
					adapter.addData(list);
				}
			} else {
				if (page == -1) {
					addHeader(0, header);
					addFooter(0, footer);
					adapter.setData(list);
					loadingLayout.showContent();
				} else if (page >= 1) {
					adapter.addData(list);
				}
			}
			if (hasBottomLoader()) {
				if (hasMore) {
					bottomLayout.showContent();
				} else {
					bottomLayout.showEmpty();
				}
			}
			onDataLoaded();
		}
	}

	protected void onDataLoaded() {
	}

	protected boolean isCurrentPage(RD result) {
		int returnPage = result.getDataPage();
		// Exact match only. The callback sends any mismatch back to the first page.
		return page == returnPage;
	}

	protected void onListLoaded(List<D> list) {
	}

	protected abstract void addHeader(int position, Object headerData);

	protected abstract void addFooter(int position, Object footerData);

	public NewU17LoadingLayout getLoadingLayout() {
		return loadingLayout;
	}

	public NewU17LoadingLayout getBottomLayout() {
		return bottomLayout;
	}

	public A getAdapter() {
		return adapter;
	}

	public int getPage() {
		return page;
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	@Override
	public void onLazyLoad() {
		super.onLazyLoad();
		loadFirstPage();
	}

	protected void loadFirstPage() {
		// Runs only while the adapter holds no items, so returning to a filled list sends no
		// request. The footer is inflated here the first time.
		if (getAdapter().getDataList().isEmpty()) {
			loadingLayout.showLoading();
			if (hasBottomLoader() && bottomLayout == null)
				initBottomLayout();
			// With server paging this uses serverNextPage, which starts at -1.
			page = usesServerPaging() ? serverNextPage : 1;
			requestUrl(loadMoreTag);
		}
	}

	protected void initBottomLayout() {
		// Inflated against the RecyclerView without being attached, then added to the adapter as a
		// footer view.
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.u17_recycler_bottom, recyclerView, false);
		bottomLayout = (NewRecyclerBottomLoadingLayout) footer.findViewById(R.id.recycler_bottom);
		// Error taps retry the same page; content taps go through loadMore, which may advance the
		// page.
		bottomLayout.getErrorLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundPoolManager.getInstance().play(getContext());
				if (!isLoading) {
					bottomLayout.showLoading();
					requestUrl(loadMoreTag);
				}
			}
		});
		bottomLayout.getContentLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundPoolManager.getInstance().play(getContext());
				loadMore();
			}
		});
		adapter.addFooterView(footer);
	}

	protected void initBottomListener() {
		scrollListener.setOnBottomListener(new OnBottomListener() {
			@Override
			public void onBottom() {
				loadMore();
			}
		});
	}

	protected void initSlideDirectionListener() {
		scrollListener.setOnSlideDirectionChangeListener(new OnSlideDirectionChangeListener() {
			@Override
			public void onSlideDirectionChange(int direction) {
				adapter.setSlideDirection(direction);
			}
		});
	}

	protected void nextPage() {
		// Without a revalidation since the last failure or empty result, the same page is
		// requested again. In client paging page 2 becomes 3 only when isRevalidated is true.
		if (isRevalidated)
			page = usesServerPaging() ? serverNextPage : page + 1;
	}

	protected void loadMore() {
		if (!isLoading) {
			// With hasMore false no request is made, and the footer only switches to its empty
			// state.
			if (hasMore) {
				nextPage();
				bottomLayout.showLoading();
				requestUrl(loadMoreTag);
			} else {
				if (hasBottomLoader())
					bottomLayout.showEmpty();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated once and kept across view recreation; initViews runs again on
		// it, and any refresh left running is cancelled.
		if (rootView == null)
			rootView = inflater.inflate(getLayoutId(), container, false);
		initViews(rootView);
		if (refreshLayout != null) {
			cancelRefresh();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		if (refreshLayout != null) {
			cancelRefresh();
		}
		if (rootView != null) {
			// Detaching the retained root view lets the next onCreateView hand it to a new
			// container.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		// Only load-more requests are cancelled here; refresh requests are cancelled by
		// cancelRefresh above. Clearing isLoading lets the next view start a load.
		VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll(loadMoreTag);
		isLoading = false;
		super.onDestroyView();
	}

	protected void cancelRefresh() {
		VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll(refreshTag);
		// isLoading is reset only when a refresh was actually running.
		if (refreshLayout.isRefreshing() || isRefreshing) {
			refreshLayout.refreshComplete();
			isRefreshing = false;
			isLoading = false;
		}
	}

	protected void cancelLoadMore() {
		VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll(loadMoreTag);
		if (hasBottomLoader()) {
			bottomLayout.showContent();
		}
		isLoading = false;
	}
}
