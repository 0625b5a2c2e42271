/*
 * Shows a grid of categories fetched from the server: top entries whose widths come from the
 * server, and bottom entries with the disliked ones moved to the end. The list loads when the
 * fragment becomes visible with no bottom items and no edit in progress, on each user change
 * event, and after a dislike post. Clicks check the network, then open a ClassifyActivity screen
 * with a Bundle and log an analytics event. Adapter callbacks drive an edit mode whose dislikes
 * are sent as a Base64 header. One-time guide overlays are placed over located grid views, with
 * the main tabs disabled until each is dismissed.
 */
package com.melsavio.comic.phone.fragments;

import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.android.volley.Cache;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ClassifyActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.adapters.ClassifyGridAdapter;
import com.melsavio.comic.phone.custom_ui.ClassifyGridMaskView;
import com.melsavio.comic.phone.dialog.ClassifyEditCompleteDialog;
import com.melsavio.comic.phone.dialog.ClassifyEditNotSaveDialog;
import com.melsavio.comic.phone.dialog.NoNetworkDialog;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.callback.NewDialogTwoButtonCallback;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.configs.UserChangeEvent;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.ImageLoadHelper;
import com.melsavio.loader.entitys.ClassifyFeedBackReturnData;
import com.melsavio.loader.entitys.ClassifyGridItem;
import com.melsavio.loader.entitys.ClassifyGridItemBottom;
import com.melsavio.loader.entitys.ClassifyGridItemTop;
import com.melsavio.loader.entitys.ClassifyGridItemTopExtra;
import com.melsavio.loader.entitys.ClassifyGridItemTopTab;
import com.melsavio.loader.entitys.ClassifyGridReturnData;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.StatusBarUtils;
import com.melsavio.utils.VolleySingleton;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's click listener and UI-change listener, and as the callback for the
 * two-button not-saved dialog.
 */
public class ClassifyGridFragment extends BaseFragment implements ClassifyGridAdapter.OnNoAdjustItemClickListener, ClassifyGridAdapter.OnUiChangeInterface, NewDialogTwoButtonCallback {
    // 标识滚动状态
	private boolean scrollPending;
    // 标识上拉状态
	private boolean pendingLoadMore;
    /**
     * The grid has six columns, so full-width heads take 6 and a span of 2 fits three cells in a
     * row.
     */
    public  static int spanCount = 6;
    public  static int altSpanCount = 3;
	private boolean layoutAdjusted;
    private ClassifyEditNotSaveDialog notSaveDialog;
    private ClassifyEditCompleteDialog completeDialog;
    private TextView searchResultText;
    /**
     * Difference between the tagged head's window y and its top inside its parent, set on each
     * global layout; checkHeadPosition subtracts it to turn a window position into a list
     * position.
     */
    private int layoutOffset;
    /**
     * The last list URL, kept so onEditConfirmed can pass it to ImageLoadHelper.putCacheEntry
     * before reloading.
     */
    private String url;

	private Toolbar toolbar;
	private View rootView;
	private RecyclerView recyclerView;
	private ClassifyGridAdapter adapter;
	private NewU17LoadingLayout loadingLayout;
	private ClassifyGridMaskView maskView;

	/**
	 * Server-provided search hint, shown in the toolbar when non-empty and always handed to the
	 * search screen.
	 */
	private String recommendSearch = "";

	/**
	 * The class name plus this instance's hash code, so onDestroyView cancels only the list
	 * requests this fragment started.
	 */
	private String requestTag = this.getClass().getSimpleName() + hashCode();
    /**
     * Runs after every layout pass of the grid. Example: a tagged head with top 120 in its parent
     * and window y 300 gives layoutOffset 180. Nothing changes while no tagged head is attached.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View topView = findTaggedHead();
            if (topView != null) {
                int top = topView.getTop();
                int[] location = new int[2];
                topView.getLocationInWindow(location);
                int windowTop = location[1];
                layoutOffset = windowTop - top;
                if (U17AppCfg.getInstance().isShowHeadGuide()) {
                    markLayoutAdjusted(top);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so user events reach the fragment for its
        // whole life, not just while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // from is put into every Bundle this fragment passes to ClassifyActivity.
        from = "search_classify";
        // The root view is inflated once and reused when the view is recreated; onDestroyView
        // detaches it from its old parent, because a view that still has a parent cannot be added
        // to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_classify_grid, container, false);
        }
        // Runs on every view creation, so listeners and the layout observer are bound again each
        // time.
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            // initRecycler adds this listener on each view creation, so removing it here keeps
            // listeners from piling up.
            recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // Drops pending list requests so their callbacks do not touch a view that is gone.
        VolleySingleton.getInstance(U17AppCfg.getApplicationContext()).getRequestQueue().cancelAll(requestTag);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (maskView != null) {
            }
        } else if (maskView != null) {
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Skips the reload during edit mode so unsaved choices are not overwritten, and once
        // bottom items exist so returning to the tab does not refetch.
        if (!adapter.isEditMode() && adapter.getBottomItems().isEmpty()) {
            loadData();
        }
    }

    private void initViews(View parent) {
        bindToolbar(parent);
        initRecycler(parent);
    }

    private void updateMaskState(View bindView) {
        if (bindView != null) {
			int[] location = new int[2];
			bindView.getLocationInWindow(location);
			int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
			new RectF(
                    location[0],
					location[1] - statusBarHeight,
					location[0] + bindView.getWidth(),
                    location[1] + bindView.getHeight() - StatusBarUtils.getStatusBarHeight(getContext()));
            U17AppCfg.getInstance().setShowHeadGuide(false);
        }
    }

    /**
     * Delivered on the main thread; reloads regardless of edit mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  onRefreshUser(UserChangeEvent event) {
        loadData();
    }

    private void initRecycler(View parent) {
		recyclerView = (RecyclerView) parent.findViewById(R.id.classify_grid);

        // Turns off touch splitting so two grid cells cannot be pressed at the same time; the API
        // was added in level 11.
        if (Build.VERSION.SDK_INT >= 11) {
            recyclerView.setMotionEventSplittingEnabled(false);
        }
        // The adapter and layout manager are built only once; the reused root view keeps the same
        // RecyclerView, which keeps its layout manager.
        if (adapter == null) {
			adapter = new ClassifyGridAdapter(getContext());
			GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
            // Maps view types to spans out of 6. Heads fill the row, and extra, bottom, unliked
            // and other items take 2. A top item with uiWeight 4 takes 4, while weight 0 or 1
            // falls back to 3, half a row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = adapter.getItemViewType(position);
                    int spanSize;
                    if (type == ClassifyGridAdapter.TYPE_BELOW_HEAD) {
                        spanSize = spanCount;
                    } else if (type == ClassifyGridAdapter.TYPE_EXTRA) {
                        spanSize = 2;
                    } else if (type == ClassifyGridAdapter.TYPE_TOP_ITEM) {
						List<ClassifyGridItemTop> classifyGridItemTops = adapter.getTopItems();
						// Top items are indexed by adapter position, so this relies on them
						// filling the first positions; any position outside the top list gets 3.
						if (!DataTypeUtils.isEmpty(classifyGridItemTops) && position >= 0 && position < classifyGridItemTops.size()) {
							int uiWeight = classifyGridItemTops.get(position).getUiWeight();
							spanSize = uiWeight >= 2 ? uiWeight : 3;
						} else {
							spanSize = 3;
						}
                    } else if (type == ClassifyGridAdapter.TYPE_BOTTOM_ITEM) {
                        spanSize = 2;
                    } else if (type == ClassifyGridAdapter.TYPE_BOTTOM_HEAD) {
                        spanSize = spanCount;
                    } else if (type == ClassifyGridAdapter.TYPE_UNLIKED_ITEM) {
                        spanSize = 2;
                    } else {
                        spanSize = 2;
                    }
                    return spanSize;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
		}
		recyclerView.setAdapter(adapter);

        // Set on each view creation so clicks and UI changes reach this fragment instance.
        adapter.setOnNoAdjustItemClickListener(this);
        adapter.setOnUiChangeInterface(this);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}

	private void bindToolbar(View parent) {
        // Finds the toolbar first, then the hint text inside it, storing both.
        searchResultText = (TextView)(toolbar = (Toolbar) parent.findViewById(R.id.include_toolbar)).findViewById(R.id.search_result_text);
		View searchView = toolbar.findViewById(R.id.toolbar_button);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the click sound before the search screen opens.
                SoundPoolManager.getInstance().play(getContext());
                openSearch();
            }
        });
	}

    /**
     * Built on first use and reused afterwards.
     */
    private void showCompleteDialog() {
        if (completeDialog == null) {
            completeDialog = new ClassifyEditCompleteDialog(getContext());
        }
        completeDialog.show();
    }

    private void refreshMainTabs() {
        // Only acts when hosted by a MainActivity that is not finishing, so the tabs stay off
        // while a guide is shown.
        if (getActivity() != null && getActivity() instanceof MainActivity && !getActivity().isFinishing()) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.disableTabs();
        }
    }

	/**
	 * Rebuilds and stores the URL on every call. A failed load leaves whatever the adapter already
	 * shows, and both callbacks return early once the activity is gone.
	 */
	private void loadData() {
        url = U17NetCfg.getSortCateListUrl(U17AppCfg.getContext());
        GsonVolleyLoaderForObject<ClassifyGridReturnData> loaderForObject = GsonVolleyLoaderFactory.create(getContext(), url, ClassifyGridReturnData.class);
		loaderForObject.load(new GsonVolleyLoaderForObject.GsonLoaderCallback<ClassifyGridReturnData>() {
            @Override
            public void onError(int errorType, String errorMessage) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                List<ClassifyGridItemBottom> classifyGridItemBottoms = adapter.getBottomItems();
                List<ClassifyGridItemTop> classifyGridItemTops = adapter.getTopItems();

                if (DataTypeUtils.isEmpty(classifyGridItemBottoms) && DataTypeUtils.isEmpty(classifyGridItemTops)) {
                }
            }

            @Override
            public void onSuccess(ClassifyGridReturnData returnData) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (returnData != null) {
                    // Stored even when empty, so an empty hint replaces the old one for the search
                    // screen while the toolbar keeps its old text.
                    recommendSearch = returnData.getRecommendSearch();
                    if(!TextUtils.isEmpty(recommendSearch)){
                        searchResultText.setText(recommendSearch);
                    }

                    List<ClassifyGridItemTop> classifyGridItemTops = returnData.getClassifyGridItemTopList();
                    List<ClassifyGridItemBottom> classifyGridItemBottoms = returnData.getClassifyGridItemBottomList();

                    // When both lists are empty the adapter keeps its current items. An empty top
                    // list keeps the old top items, while bottom items are replaced whenever
                    // either list has data.
                    if (!DataTypeUtils.isEmpty(classifyGridItemBottoms) || !DataTypeUtils.isEmpty(classifyGridItemTops)) {

                        if(!DataTypeUtils.isEmpty(classifyGridItemTops)){
                            adapter.setTopItems(classifyGridItemTops);
                        }
                        // Works on the list in place before the adapter receives it; it handles a
                        // null or empty list by doing nothing.
                        reorderByLike(classifyGridItemBottoms);
                        adapter.setBottomItems(classifyGridItemBottoms);
                    }

                    if (!U17AppCfg.getInstance().isShowHeadGuide() && U17AppCfg.getInstance().isShowImageGuide()) {
                    }
                    if (U17AppCfg.getInstance().isShowHeadGuide() && recyclerView != null) {
                    }
                }
            }
        }, requestTag);
	}

    public void markLayoutAdjusted(int top) {
        this.layoutAdjusted = true;
    }

    /**
     * Example: a head 100 high at window y 80 with offset 180 gives 100 + (80 - 180) = 0, meaning
     * the head's bottom sits exactly at the list's top edge, so the image guide is shown. Any
     * other value only marks a scroll as pending.
     */
    public void checkHeadPosition() {
        View head = findBottomHead();
        if (head != null) {
            int[] location = new int[2];
            head.getLocationInWindow(location);
            int location_top = location[1];

            if (head.getHeight() + (location_top - layoutOffset) != 0) {
                scrollPending = true;
            } else {
                showMask(findTaggedImage(), false);
            }
        }
    }

	/**
	 * With no room left to scroll down, the bottom guide goes over the first item image after the
	 * head. Otherwise, a pending load-more is marked only while the adapter has a footer.
	 */
	private void checkLoadMore() {
		if (!canScroll(1)) {
			View itemImage = findItemImage();
            showMask(itemImage, true);
		} else {
			if (adapter.getFooterCount() > 0) {
                pendingLoadMore = true;
			}
		}
	}

	/**
	 * Scans attached children in layout order and returns the first bottom head that carries a
	 * tag; it is null before data arrives or while the head is scrolled away.
	 */
	private View findTaggedHead() {
		int childCount = recyclerView.getChildCount();
		View taggedHead = null;
		for (int i = 0; i < childCount; ++i) {
			View childAt = recyclerView.getChildAt(i);
			if (childAt != null) {
				taggedHead = childAt.findViewById(R.id.classify_grid_bottom_head_layout);
				if (taggedHead != null) {
					if (taggedHead.getTag() != null) {
						return taggedHead;
					}
				}
			}
		}
        return null;
    }

    /**
     * Like findTaggedHead but ignores the tag, returning the first attached bottom head.
     */
    private View findBottomHead() {
        int childCount = recyclerView.getChildCount();
        View taggedHead = null;
        for (int i = 0; i < childCount; ++i) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt != null) {
                taggedHead = childAt.findViewById(R.id.classify_grid_bottom_head_layout);
                if (taggedHead != null) {
                    return taggedHead;
                }
            }
        }
        return null;
    }

    // 查找底部标题之后第一个条目的图片
    private View findItemImage() {
        int childCount = recyclerView.getChildCount();
        View itemImage = null;
        // Walks from the end toward the start, so the head nearest the end wins; if the child
        // after it is absent or has no image, the search moves on to earlier children.
        for (int i = childCount; i >= 0; --i) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt != null) {
                itemImage = childAt.findViewById(R.id.classify_grid_bottom_head_layout);
                if (itemImage != null) {
                    itemImage = recyclerView.getChildAt(i + 1);
                    if (itemImage != null) {
                        itemImage = itemImage.findViewById(R.id.classify_grid_item_image);
                        if (itemImage != null) {
                            return itemImage;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first attached item image that carries a tag, or null.
     */
    private View findTaggedImage() {
        int childCount = recyclerView.getChildCount();
        View taggedImage = null;
        for (int i = 0; i < childCount; ++i) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt != null) {
                taggedImage = childAt.findViewById(R.id.classify_grid_item_image);
                if (taggedImage != null) {
                    if(taggedImage.getTag() != null) {
                        return taggedImage;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onItemClick(ClassifyGridItem item) {
        // Without a network only the dialog appears and nothing opens.
        if (!ContextUtil.isNetworkAvailable(getContext())) {
            NoNetworkDialog noNetworkDialog = new NoNetworkDialog(getContext());
            noNetworkDialog.show();
            return;
        }
        // Only bottom and top items open a screen; any other item type is ignored.
        if (item instanceof ClassifyGridItemBottom) {
            openBottomItem((ClassifyGridItemBottom) item);
        } else if (item instanceof ClassifyGridItemTop) {
            openTopItem((ClassifyGridItemTop) item);
        }
    }

    private void openClassifyHome() {

        ClassifyActivity.startGeneral(getContext(), null);
    }

    /**
     * Passes the current hint, possibly empty, and the source to the search screen.
     */
    private void openSearch() {
        Bundle bundle = new Bundle();

        bundle.putString(ClassifySearchingFragment.recommendSearchKey, this.recommendSearch);
        bundle.putString("from", from);
        ClassifyActivity.startSearching(getContext(), bundle);
    }

    private void showNotSaveDialog(){
        if(notSaveDialog == null){
            notSaveDialog = new ClassifyEditNotSaveDialog(getContext());
        }
        // The callback is set before each show; its cancel button saves the edit and its confirm
        // button discards it.
        notSaveDialog.setCallback(this);
        notSaveDialog.show();
    }

    /**
     * Both branches may show a guide; showMask disables the main tabs when a guide appears and
     * dismissMask enables them again.
     */
    @Override
    public void onUnlikeChanged(boolean isNeedTranslate) {
        // With isNeedTranslate and the bottom guide still pending, the guide shows after a delay.
        // Without it, and with the image guide pending, the head position is checked instead.
        if (isNeedTranslate && U17AppCfg.getInstance().isShowBottomGuide()) {
            postDelayedRefresh();
        } else if (!isNeedTranslate && U17AppCfg.getInstance().isShowImageGuide()) {
            onScrolledUp();
        }
    }

    public void onLoginRequired() {
        // Started from the fragment so the result comes back to it.
        LoginActivity.startLogin(this);
    }

    @Override
    public void onEditRequested() {
        // The dislikes are kept for the account, so a guest logs in first.
        if (U17UserCfg.getUser() == null) {
            onLoginRequired();
        } else {
            adapter.enterEditMode();
        }
    }

    /**
     * Shows loading, if a loading layout exists, then posts the ids Base64-encoded without line
     * breaks in a header with no body. Both outcomes reload the list once the activity is still
     * alive.
     */
    @Override
    public void onEditConfirmed(String unLikeIds) {
        if (loadingLayout != null) {
            loadingLayout.showLoading();
        }
        String classifyGridFeedbackUrl = U17NetCfg.getSortDisLikeUrl(U17AppCfg.getContext());
        GsonVolleyLoaderForObject<ClassifyFeedBackReturnData> loaderForObject = GsonVolleyLoaderFactory.create(U17AppCfg.getContext(), classifyGridFeedbackUrl, ClassifyFeedBackReturnData.class);
        Map<String, String> bodyMap = null;
        Map<String, String> headMap = new HashMap<String, String>();

        // getBytes() uses the platform default charset.
        String base64UnlikedId = Base64.encodeToString(unLikeIds.getBytes(), Base64.NO_WRAP);
        headMap.put("disLikeCateIds", base64UnlikedId);
        loaderForObject.loadWithHeaderPairAndFlag(new GsonVolleyLoaderForObject.GsonLoaderCallback<ClassifyFeedBackReturnData>() {
            @Override
            public void onError(int errorType, String errorMessage) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    loadData();
                }
            }

            @Override
            public void onSuccess(ClassifyFeedBackReturnData returnData) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // The completion dialog shows before the reload, and the cache call for url
                    // comes ahead of loadData.
                    showCompleteDialog();
                    ImageLoadHelper.putCacheEntry(0, url, (Cache.Entry) null);
                    loadData();
                }
            }
        }, "feedBackPost", bodyMap, headMap, false);


    }

    @Override
    public void onLimitReached() {}

    @Override
    public void onEditFinished() {}

    /**
     * Shows the not-saved dialog whatever the edit state, so callers decide when to ask.
     */
    public void requestExit() {
        showNotSaveDialog();
    }

    @Override
    public void onDialogCancel(Bundle data) {
        if(notSaveDialog != null && notSaveDialog.isShowing()){
            notSaveDialog.close();
            adapter.saveEdit();
        }
    }

    @Override
    public void onDialogConfirm(Bundle data) {
        if(notSaveDialog != null && notSaveDialog.isShowing()){
            notSaveDialog.close();
            adapter.exitEdit();
        }
    }

    // 将不喜欢的分类移到列表末尾
    private void reorderByLike(List<ClassifyGridItemBottom> classifyGridItemBottoms) {
        // Keeps order within each group: [A liked, B disliked, C liked, D disliked] becomes [A, C,
        // B, D]. The list is changed in place, so it must support iterator removal.
        if(!(classifyGridItemBottoms == null || classifyGridItemBottoms.isEmpty())){
            ArrayList<ClassifyGridItemBottom> itemBottoms = new ArrayList<ClassifyGridItemBottom>();
            Iterator<ClassifyGridItemBottom> iterator = classifyGridItemBottoms.iterator();
            while(iterator.hasNext()){
                ClassifyGridItemBottom itemBottom = iterator.next();
                if(!itemBottom.isLike()){
                    itemBottoms.add(itemBottom);
                    iterator.remove();
                }
            }
            classifyGridItemBottoms.addAll(itemBottoms);
        }
    }

    private void openTopItem(ClassifyGridItemTop item) {
        // Opens the detail screen only when the item has extra data with a non-empty tab list;
        // otherwise the click does nothing.
        if(item != null){
            ClassifyGridItemTopExtra extra = item.getClassifyGridItemTopExtra();
            if (extra != null) {
                ArrayList<ClassifyGridItemTopTab> tabList = extra.getClassifyGridItemTopTabArrayList();
                if (!DataTypeUtils.isEmpty(tabList)) {
                    String title = extra.getToolBarTitle();
                    Bundle bundle = new Bundle();

                    bundle.putString("toolBar_title", title);
                    bundle.putParcelableArrayList("classify_detail_tab_list", tabList);
                    bundle.putString("from", from);
                    ClassifyActivity.startDetail(getContext(), bundle);

                    String title_encode;
                    if (!TextUtils.isEmpty(item.getSortName())) {
                        try {
                            HashMap<String, String> clickEvent = new HashMap<>();
                            // The name is sent as UTF-8 Base64 with DEFAULT flags, which, unlike
                            // the NO_WRAP header, may end with a line break.
                            title_encode = new String(Base64.encode(item.getSortName().getBytes("UTF-8") , Base64.DEFAULT));
                            clickEvent.put("name", title_encode);
                            MobclickAgent.onEvent(U17AppCfg.getContext(), "new_search_top_tab_more_V3", clickEvent); /* 顶部标签更多点击*/
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the general list for this argument with argType -1. The analytics value joins name and
     * number without a separator: argName "x" with argValue 12 gives "x12".
     */
    private void openBottomItem(final ClassifyGridItemBottom item) {
        if (item != null) {
            String tag = item.getArgName();
            int value = item.getArgValue();
            Bundle bundle = new Bundle();

            bundle.putString("argName", tag);
            bundle.putInt("argValue",value);
            bundle.putString("toolBarTitle", item.getSortName());
            bundle.putInt("argType", -1);
            bundle.putString("from", from);
            ClassifyActivity.startGeneral(getContext(), bundle);

            Map<String, String> clickEvent = new HashMap<>();
            clickEvent.put("NameAndValue", tag + value);
            MobclickAgent.onEvent(U17AppCfg.getContext(), "new_search_bottom_comiclist_more_V3", clickEvent); /* 底部标签更多点击 */
            // 添加点击统计
        }
    }

    /**
     * Does nothing unless the view exists and the activity is alive, and the host must be a
     * MainActivity. Example: a 200x150 view at window (40, 500) with a 60 status bar gives the
     * rect (40, 440, 240, 590). Type 1 is the bottom guide, 2 the image guide.
     */
    private void showMask(View bind, boolean isBottom) {
        if (bind != null && getActivity() != null && !getActivity().isFinishing()) {
            int[] location = new int[2];
            bind.getLocationInWindow(location);
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
            RectF pathRect = new RectF(location[0], location[1] - statusBarHeight, location[0] + bind.getWidth(), location[1] + bind.getHeight() - StatusBarUtils.getStatusBarHeight(getContext()));

            ClassifyGridMaskView mask = new ClassifyGridMaskView(getActivity(), pathRect, isBottom ? 1 : 2, new ClassifyGridMaskView.OnButtonClickListener() {
                @Override
                public void onButtonClick(ClassifyGridMaskView view) {
                    dismissMask(view);
                }
            });
            mask.setId(R.id.id_main_classify_mask);
            ((MainActivity) getActivity()).getParentView().addView(mask);
            refreshMainTabs();

            // Clears the matching flag so each guide appears only once.
            if (isBottom) {
                U17AppCfg.getInstance().setShowBottomGuide(false);
            } else {
                U17AppCfg.getInstance().setShowImageGuide(false);
            }
        }
    }

    /**
     * Releases the mask before removing it from the MainActivity parent view, then turns the tabs
     * back on.
     */
    public void dismissMask(ClassifyGridMaskView view) {
        view.release();
        ((MainActivity) getActivity()).getParentView().removeView(view);
        maskView = null;
        ((MainActivity) getActivity()).enableTabs();
    }

	private void onScrolledUp() {
		checkHeadPosition();
	}

	/**
	 * Waits 500 ms so the grid can lay out after the change before the item image is looked up.
	 */
	private void postDelayedRefresh() {
        MelsavioApp.getInstance().getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getActivity() != null && !getActivity().isFinishing()) {
					// The bottom guide, whose dismissal enables the tabs that showMask disabled.
					showMask(findItemImage(), true);
				}
			}
		}, 500);
	}

    /**
     * A negative direction means up, any other means down. Example: range 3000 and extent 1000
     * give 2000, so at offset 2000 it cannot scroll down. A range of 0 means the content fits, and
     * both directions return false.
     */
    private boolean canScroll(int direction) {
        int offset = recyclerView.computeVerticalScrollOffset();
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();

        return range != 0 && (direction < 0 ? offset > 0 : offset < range);
    }

    /**
     * Returns true only when editing with unsaved changes. Editing with no changes leaves edit
     * mode as a side effect and returns false.
     */
    public boolean hasPendingEdits() {
        if (adapter.isEditMode() && adapter.hasUnsavedChanges()) {
            return true;
        }
        if (adapter.isEditMode() && !adapter.hasUnsavedChanges()) {
            adapter.exitEdit();
        }
        return false;
    }

}
