/*
 * Shows the user's favourite comics as a pull-to-refresh grid and lets them pick items to delete
 * in an edit mode. Data flows in one direction: a background task reads the favourites store,
 * wraps each item as an unselected entity, sorts the list and hands it to the adapter, while the
 * pull gesture, retry and login results start the sync service instead. Other screens steer the
 * fragment through EventBus events, which reload the list, toggle or reset edit mode, or scroll to
 * the top. The subscription is registered in onCreateView and dropped in onDestroyView, so events
 * only arrive while the view exists.
 */
package com.melsavio.comic.phone.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.adapters.BookShelfComicAdapter;
import com.melsavio.comic.phone.models.FavouritesEntity;
import com.melsavio.comic.phone.other.BookShelfLoadingLayout;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.U17Loading.OnLayoutErrorRetryListener;
import com.melsavio.commonui.U17PtrDefaultHandler;
import com.melsavio.commonui.U17RefreshHead;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.database.IFavoriteListItem;
import com.melsavio.database.greendao.DbFavoriteListItem;
import com.melsavio.database.greendao.FavoriteListItemWrapper;
import com.melsavio.loader.services.FavouriteHandle;
import com.melsavio.loader.services.FavouriteService;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.event.BookshelfEvent;
import com.melsavio.utils.event.FavoriteReloadEvent;
import com.melsavio.utils.event.HandleFavoriteEvent;
import com.melsavio.utils.event.RefreshShelfRecordEvent;
import com.melsavio.utils.event.ResetShelfDeleteState;
import com.melsavio.utils.event.ShelfClickToTopEvent;
import com.melsavio.utils.event.SyncFavoriteResultEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavouritesFragment extends BaseFragment {

    private static final String TAG = "FavFrg";

    /**
     * Equals 2097152; it is set as the hosting activity's result after a returning screen reports
     * a change, so whoever started that activity can react.
     */
    public static final int RESULT_CHANGED = 2 << 20;

    /**
     * Holds the same list instance the adapter displays; selection flags are toggled here and then
     * pushed back with setData, and showFavourites replaces the reference on each reload.
     */
    private List<FavouritesEntity> entities = new ArrayList<>();
    /**
     * Kept across view recreation: onCreateView inflates only when this is null, and onDestroyView
     * detaches it from its parent so it can be attached again.
     */
    private View rootView;
    private BookShelfLoadingLayout loadingLayout;
    private PtrClassicFrameLayout refreshLayout;
    private U17RefreshHead refreshHead;
    private RecyclerView recyclerView;
    private BookShelfComicAdapter adapter;
    private LinearLayout bottomBar;
    private Button deleteButton, allButton;

    private FavouriteHandle favouriteHandle;

    /**
     * Kept so onDestroy can cancel a database read that has not finished yet.
     */
    private LoadDataFromDbTask loadTask;


    @NonNull
    private GridLayoutManager createLayoutManager(int spanCount) {
        // The override lays out 1000 extra pixels beyond the visible area, so cells just off
        // screen are already bound when the grid scrolls.
        return new GridLayoutManager(getContext(), spanCount) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 1000;
            }
        };
    }

    public FavouritesFragment() {
        this.favouriteHandle = FavouriteHandle.getInstance();
    }

    private void initListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                deleteSelected();
            }
        });

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // The button's own label records the current select-all state, so this toggle
                // compares the text instead of keeping a separate flag; the item click handler and
                // deleteSelected reset the same label.
                if (allButton.getText().equals("全选")) {
                    allButton.setText("取消全选");
                    setAllSelected(true);
                } else {
                    allButton.setText("全选");
                    setAllSelected(false);
                }
            }
        });

        //错误重试
        this.loadingLayout.setOnLayoutErrorRetryListener(new OnLayoutErrorRetryListener() {
            @Override
            public void onRetry() {
                // Retrying goes back to a full sync rather than a local reload, and the loading
                // view stays until a reload or error event changes it.
                loadingLayout.showLoading();
                syncFavourites();
            }
        });

        //去登录
        this.loadingLayout.getBookShelfEmptyText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // The empty-state text only opens login when no user is set; for a logged-in user
                // with no favourites the tap does nothing.
                if (U17UserCfg.getUser() == null) {
                    LoginActivity.startLogin(FavouritesFragment.this);
                }
            }
        });
    }

    private void initViews(View rootView) {
        // A new adapter is built on every view creation, even when the cached rootView is reused.
        this.adapter = new BookShelfComicAdapter(getContext(), 16);

        initLoadingLayout(rootView);

        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.id_favourite_ptr_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.id_favourite_recycler_view);
        if (Build.VERSION.SDK_INT >= 11) {
            recyclerView.setMotionEventSplittingEnabled(false);
        }

        bottomBar = (LinearLayout) rootView.findViewById(R.id.ll_bookshelf_favourites_bottom);
        deleteButton = (Button) rootView.findViewById(R.id.btn_bookshelf_favourites_delete);
        allButton = (Button) rootView.findViewById(R.id.btn_bookshelf_favourites_all);

        hideEditBar();

        GridLayoutManager manager = null;
        // Column count follows screen width in dp: under 600 gives 3, under 900 gives 4, anything
        // wider gives 5; for example a 720dp wide screen gets 4 columns.
        if (ContextUtil.getScreenWidth(getActivity()) < ContextUtil.dip2px(getActivity(), 600)) {
            manager = createLayoutManager(3);
        } else if (ContextUtil.getScreenWidth(getActivity()) < ContextUtil.dip2px(getActivity(), 900)) {
            manager = createLayoutManager(4);
        } else {
            manager = createLayoutManager(5);
        }

        recyclerView.setLayoutManager(manager);
        // The span lookup needs a final reference to read the manager's span count for full-width
        // rows.
        final GridLayoutManager finalManager = manager;
        recyclerView.setAdapter(adapter);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = adapter.getItemViewType(position);
                // header, footer and empty items take the whole row
                if (itemViewType == Integer.MIN_VALUE
                        || itemViewType == -2147483647
                        || itemViewType == -2147483646) {
                    return finalManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });

        refreshLayout.disableWhenHorizontalMove(true);
        // The header is created once per fragment instance, so a reused view does not get a second
        // header or UI handler.
        if (refreshHead == null) {
            refreshHead = new U17RefreshHead(getActivity());
            refreshLayout.setHeaderView(refreshHead);
            refreshLayout.addPtrUIHandler(refreshHead);
        }
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulling down only starts the sync service; the spinner is stopped later by the
                // database load or by a failure event.
                syncFavourites();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return U17PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        this.adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions are checked against the fragment's list because header or footer
                // positions from the adapter can fall outside it.
                if (!DataTypeUtils.isEmpty(entities)) {
                    if (position >= 0 && position < FavouritesFragment.this.entities.size()) {
                        IFavoriteListItem favouriteListItem = entities.get(position).getFavoriteItem();
                        if (adapter.isEditMode()) {
                            // Changing any single item breaks a full selection, so the select-all
                            // label goes back to its default.
                            if (allButton.getText().equals("取消全选")) {
                                allButton.setText("全选");
                            }
                            boolean selected = !FavouritesFragment.this.entities.get(position).isSelected();
                            FavouritesFragment.this.entities.get(position).setSelected(selected);
                            ((FavouritesEntity) FavouritesFragment.this.adapter.getItems().get(position)).setSelected(selected);
                            FavouritesFragment.this.adapter.refreshItem(position);
                        } else {
                            DbFavoriteListItem entity = null;
                            // Only wrapper items carry a database record; for any other item the
                            // click opens nothing.
                            if (favouriteListItem instanceof FavoriteListItemWrapper) {
                                entity = ((FavoriteListItemWrapper) favouriteListItem).getDaoInfo();
                            }
                            if (entity != null) {
                                int coverHeight = FavouritesFragment.this.adapter.getCoverHeight();
                                String coverPath = adapter.getCoverPath();
                                ComicDetailActivity.startWithFrom(getActivity(), entity.getId().intValue(), coverPath, coverHeight, from);
                            }
                        }
                    }
                }
            }
        });

        // When the preference is set, a blank 40dp footer is added under the grid; otherwise any
        // existing footer is removed.
        if (SPHelper.get("seven_year_activity", false)) {
            View footerView = new View(getActivity());
            footerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ContextUtil.dip2px(getActivity(), 40)));
            adapter.addFooterView(footerView);
        } else if (adapter.hasFooterView()) {
            adapter.removeFooterView();
        }

    }

    private void showFavourites(List<FavouritesEntity> favourites) {
        if (this.adapter != null) {
            // The incoming list replaces the old one, so selection flags from before the reload
            // are dropped.
            this.entities = favourites;

            Collections.sort(this.entities, new SortComparator());
            this.adapter.setData(this.entities);
        }
    }

    private void setAllSelected(boolean isSelect) {
        // Flags are set on entities and then the whole list is handed back to the adapter,
        // redrawing every cell.
        for (int i = 0; i < this.entities.size(); i++) {
            FavouritesEntity entity = this.entities.get(i);
            entity.setSelected(isSelect);
        }
        this.adapter.setData(this.entities);
    }

    private void initLoadingLayout(View rootView) {
        this.loadingLayout = (BookShelfLoadingLayout) rootView.findViewById(R.id.id_loading_layout);
        this.loadingLayout.setStrPrompt("没有信息，快去收藏漫画吧！");
    }

    /**
     * Tells MainActivity whether this tab has content, keyed by this class name; other hosts are
     * ignored.
     */
    private void updateMainTabState(boolean show) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).refreshBookshelfItem(getClass().getName(), show);
        }
    }

    /**
     * Allows at most one automatic sync per UTC day: the day index is milliseconds divided by
     * 86400000, so 172800000 ms is day 2. The new day is written as soon as it differs, so later
     * calls on the same day return false whether or not that sync succeeds.
     */
    private boolean shouldSyncFavourites() {
        long lastSyncDay = SPHelper.get("com.melsavio.phone.SharedPreferences",
                "favorite_sync_time", 0L);
        long currentTime = System.currentTimeMillis(); //ms
        long currentDay = currentTime / (1000 * 60 * 60 * 24);

        if (lastSyncDay == currentDay) {
            return false;
        } else {
            SPHelper.put("com.melsavio.phone.SharedPreferences",
                    "favorite_sync_time", currentDay);
            return true;
        }
    }

    private void syncFavourites() {
        // Skipped once the fragment is detached, because the service is started from the
        // application context and nothing would be left to show its result.
        if (!isDetached()) {
            FavouriteService.startAction(MelsavioApp.getApp(), 1048576);
        }
    }

    private void removeSelectedFromList() {
        // The iterator is used so selected entries can be removed while walking the list without a
        // concurrent modification error.
        Iterator<FavouritesEntity> iterator = this.entities.iterator();
        while (iterator.hasNext()) {
            FavouritesEntity entity = iterator.next();
            if (entity.isSelected()) {
                IFavoriteListItem favouriteListItem = entity.getFavoriteItem();
                if (favouriteListItem instanceof FavoriteListItemWrapper) {
                    DbFavoriteListItem item = ((FavoriteListItemWrapper) favouriteListItem).getDaoInfo();
                    // Selected records are saved with type 2 one at a time rather than deleted
                    // here; non-wrapper items are only dropped from the list.
                    item.setType(2);
                    ArrayList<DbFavoriteListItem> items = new ArrayList<>();
                    items.add(item);
                    List doneItems = FavoriteListItemWrapper.wrapList(items);
                    favouriteHandle.saveFavoriteListItems2(getContext(), doneItems);
                }
                iterator.remove();
            }
        }
    }

    private void deleteSelected() {
        removeSelectedFromList();
        // The adapter is refreshed right away from the trimmed list; the store is not re-read.
        this.adapter.setData(entities);
        if (allButton.getText().equals("取消全选")) {
            allButton.setText("全选");
        }
        // When nothing is left, edit mode is ended on both the adapter and the activity, because
        // an empty list gives nothing to edit and the bottom bar would stay shown.
        if (entities == null || entities.size() == 0) {
            loadingLayout.showEmpty();
            bottomBar.setVisibility(View.GONE);
            updateMainTabState(false);
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).onExitEdit();
            }
            if (adapter.isEditMode()) {
                adapter.switchEditMode();
            }
        } else {
            loadingLayout.showContent();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
        }
        // Runs in both branches, after the local list has already been updated.
        favouriteHandle.refreshFavorites(MelsavioApp.getApp());
    }

    /**
     * Each call starts a new task and overwrites loadTask, so onDestroy can cancel only the latest
     * one.
     */
    private void loadFromDb() {
        loadTask = new LoadDataFromDbTask();
        loadTask.execute();
    }

    /**
     * Resets only the bar and label; callers flip the adapter's edit mode themselves.
     */
    private void hideEditBar() {
        bottomBar.setVisibility(View.GONE);
        allButton.setText("全选");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteItem(BookshelfEvent event) {
        // Reacts only for tab 0 and only when there is something to edit. The bottom bar and
        // activity are updated from the mode before the switch, then switchEditMode flips it.
        if (!entities.isEmpty() && event.getTabIndex() == 0) {
            if (this.adapter.isEditMode()) {
                //完成编辑
                hideEditBar();
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onExitEdit();
                    ((MainActivity) getActivity()).setBookshelfEditable(adapter.isEditMode());
                }
            } else {
                //进入编辑模式
                bottomBar.setVisibility(View.VISIBLE);
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onEnterEdit();
                    ((MainActivity) getActivity()).setBookshelfEditable(adapter.isEditMode());
                }
            }
            adapter.switchEditMode();
        }
    }

    /**
     * Subscribed but intentionally empty; sync results reach this screen through
     * FavoriteReloadEvent instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteItemDbListener(SyncFavoriteResultEvent event) {
        //do nothing
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        // Three cases for a logged-in user: a pending sync flag forces a reload, the first show of
        // a UTC day triggers an automatic pull refresh, and otherwise the store is read only if
        // the grid is still empty.
        if (U17UserCfg.getUser() != null) {
            if (SPHelper.get("com.melsavio.phone.SharedPreferences",
                    "needSyncFavorite", false)) {
                // The flag is cleared before loading, so it is handled only once per request.
                SPHelper.put("com.melsavio.phone.SharedPreferences", "needSyncFavorite", false);
                loadingLayout.showLoading();
                boolean favoriteServicing = SPHelper.get("favoriteServicing", false);
                // While the service is marked as running, no load is started here; loading stays
                // shown until a reload event arrives.
                if (!favoriteServicing) {
                    loadFromDb();
                }
            } else if (shouldSyncFavourites()) {
                // Cached data is shown first when the grid is empty, so the delayed refresh does
                // not start on a blank screen.
                if (DataTypeUtils.isEmpty(this.adapter.getItems())) {
                    loadFromDb();
                }
                // The 200 ms delay gives the view time to lay out before autoRefresh(true) starts
                // the pull animation and its sync.
                this.refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FavouritesFragment.this.refreshLayout.autoRefresh(true);
                    }
                }, 200);
            } else {
                if (DataTypeUtils.isEmpty(this.adapter.getItems())) {
                    //数据库没有数据，就不显示空页面
                    if (this.loadingLayout.getCurState() != NewU17LoadingLayout.STATE_LOADING) {
                        this.loadingLayout.showLoading();
                    }
                    updateMainTabState(false);
                    loadFromDb();
                }
            }
        } else {
            this.loadingLayout.showNotLogin();
            updateMainTabState(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 1048576 from the screen opened here leads to a local reload and passes
        // RESULT_CHANGED on to this activity's caller; a result of 1, as sent after login, starts
        // a full sync instead.
        if (resultCode == 1048576) {
            loadFromDb();
            getActivity().setResult(RESULT_CHANGED);
        } else if (resultCode == 1) {
            this.loadingLayout.showLoading();
            syncFavourites();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Tags detail screens opened from this list with their source.
        this.from = "favourite";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_book_shelf_favourites, container, false);
        }

        // Views and listeners are rebuilt on every call, even when rootView was cached.
        initViews(rootView);
        initListeners();
        EventBus.getDefault().register(this);
        // Every new view starts a sync by triggering the pull refresh.
        refreshLayout.autoRefresh();

        return rootView;
    }


    @Override
    public void onDestroy() {
        // Stops an unfinished read so onPostExecute is less likely to touch a destroyed fragment.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // Removing the cached view from its old parent is required before it can be
                // returned again from onCreateView.
                parent.removeView(rootView);
            }
        }
        super.onDestroyView();
        // Unregistered after super so no event handler runs once the view is torn down.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAddFavorite(HandleFavoriteEvent event) {
        loadFromDb();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateRecord(RefreshShelfRecordEvent event) {
        loadFromDb();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFavouriteData(FavoriteReloadEvent event) {
        // Type 1 asks for a local reload and type 2 reports a failure; other types are ignored. On
        // failure the error view replaces the empty state, while with content on screen only the
        // spinner stops and a toast is shown.
        if (event.getType() == 1) {
            loadFromDb();
        } else if (event.getType() == 2) {
            if (loadingLayout.getCurState() == NewU17LoadingLayout.STATE_EMPTY) {
                loadingLayout.showError(event.getErrorInfo());
            } else {
                refreshLayout.refreshComplete();
                showToast("加载失败了...");
            }
            // The tab state follows whatever list is still held, since a failed sync does not
            // clear it.
            updateMainTabState(!DataTypeUtils.isEmpty(entities));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adapter != null) {
            // Returning to the screen always leaves edit mode, so the bottom bar and activity are
            // not left in an editing state.
            if (this.adapter.isEditMode()) {
                hideEditBar();
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onExitEdit();
                    ((MainActivity) getActivity()).setBookshelfEditable(adapter.isEditMode());
                }
                adapter.switchEditMode();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShelfToTop(ShelfClickToTopEvent event) {
        if (event.getTabIndex() == 0) {
            // Scrolls only when the list is not already at its top.
            if (U17PtrDefaultHandler.canChildScrollUp(this.recyclerView)) {
                this.recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Leaves edit mode locally but does not notify MainActivity, unlike the other exit paths.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetDeleteState(ResetShelfDeleteState event) {
        if (this.adapter != null) {
            if (this.adapter.isEditMode()) {
                this.adapter.switchEditMode();
                hideEditBar();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed (true) only when there are items and edit mode is on, closing edit mode
        // instead of leaving the screen.
        if (!entities.isEmpty() && this.adapter != null) {
            if (this.adapter.isEditMode()) {
                hideEditBar();
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onExitEdit();
                    ((MainActivity) getActivity()).setBookshelfEditable(adapter.isEditMode());
                }
                adapter.switchEditMode();
                return true;
            } else {
                return super.onBackPressed();
            }
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Reads the store on a worker thread and builds and shows the list on the main thread.
     */
    class LoadDataFromDbTask extends AsyncTask<Object, Integer, Object> {

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread; only this read happens here.
            return favouriteHandle.loadFavoriteListItems2(getContext());
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Anything that is not a List leaves the current list untouched, but the empty or
            // content state below is still updated.
            if (o instanceof List) {
                ArrayList<FavouritesEntity> dbDatas = new ArrayList<>();
                ArrayList<IFavoriteListItem> items = (ArrayList<IFavoriteListItem>) o;
                for (int i = 0; i < items.size(); i++) {
                    IFavoriteListItem model = items.get(i);
                    // Every item starts unselected, so selections made before a reload are lost.
                    FavouritesEntity entity = new FavouritesEntity(model, false);
                    dbDatas.add(entity);
                }

                showFavourites(dbDatas);
            }

            // UI state is updated only while the fragment is attached, because the task can finish
            // after the fragment is removed.
            if (isAdded()) {
                if (entities == null || entities.size() == 0) {
                    loadingLayout.showEmpty();
                    updateMainTabState(false);
                } else {
                    loadingLayout.showContent();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.refreshComplete();
                    }
                    updateMainTabState(true);
                }
            }
        }
    }

    /**
     * Items whose change state is 2 are ordered by last update time, newest first; all others by
     * add time, newest first. A missing state or time counts as -1, so missing times sort last.
     * When only one side has state 2 the higher state goes first: state 2 against state 0 returns
     * -1 and puts the state-2 item earlier.
     */
    class SortComparator implements Comparator<FavouritesEntity> {

        @Override
        public int compare(FavouritesEntity lhs, FavouritesEntity rhs) {
            IFavoriteListItem lhsItem = lhs.getFavoriteItem();
            IFavoriteListItem rhsItem = rhs.getFavoriteItem();

            // The cast assumes every entity holds a database record; showFavourites applies this
            // to the whole list.
            DbFavoriteListItem first = (DbFavoriteListItem) lhsItem.getDaoInfo();
            DbFavoriteListItem second = (DbFavoriteListItem) rhsItem.getDaoInfo();

            int firstChangeState = first.getChangeState() == null ? -1 : first.getChangeState();
            int secondChangeState = second.getChangeState() == null ? -1 : second.getChangeState();

            long firstAddTime = first.getAddTime() == null ? -1 : first.getAddTime();
            long secondAddTime = second.getAddTime() == null ? -1 : second.getAddTime();
            long firstPubTime = first.getLastUpdateTime() == null ? -1 : first.getLastUpdateTime();
            long secondPubTime = second.getLastUpdateTime() == null ? -1 : second.getLastUpdateTime();

            if (firstChangeState == 2 && secondChangeState == 2) {
                // Equal times return 0 so the result stays consistent in both directions.
                return firstPubTime == secondPubTime ? 0 : (firstPubTime < secondPubTime ? 1 : -1);
            } else if (firstChangeState != 2 && secondChangeState != 2) {
                return firstAddTime == secondAddTime ? 0 : (firstAddTime < secondAddTime ? 1 : -1);
            } else {
                return firstChangeState < secondChangeState ? 1 : -1;
            }
        }
    }
}
