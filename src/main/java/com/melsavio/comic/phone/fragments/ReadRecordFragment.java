/*
 * A Fragment that shows the reading history: it loads records from the database on a background
 * task, sorts them newest first by their insert value, keeps at most MAX_RECORD_COUNT of them and
 * gives them to the adapter. Edit mode is driven by EventBus events (BookshelfEvent and
 * ShelfClickToTopEvent with type 1, plus ResetShelfDeleteState and RefreshShelfRecordEvent). It is
 * also reset in onBackPressed and onResume. In edit mode a local bottom bar with select-all and
 * delete buttons replaces MainActivity's bottom bar. Deletion runs in DeleteTask, which leaves
 * edit mode and then reloads through LoadDataTask. After each load or delete, MainActivity is told
 * through refreshBookshelfItem whether any records remain.
 */
package com.melsavio.comic.phone.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.adapters.BookShelfComicAdapter;
import com.melsavio.comic.phone.other.BookShelfLoadingLayout;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.U17PtrDefaultHandler;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.configs.SPHelper;
import com.melsavio.database.IDatabaseManForFav;
import com.melsavio.database.IReadRecordItem;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbReadRecordItem;
import com.melsavio.database.greendao.ReadRecordItemWrapper;
import com.melsavio.loader.imageloader.ImageFetcher;
import com.melsavio.loader.imageloader.cache.AbstractFileCache;
import com.melsavio.loader.imageloader.cache.ImageCache;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.event.BookshelfEvent;
import com.melsavio.utils.event.RefreshShelfRecordEvent;
import com.melsavio.utils.event.ResetShelfDeleteState;
import com.melsavio.utils.event.ShelfClickToTopEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadRecordFragment extends BaseFragment {
    private BookShelfComicAdapter adapter;
    private RecyclerView recordRecycler;
    private IDatabaseManForFav database;
    /**
     * Upper bound on shown entries: after sorting, only the first 30, which are the newest, are
     * kept and the rest are dropped.
     */
    public static final int MAX_RECORD_COUNT = 30;
    /**
     * Holds the sorted, truncated list last passed to the adapter; readRecordClick and
     * onBackPressed check it to decide whether edit mode may be entered or back should be
     * consumed.
     */
    private List<ReadRecordItemWrapper> records = new ArrayList<>();
    private Button selectAllButton;
    private Button deleteButton;
    private LinearLayout bottomBar;
    private ImageFetcher imageFetcher;
    /**
     * Cached so later onCreateView calls reuse the same inflated view; onDestroyView detaches it
     * from its parent so it can be attached again.
     */
    private View rootView;//fragment view
    private RecyclerView.ItemDecoration dividerDecoration;
    private BookShelfLoadingLayout loadingLayout;

    public ReadRecordFragment() {
        database = DatabaseManGreenDaoImp.getInstance(getContext());
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Loads only when the adapter is empty, so becoming visible again with data shown does not
        // query the database; reloads otherwise come from RefreshShelfRecordEvent or a finished
        // delete.
        if (adapter.getDataList().isEmpty()) {
            loadingLayout.showLoading();
            new LoadDataTask(loadingLayout).execute();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        imageFetcher = ImageFetcher.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_book_shelf_read_record, container, false);
        }
        // Runs on every onCreateView and builds a new adapter each time, so the list starts empty
        // and onVisible triggers a fresh load.
        initViews(rootView);
        // Paired with unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // A view that still has a parent cannot be added to another one, so the cached rootView
        // must be removed before onCreateView returns it again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateRecord(RefreshShelfRecordEvent event) {
        // Skips the reload when the fragment is not attached, since the task and the adapter need
        // a live context.
        if (isAdded()) {
            loadingLayout.showLoading();
            new LoadDataTask(loadingLayout).execute();
        }
    }

    private void initViews(View view) {
        recordRecycler = (RecyclerView) view.findViewById(R.id.id_read_record_recycler);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Stops touch events from being split among child rows, so two rows cannot be pressed
            // at the same moment.
            recordRecycler.setMotionEventSplittingEnabled(false);
        }

        adapter = new BookShelfComicAdapter(getContext(), 17);
        bottomBar = (LinearLayout) view.findViewById(R.id.ll_bookshelf_record_bottom);
        selectAllButton = (Button) view.findViewById(R.id.btn_bookshelf_record_all);
        deleteButton = (Button) view.findViewById(R.id.btn_bookshelf_record_delete);
        loadingLayout = (BookShelfLoadingLayout) view.findViewById(R.id.id_loading_layout);

        loadingLayout.setStrPrompt("没有阅读记录，快去阅读漫画吧");
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Outside edit mode a tap opens the comic detail, passing the adapter's cover path
                // and height with the source tag "history"; in edit mode the same tap only toggles
                // that row's selection.
                if (!adapter.isEditMode()) {
                    Object item = adapter.getItem(position);
                    // Only ReadRecordItemWrapper rows with a non-null database item open a detail
                    // page; any other item is ignored.
                    if (item != null && item instanceof ReadRecordItemWrapper) {
                        DbReadRecordItem recordItemWrapper = ((ReadRecordItemWrapper) item).getDaoInfo();
                        if (recordItemWrapper != null) {
                            int coverHeight = adapter.getCoverHeight();
                            String coverPath = adapter.getCoverPath();
                            ComicDetailActivity.startWithFrom(getActivity(), recordItemWrapper.getComicId().intValue(),
                                    coverPath, coverHeight, "history");
                            MobclickAgent.onEvent(getContext(), "book_shelf_history_to_comic_detail_V3");
                        }
                    }
                } else {
                    adapter.toggleSelect(position);
                }
            }
        });

        //填充空白处
        boolean willShowSevenYearActivityIcon = SPHelper.get("seven_year_activity", false);
        if (willShowSevenYearActivityIcon ){ //是否显示周年庆活动app icon
            View view1 = new View(getActivity());
          
            // A 40dp blank footer, so the last row is not hidden by the extra activity icon when
            // that flag is on.
            view1.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ContextUtil.dpToPx(getActivity(),40.0F)));
            adapter.addFooterView(view1);
        } else {
            if (adapter.hasFooterView()) {
                adapter.removeFooterView();
            }
        }

        if (recordRecycler != null) {
            recordRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            // The recycler comes from the cached rootView and keeps its decorations, so the
            // divider is added only once; adding it on every initViews would stack dividers.
            if (dividerDecoration == null) {
                dividerDecoration = ItemDecorations.builder(getContext())
                        .type(1, R.drawable.shape_div1)
                        .build();
                recordRecycler.addItemDecoration(dividerDecoration);
            }
            recordRecycler.setAdapter(adapter);
        }

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                boolean selectAll = true;
                // The current label picks the action: while it reads the select-all text, a press
                // selects everything and the label switches to the cancel text, so the next press
                // deselects all.
                if (selectAllButton.getText().toString().equals("全选")) {
                    selectAll = true;
                } else {
                    selectAll = false;
                }

                adapter.selectAll(selectAll);
                selectAllButton.setText(selectAll ? "取消全选" : "全选");
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // Does nothing when no comic is selected; otherwise the selected IDs become the
                // task's varargs.
                if (null != adapter && null != adapter.getSelectedComicIds()
                        && adapter.getSelectedComicIds().length != 0) {
                    new DeleteTask().execute(adapter.getSelectedComicIds());
                }
            }
        });
        // The local bar starts hidden and appears only once edit mode is switched on.
        bottomBar.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void readRecordClick(BookshelfEvent event) {//处理编辑按钮点击
        // Type 1 is the only type this fragment handles; other shelf tabs ignore it in the same
        // way.
        if (event.getType() != 1) return;
        // Edit mode cannot be entered while there are no records; a toast is shown instead.
        if (records == null || records.size() == 0) {
            showToast("没有发现要删除数据");
            return;
        }
        if (null != getActivity() && getActivity() instanceof MainActivity) {
            // Checked before toggling: if editing is on, it is about to turn off, so
            // MainActivity's bar comes back; if it is off, that bar is hidden to make room for the
            // local one.
            if (adapter.isEditMode())
                ((MainActivity) getActivity()).showBottomBar();
            else
                ((MainActivity) getActivity()).hideBottomBar();
            ((MainActivity) getActivity()).setBookshelfEditable(adapter.isEditMode());
        }
        adapter.toggleEditMode();
        bottomBar.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);
        selectAllButton.setText("全选");

        MobclickAgent.onEvent(getContext(), "book_shelf_history_edit_V3");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetDeleteState(ResetShelfDeleteState event) {
        // Only acts while editing: it leaves edit mode and hides the local bar, without touching
        // MainActivity's bar.
        if (adapter != null && adapter.isEditMode()) {
            adapter.toggleEditMode();
            hideEditBar();
        }
    }

    private void hideEditBar() {
        bottomBar.setVisibility(View.GONE);
        selectAllButton.setText("全选");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShelfToTop(ShelfClickToTopEvent event) {
        if(event.getType() != 1){
            return;
        }
        // Scrolls only when the list is not already at its top.
        if(U17PtrDefaultHandler.canChildScrollUp(recordRecycler)){
            recordRecycler.smoothScrollToPosition(0);
        }
    }


    @Override
    public boolean onBackPressed() {
        boolean isHandled = true;
        // Back is consumed only while editing a non-empty list: the local bar is hidden,
        // MainActivity's bar is restored, edit mode is switched off and true is returned; in every
        // other case the base class decides.
        if (records.isEmpty() || adapter == null || !adapter.isEditMode()) {
            isHandled = super.onBackPressed();
        } else {
            hideEditBar();
            if (null != getActivity() && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showBottomBar();
                ((MainActivity) getActivity()).setBookshelfEditable(adapter.isEditMode());
            }
            adapter.toggleEditMode();
        }
        return isHandled;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        // A resumed fragment always starts out of edit mode, with MainActivity's bar shown again.
        if (adapter != null && adapter.isEditMode()) {
            hideEditBar();
            if (null != getActivity() && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showBottomBar();
                ((MainActivity) getActivity()).setBookshelfEditable(adapter.isEditMode());
            }
            adapter.toggleEditMode();
        }
    }

    private void notifyMainActivity(boolean needNotify) {
        // Passes this class's name and whether any records are present, true after a non-empty
        // load and false otherwise.
        if (null != getActivity() && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).refreshBookshelfItem(getClass().getName(), needNotify);
        }
    }

    private class LoadDataTask extends AsyncTask {
        NewU17LoadingLayout loadingLayout;

        LoadDataTask(NewU17LoadingLayout loadingLayout) {
            this.loadingLayout = loadingLayout;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Context context = getContext();
            // Runs off the main thread; the database result is passed to onPostExecute unchanged.
            ArrayList<? extends IReadRecordItem> items = database.loadReadRecordItems(context);
            return items;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The fragment may have been detached while the query ran, so the result is dropped.
            if (!isAdded()) return;
            if (o instanceof List) {
                // If the result is not a List, records keeps its previous value; otherwise the
                // list is treated as ReadRecordItemWrapper entries.
                records = (ArrayList<ReadRecordItemWrapper>) o;
            }
            if (null != records && records.size() != 0) {
                Collections.sort(records, new SortComparator());
                // subList returns a view: with 45 loaded entries, the 30 newest are kept and the
                // adapter gets that view.
                if (records.size() > MAX_RECORD_COUNT) {
                    records = records.subList(0, MAX_RECORD_COUNT);
                }
                adapter.setData(records);
                loadingLayout.showContent();
                notifyMainActivity(true);
            } else {
                // A null or empty result shows the empty state with the prompt set in initViews.
                loadingLayout.showEmpty();
                notifyMainActivity(false);
            }
        }
    }

    class SortComparator implements Comparator<ReadRecordItemWrapper> {

        @Override
        public int compare(ReadRecordItemWrapper o1, ReadRecordItemWrapper o2) {
            // Entries with missing data sort after all others.
            boolean missing1 = o1 == null || o1.getDaoInfo() == null || o1.getDaoInfo().getInsertData() == null;
            boolean missing2 = o2 == null || o2.getDaoInfo() == null || o2.getDaoInfo().getInsertData() == null;
            if (missing1 || missing2) {
                return missing1 == missing2 ? 0 : (missing1 ? 1 : -1);
            }
            // Orders by insert value, highest first: for 200 and 100 the second check returns -1,
            // so 200 comes first; equal values give 0.
            if (o1.getDaoInfo().getInsertData() < o2.getDaoInfo().getInsertData()) {
                return 1;
            }
            return o1.getDaoInfo().getInsertData() > o2.getDaoInfo().getInsertData() ? -1 : 0;
        }
    }

    private class DeleteTask extends AsyncTask<Long, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Long... params) {
            // When every row is selected, the whole table is cleared instead of deleting by ID.
            if (adapter.isAllSelected()) {
                database.clearReadRecords(getContext());
            } else {
                database.deleteReadRecords(getContext(), params);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success, the lists are cleared, edit mode is left (the bar check runs before the
            // toggle, as in readRecordClick) and a fresh load is started so the screen reflects
            // the database.
            if (result) {
                records.clear();
                adapter.clearData();
                showToast("删除成功");
                notifyMainActivity(false);
                if (null != getActivity() && getActivity() instanceof MainActivity) {
                    if (adapter.isEditMode())
                        ((MainActivity) getActivity()).showBottomBar();
                    else
                        ((MainActivity) getActivity()).hideBottomBar();
                    ((MainActivity) getActivity()).setBookshelfEditable(adapter.isEditMode());
                }
                adapter.toggleEditMode();
                bottomBar.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);
                selectAllButton.setText("全选");
                loadingLayout.showLoading();
                new LoadDataTask(loadingLayout).execute();
            } else {
                showToast("删除失败");
            }
        }
    }

    /**
     * Clears the history cover images from the disk cache, then the read records and chapter
     * records, and shows the empty state without reloading.
     */
    private class clearDataTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            ImageCache imageCache = imageFetcher.getImageCache();
            if (imageCache != null) {
                // Only the cache under the history cover path is cleared; if there is no image
                // cache or no such disk cache, the database clearing still runs.
                AbstractFileCache diskCache = imageCache.getDiskCache("/melsavio/history/cover");
                if (diskCache != null) {
                    diskCache.clear();
                }
            }
            database.clearReadRecords(getContext());
            database.clearChapterRecords(getContext());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                records.clear();
                adapter.clearData();
                showToast("删除成功");
                loadingLayout.showEmpty();
                notifyMainActivity(false);
            } else {
                showToast("删除失败");
            }
        }
    }
}
