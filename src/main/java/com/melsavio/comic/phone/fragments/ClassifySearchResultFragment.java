/*
 * Shows a paged list of comics matching a search keyword from the fragment arguments, on top of a
 * toolbar-plus-recycler base class that loads getRequestUrl() and parses it as
 * ComicTypeOfGeneralRD. onCreate has to run before the adapter, URL and click handlers, because it
 * sets searchKeyword, from, coverHeight and cachePath, which they all read. For an empty result,
 * initLoadingLayout installs a custom empty layout. That layout's three-column grid is set up once
 * and filled by a separate recommendation request tagged with requestTag, which onDestroy cancels.
 * Tapping a result or a recommendation opens the comic detail screen when the comic id is not 0.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.adapters.ClassifySearchResultEmptyRecyclerAdapter;
import com.melsavio.comic.phone.adapters.ComicTypeOfGeneralAdapter;
import com.melsavio.comic.phone.dialog.NoNetworkDialog;
import com.melsavio.comic.phone.models.KeyboardEvent;
import com.melsavio.comic.phone.other.MainLoadingLayout;
import com.melsavio.comic.phone.viewholders.ComicTypeOfGeneralAndRankingViewHolder;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.U17Loading.OnLayoutShowEmptyListener;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.commonui.recyclerView.HorizontalItemDecoration;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.commonui.recyclerView.VerticalItemDecoration;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForList;
import com.melsavio.loader.entitys.ComicTypeOfGeneralItem;
import com.melsavio.loader.entitys.ComicTypeOfGeneralRD;
import com.melsavio.loader.entitys.GuessLickReturnData;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.Installation;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleySingleton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ClassifySearchResultFragment extends U17ToolBarRecyclerFragment<ComicTypeOfGeneralItem,
        ComicTypeOfGeneralRD, ComicTypeOfGeneralAndRankingViewHolder, ComicTypeOfGeneralAdapter>
    implements OnLayoutShowEmptyListener {

    /**
     * Class name plus hashCode gives this instance its own tag, so onDestroy cancels only requests
     * queued under it.
     */
    private String requestTag = getClass().getSimpleName() + hashCode();
    public static final String SEARCH_KEY_EXTRA = "searchKey";
    private String searchKeyword;

    private ComicTypeOfGeneralAdapter comicAdapter;
    private ClassifySearchResultEmptyRecyclerAdapter emptyAdapter;

    private TextView emptyTextView;
    private TextView headTextView;
    private RecyclerView emptyRecyclerView;

    /**
     * Requests the recommendation list and gives it to emptyAdapter, so it must run after
     * initEmptyView has created that adapter. Errors are ignored, which leaves the grid as it was.
     */
    private void loadGuessLikeData() {
        String latitudeAndLongitude = U17AppCfg.getLatitudeAndLongitude();
        if (TextUtils.isEmpty(latitudeAndLongitude)) {
            Installation.getInstallationId(getActivity());
        }
        String requestUrl = U17NetCfg.getGuessLikeUrl(getActivity(), "43");
        GsonVolleyLoaderForList<GuessLickReturnData> loader = GsonVolleyLoaderFactory.createListLoader(getActivity(),
                requestUrl, GuessLickReturnData.class);

        loader.load(new GsonVolleyLoaderForList.GsonListLoaderCallback<GuessLickReturnData>() {
            @Override
            public void onError(int errorId, String errorString) {

            }

            @Override
            public void onSuccess(List<GuessLickReturnData> obj) {
                // Drops a late response once the activity is gone or finishing. A null or empty
                // list also keeps the existing data.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (obj != null && !obj.isEmpty()) {
                        emptyAdapter.setDataList(obj);
                    }
                }
            }
        }, requestTag);
    }

    /**
     * Looks up the empty-state text and grid inside rootView, attaches the recommendation adapter,
     * and wires taps on grid items to the detail screen.
     */
    private void initEmptyView(View rootView) {
        emptyTextView = (TextView) rootView.findViewById(R.id.classify_search_result_empty_text);

        emptyRecyclerView = (RecyclerView) rootView.findViewById(R.id.classify_search_result_empty_recycle);
        // setMotionEventSplittingEnabled exists only from API 11. Disabling it keeps two grid
        // cells from taking touches at the same time.
        if (Build.VERSION.SDK_INT >= 11) {
            emptyRecyclerView.setMotionEventSplittingEnabled(false);
        }
        emptyAdapter = new ClassifySearchResultEmptyRecyclerAdapter(getActivity());
        emptyRecyclerView.setAdapter(emptyAdapter);
        // Three columns per row. scrollToPosition(0) starts the grid at its first item.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.scrollToPosition(0);

        HorizontalItemDecoration horizontalItemDecoration = ItemDecorations.horizontal(getActivity())
                .divider(1, R.drawable.shape_boutique_recycler_item_horizontal_type1)
                .endDrawable(R.drawable.shape_boutique_recycler_item_horizontal_type1)
                .startDrawable(R.drawable.shape_boutique_recycler_item_horizontal_type1).build();

        emptyRecyclerView.addItemDecoration(horizontalItemDecoration);
        emptyRecyclerView.setLayoutManager(gridLayoutManager);

        emptyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (getActivity() != null) {
                    // Without a network the tap only shows NoNetworkDialog and opens nothing.
                    if (!ContextUtil.isNetworkAvailable(getActivity())) {
                        NoNetworkDialog dialog = new NoNetworkDialog(getActivity());
                        dialog.show();
                    } else {
                        // position indexes the adapter's list directly. An item whose comic id
                        // parses to 0 is ignored.
                        GuessLickReturnData data = emptyAdapter.getDataList().get(position);
                        int coverWidth = emptyAdapter.getItemImageHeight();
                        String path = emptyAdapter.getCacheDir();
                        int comicId = Integer.valueOf(data.getComicId());
                        if (comicId != 0) {
                            ComicDetailActivity.startWithGuessLike(
                                    ClassifySearchResultFragment.this.getActivity(),
                                    comicId, path, coverWidth, from, 3);
                        }
                    }
                }
            }
        });
    }

    /**
     * With a keyword, centres the toolbar button's content and shows the keyword in its text view.
     * A null keyword leaves the toolbar as inflated.
     */
    private void setupToolbarTitle() {
        if (searchKeyword != null) {
            RelativeLayout relativeLayout = (RelativeLayout) toolbar.findViewById(R.id.toolbar_button);
            relativeLayout.setGravity(Gravity.CENTER);
            TextView searchResultText = (TextView) toolbar.findViewById(R.id.search_result_text);
            searchResultText.setText(searchKeyword);
        }
    }

    /**
     * Reads cachePath and coverHeight, so it depends on onCreate having set them. The adapter is
     * kept in comicAdapter and also returned to the base class.
     */
    protected ComicTypeOfGeneralAdapter createComicAdapter() {
        comicAdapter = new ComicTypeOfGeneralAdapter(getActivity(), -2, cachePath, coverHeight);
        comicAdapter.setArgCon(1);
        comicAdapter.setConTagType("总点击:");
        return comicAdapter;
    }

    @Override
    protected String getRequestUrl() {
        // The search URL is built from searchKeyword alone. searchKeyword is null when the
        // fragment has no arguments.
        return U17NetCfg.getSearchResultUrl(searchKeyword);
    }

    @Override
    protected Class<ComicTypeOfGeneralRD> getDataClass() {
        return ComicTypeOfGeneralRD.class;
    }

    @Override
    protected ComicTypeOfGeneralAdapter createAdapter() {
        return createComicAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, both searchKeyword and from stay null.
        if (getArguments() != null) {
            searchKeyword = getArguments().getString(SEARCH_KEY_EXTRA);
            from = getArguments().getString("from");
        }

        // The cover height and cache path are passed both to the list adapter and to the detail
        // screen on item clicks.
        coverHeight = getResources().getDimensionPixelOffset(R.dimen.rank_comic_cover_default_height);
        cachePath = "/melsavio/cache/lrucache";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels anything still queued under requestTag, such as the recommendation load, so its
        // callback is not delivered after the fragment is destroyed.
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll(requestTag);
    }

    @Override
    protected void initAdapter() {
        // Adds a divider of 1 between rows of the main result list.
        VerticalItemDecoration verticalItemDecoration = ItemDecorations.vertical(getActivity())
                .divider(1, R.drawable.shape_recycler_vertical_default_decoration)
                .build();
        getRecyclerView().addItemDecoration(verticalItemDecoration);
    }

    @Override
    protected void addHeader(int viewType, Object headerData) {
        View headParent = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_text_head, getRecyclerView(), false);
        headTextView = (TextView) headParent.findViewById(R.id.recycler_head_text);
        int count = getResultData().getComicNum();
        headTextView.setText("找到与\"" + searchKeyword + "\"有关的漫画 " + count + " 本");
        getAdapter().addHeaderView(headParent);
    }

    /**
     * Left empty, so the result list gets no footer.
     */
    @Override
    protected void addFooter(int viewType, Object footerData) {

    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.comicListLoadingLayout;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.comicListRecyclerView;
    }

    @Override
    protected int getRefreshLayoutId() {
        return R.id.comicListPtr;
    }

    @Override
    protected boolean isFixedSize() {
        return false;
    }

    @Override
    protected boolean isPagingEnabled() {
        // Paging on lets the base class request further pages of results.
        return true;
    }

    @Override
    protected String getTitleText() {
        // No title text is returned here. setupToolbarTitle shows the keyword in its own text view
        // instead.
        return null;
    }

    @Override
    protected int getSubTitleId() {
        return 0;
    }

    @Override
    protected NewU17LoadingLayout getLoadingLayout(View rootView) {
        // The view at getLoadingLayoutId() must be a MainLoadingLayout, or this cast throws.
        return (MainLoadingLayout) rootView.findViewById(getLoadingLayoutId());
    }

    @Override
    protected int getToolbarId() {
        return R.id.include_toolbar;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
    }

    @Override
    protected void initLoadingLayout(View rootView) {
        super.initLoadingLayout(rootView);
        // Registers this fragment with the loading layout as its empty-state listener.
        loadingLayout.setOnLayoutShowEmptyListener(this);

        // Inflates the empty layout with loadingLayout as parent for layout params only (attach is
        // false). setEmptyLayout then takes the view, which the cast requires to be a
        // RelativeLayout.
        View emptyParent = LayoutInflater.from(getActivity()).inflate(R.layout.classify_fragment_search_result_empty, loadingLayout, false);
        RelativeLayout flEmpty = (RelativeLayout) emptyParent;
        loadingLayout.setEmptyLayout(flEmpty);
    }

    @Override
    protected void initToolbar(View toolbarRoot) {
        super.initToolbar(toolbarRoot);
        // The toolbar button plays a click sound, closes the page, and posts KeyboardEvent(1) on
        // the default EventBus for any subscriber.
        View toolbarButton = toolbar.findViewById(R.id.toolbar_button);
        toolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(ClassifySearchResultFragment.this.getContext());
                ClassifySearchResultFragment.this.closePage();
                EventBus.getDefault().post(new KeyboardEvent(1));
            }
        });
        // Runs after super.initToolbar, which the code relies on for toolbar being set.
        setupToolbarTitle();
    }

    @Override
    protected void onItemClick(View view, int position) {
        // Skips the click if the fragment is detached, the item is null or the comic id is 0.
        // Otherwise it opens the detail screen with the same cache path, cover height and from
        // value the adapter uses.
        if (getActivity() != null) {
            ComicTypeOfGeneralItem comicTypeOfGeneralItem = getAdapter().getItem(position);
            if (comicTypeOfGeneralItem != null) {
                int comicId = comicTypeOfGeneralItem.getComicId();
                if (comicId != 0) {
                    ComicDetailActivity.startWithFrom(getActivity(), comicId, cachePath, coverHeight, from);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.classify_fragment_search_result;
    }

    @Override
    public void onFirstViewCreated(View rootView) {
        // emptyRecyclerView is set only inside initEmptyView. Checking it means the grid is built
        // and the recommendations fetched just once, and later calls do nothing.
        if (emptyRecyclerView == null) {
            initEmptyView(rootView);
            loadGuessLikeData();
        }
    }
}
