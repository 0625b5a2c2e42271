/*
 * Shows one page of a comic's download detail screen: either a chapter list whose order can be
 * flipped, or a page that starts and pauses downloads, chosen by the pageType argument. Each
 * onResume reads the comic's counts from the database and restarts a ChapterTasksLoader. The
 * loader's result is stored in downloadEntity and handed to DownloadDetailAdapter by bindData. The
 * right-hand TextView either switches the adapter's sort mode or starts or pauses all tasks
 * through the Downloader. operationType and isOperating are shared by the click handler,
 * startSelectedTasks and onOperationFinished, so a second start or pause is refused until the
 * matching finish state arrives.
 */
package com.melsavio.comic.phone.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.DownloadDetailActivity;
import com.melsavio.comic.phone.adapters.BaseSelectableAdapter;
import com.melsavio.comic.phone.adapters.DownloadDetailAdapter;
import com.melsavio.comic.phone.loader.ChapterTasksLoader;
import com.melsavio.comic.phone.models.DownloadEntity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.dao4download.DbComicInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.DbChapterTaskComparatorOfChapterId;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.db.ComicInfoDbHelper;
import com.melsavio.downloader.db.DownloadTaskDbHelper;
import com.melsavio.downloader.db.ZipTaskDbHelper;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.ULog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分页fragment,封装了下载分页的公用接口
 */
public class DownloadBaseFragment extends BaseFragment implements BaseSelectableAdapter.SelectStateChangeListener {

    /**
     * Argument keys written by newInstance and read back in onAttach.
     */
    public static final String PAGE_TYPE_KEY = "pageType";
    public static final String COMIC_ID_KEY = "comicId";

    /**
     * Values of pageType; onAttach falls back to PAGE_TYPE_DOWNLOAD when the argument is absent.
     */
    private static final int PAGE_TYPE_SORT = 0;
    private static final int PAGE_TYPE_DOWNLOAD = 1;

    private static String TAG = DownloadBaseFragment.class.getSimpleName();

    private NewU17LoadingLayout loadingLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DownloadDetailAdapter adapter;
    private TextView rightTextView;
    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;
    private DownloadDetailActivity activity;
    private int comicId;
    /**
     * Comparators keyed by sort mode, built once in onCreate and shared with the adapter.
     */
    private SparseArray<DbChapterTaskComparatorOfChapterId> comparators;
    private DownloadEntity downloadEntity;

    /**
     * Stays -1 if the fragment has no arguments; onViewCreated then takes its non-sort branch,
     * while updateAllButton ignores every state.
     */
    private int pageType = -1;

    /**
     * Loader ids; the download page uses detailLoaderId and any other page type uses listLoaderId.
     */
    private int listLoaderId = 10001;
    private int detailLoaderId = 10002;
    private String moreTextFormat = "下载更多(%d/%d)";

    /**
     * Filled by loadComicInfo on each resume; loadedTaskCount is lowered through
     * subtractLoadedCount.
     */
    private int chapterCount = 0;
    private int loadedTaskCount = 0;

    /**
     * 0 for a pending start and 1 for a pending pause; onOperationFinished compares it with the
     * reported state.
     */
    private int operationType = -1;
    private int loaderId = -1;
    /**
     * While true, the download-page button shows a wait toast instead of starting or pausing
     * again.
     */
    private boolean isOperating = false;
    private boolean logEnabled = false;

    private Runnable resetOperatingTask = new Runnable() {
        @Override
        public void run() {
            isOperating = false;
        }
    };

    /**
     * onCreateLoader builds the loader from the args made in onResume, and each finished load
     * replaces downloadEntity before rebinding the list.
     */
    private LoaderManager.LoaderCallbacks<DownloadEntity> loaderCallbacks
            = new LoaderManager.LoaderCallbacks<DownloadEntity>() {

        @Override
        public Loader<DownloadEntity> onCreateLoader(int id, Bundle args) {
            return new ChapterTasksLoader(activity, args);
        }

        @Override
        public void onLoadFinished(Loader<DownloadEntity> loader, DownloadEntity data) {
            downloadEntity = data;
            bindData();
        }

        @Override
        public void onLoaderReset(Loader<DownloadEntity> loader) {

        }
    };

    private Downloader downloader;
    private ZipTaskDbHelper zipTaskDbHelper;
    private DownloadTaskDbHelper downloadTaskDbHelper;
    private ComicInfoDbHelper comicInfoDbHelper;
    /**
     * Lets the adapter refresh the start/pause-all button whenever its overall download state
     * changes.
     */
    private DownloadDetailAdapter.OnDownloadStateChangeListener downloadStateListener
            = new DownloadDetailAdapter.OnDownloadStateChangeListener() {
        @Override
        public void onStateChanged(int state) {
            updateAllButton(state);
        }
    };

    public static DownloadBaseFragment newInstance(int comicId, int pageType) {
        DownloadBaseFragment fragment = new DownloadBaseFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE_TYPE_KEY, pageType);
        args.putInt(COMIC_ID_KEY, comicId);
        fragment.setArguments(args);
        return fragment;
    }

    // state -1 disables the button, 0 means everything is stopped
    private void updateAllButton(int state) {
        if (pageType == PAGE_TYPE_DOWNLOAD) {
            if (state != -1) {
                if (state == 0) {
                    rightTextView.setEnabled(true);
                    rightTextView.setText("全部开始");
                } else {
                    rightTextView.setText("全部暂停");
                    rightTextView.setEnabled(true);
                }
            } else {
                rightTextView.setEnabled(false);
            }
        }
    }

    /**
     * startSelectedTasks runs before setData because it sets the status of entries in
     * downloadEntity.dbZipTasks, so the adapter receives those updated statuses. The edit mode is
     * then reset to 1 with the loaded initial states, and the button is refreshed from the
     * adapter's state.
     */
    private void bindData() {
        if (!DataTypeUtils.isEmpty(downloadEntity) && downloadEntity.isAvailable()) {
            showContent();
            startSelectedTasks();
            adapter.setData(downloadEntity.data, downloadEntity.dbZipTasks, comparators, downloadEntity.initStates);
            adapter.setEditMode(1, downloadEntity.initStates);

            if (logEnabled) {
                ULog.debug(TAG, "now bind data");
            }
            updateAllButton(adapter.getDownloadState());
        } else {
            showError();
        }
    }

    /**
     * Keeps the previous counts when the comic has no database row. loadedTaskCount is loading
     * plus loaded sizes, each converted with a fallback of 0; for example, "3" and "5" give 8.
     */
    private void loadComicInfo() {
        DbComicInfo comicInfo = comicInfoDbHelper.getComicInfo(comicId);
        if (comicInfo != null) {
            chapterCount = comicInfo.getComicChapterCount();
            int loadingCount = DataTypeUtils.toInt(comicInfo.getLoadingTaskSize(), 0);
            int loadedCount = DataTypeUtils.toInt(comicInfo.getLoadedTaskSize(), 0);
            loadedTaskCount = loadingCount + loadedCount;
        }
    }

    public void showError() {
        loadingLayout.showError();
    }

    /**
     * Tells the host activity which page changed and how many items are selected, skipped once the
     * activity is gone or finishing.
     */
    @Override
    public void onSelectStateChanged(int count) {
        if (activity != null && !activity.isFinishing()) {
            activity.onSelectionChanged(pageType, count);
        }
    }

    /**
     * Drops the task from the initial states only after a usable load; a null task or a missing
     * entity is ignored.
     */
    public void removeInitState(DbChapterTaskInfo dbChapterTaskInfo) {
        if (dbChapterTaskInfo != null) {
            if (downloadEntity != null && downloadEntity.isAvailable()) {
                downloadEntity.initStates.remove(dbChapterTaskInfo);
            }
        }
    }

    public void showContent() {
        loadingLayout.showContent();
    }

    /**
     * Has no effect before the first load has set downloadEntity.
     */
    public void applyInitStates(int mode) {
        if (downloadEntity != null) {
            adapter.setEditMode(mode, downloadEntity.initStates);
        }
    }

    /**
     * Takes the task ids the activity queued, sets status 4 on each id that has a zip task, and
     * starts them together. Blank ids and ids without a zip task are skipped; for example, ids
     * "a", "" and "b" with only "a" in the map start just "a". Requires downloadEntity to be
     * loaded, which bindData checks before calling.
     */
    public void startSelectedTasks() {
        List<String> selectedIds = activity.getTaskIds();
        if (!DataTypeUtils.isEmpty(selectedIds)) {
            HashMap<String, DbZipTask> zipTaskMap = downloadEntity.dbZipTasks;
            ArrayList<String> needStartTaskIds = new ArrayList<>();

            for (String taskId: selectedIds) {
                if (!TextUtils.isEmpty(taskId)) {
                    DbZipTask zipTask = zipTaskMap.get(taskId);
                    if (zipTask != null) {
                        zipTask.setStatus(4);
                        needStartTaskIds.add(taskId);
                    }
                }
            }

            if (!DataTypeUtils.isEmpty(needStartTaskIds)) {
                downloader.startTasks(0, comicId, needStartTaskIds.toArray
                        (new String[needStartTaskIds.size()]));
            }

            // Marks a start as pending even when no id matched, so the button stays locked until
            // onOperationFinished reports state 2. Clearing the ids keeps the next reload from
            // starting them again.
            operationType = 0;
            isOperating = true;
            activity.clearTaskIds();
        }
    }


    /**
     * Unlocks the button 50 ms later, on the app handler, only when the state matches the pending
     * operation: state 2 after a start, state 1 after a pause. Any other combination leaves the
     * lock set.
     */
    public void onOperationFinished(int state) {
        if (operationType == 0 &&
                state == 2) {
            if (logEnabled) {
                ULog.debug(TAG, "onOperationExecutedOver,now start over");
            }
            MelsavioApp.getApp().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isOperating = false;
                }
            }, 50);
        } else {
            if (operationType == 1 &&
                    state == 1) {
                if (logEnabled) {
                    ULog.debug(TAG, "onOperationExecutedOver,now pause over");
                }
                MelsavioApp.getApp().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isOperating = false;
                    }
                }, 50);

            }
        }
    }

    /**
     * Clamped at zero; for example, 3 minus 5 gives 0.
     */
    public void subtractLoadedCount(int count) {
        loadedTaskCount = Math.max(0, loadedTaskCount - count);
    }

    public DownloadDetailAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The loader id is fixed here from the page type, so onResume restarts the same loader
        // each time.
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageType = bundle.getInt(PAGE_TYPE_KEY, PAGE_TYPE_DOWNLOAD);
            comicId = bundle.getInt(COMIC_ID_KEY, -1);
            if (pageType == PAGE_TYPE_DOWNLOAD) {
                loaderId = detailLoaderId;
            } else {
                loaderId = listLoaderId;
            }
        }

        ULog.debug(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // The host must be a DownloadDetailActivity, or this cast throws.
        activity = (DownloadDetailActivity) getActivity();
        downloader = MelsavioApp.getApp().getDownloader();
        zipTaskDbHelper = downloader.getZipTaskDbHelper();
        downloadTaskDbHelper = downloader.getDownloadTaskDbHelper();
        comicInfoDbHelper = downloader.getComicInfoDbHelper();

        arrowDownDrawable = getResources().getDrawable(R.mipmap.icon_arrow_down);
        arrowUpDrawable = getResources().getDrawable(R.mipmap.icon_arrow_up);

        // setCompoundDrawables draws with the drawable's existing bounds, so the bounds are set to
        // the intrinsic size here.
        arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getIntrinsicWidth(), arrowDownDrawable
                .getIntrinsicHeight());
        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getIntrinsicWidth(), arrowUpDrawable
                .getIntrinsicHeight());

        // Sort mode 1 gets the comparator built with true and mode 0 the one built with false.
        if (DataTypeUtils.isEmpty(comparators)) {
            comparators = new SparseArray<>();
            comparators.clear();
            DbChapterTaskComparatorOfChapterId ascComparator = new
                    DbChapterTaskComparatorOfChapterId(true);
            comparators.put(1, ascComparator);
            DbChapterTaskComparatorOfChapterId descComparator = new
                    DbChapterTaskComparatorOfChapterId(false);
            comparators.put(0, descComparator);
        }

        ULog.debug(TAG, "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_download, container, false);
        ULog.debug(TAG, "onCreateView");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads on every resume: the counts are read again and restartLoader replaces any earlier
     * load. The loading view stays up until bindData shows content or an error.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadComicInfo();
        loadingLayout.showLoading();
        Bundle bundle = ChapterTasksLoader.createArgs(comicId, pageType);
        getLoaderManager().restartLoader(loaderId, bundle, loaderCallbacks);
        ULog.debug(TAG, "onRigisterDataListener");
    }

    @Override
    public void onStart() {
        super.onStart();
        ULog.debug(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A new adapter is created with each view, wired to the shared comparators and to this
     * fragment for selection changes.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.id_base_download_recycler);
        loadingLayout = (NewU17LoadingLayout) view.findViewById(R.id.id_base_download_loading_layout);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);

        adapter = new DownloadDetailAdapter(getActivity(), 1);
        adapter.setComparators(comparators);
        adapter.setSelectStateChangeListener(this);

        recyclerView.setAdapter(adapter);

        rightTextView = (TextView) view.findViewById(R.id.id_tv_right);

        // Sort mode 0 shows the "倒序" label with the down arrow; mode 1 shows "正序" with the up
        // arrow.
        if (pageType == PAGE_TYPE_SORT) {
            boolean canSortInDesc = adapter.getSortMode() == 0;
            rightTextView.setText(canSortInDesc ? "倒序" : "正序");

            Drawable sortDrawable = canSortInDesc ? arrowDownDrawable : arrowUpDrawable;

            rightTextView.setCompoundDrawables(null, null, sortDrawable, null);
        } else {
            // The download button starts disabled until the adapter reports a state through
            // downloadStateListener.
            rightTextView.setCompoundDrawables(null, null, null, null);

            rightTextView.setEnabled(false);
            rightTextView.setText("全部开始");

            adapter.setOnDownloadStateChangeListener(downloadStateListener);
        }

        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SoundPoolManager.getInstance().play(getContext());

                // Flips the sort mode between 0 and 1, then reads the mode back from the adapter
                // to choose the label and arrow.
                if (pageType == PAGE_TYPE_SORT) {
                    ULog.debug(TAG + "onClick", "now onclick");
                    boolean needExchange = adapter.getSortMode() == 0;
                    adapter.switchSortMode(needExchange ? 1 : 0);
                    needExchange = adapter.getSortMode() == 0;
                    rightTextView.setText(needExchange ? "倒序" : "正序");
                    Drawable sortDrawable = needExchange ? arrowDownDrawable : arrowUpDrawable;

                    rightTextView.setCompoundDrawables(null, null, sortDrawable, null);

                } else {
                    if (isOperating) {
                        activity.showToast("请稍候");
                        return;
                    }

                    if (logEnabled) {
                        ULog.debug(TAG + "onClick", "now can click");
                    }

                    isOperating = true;
                    int downloadState = adapter.getDownloadState();

                    // State 0 means every task is stopped, so this click starts them all. With no
                    // network the lock is released and nothing starts.
                    if (downloadState == 0) {

                        if (!ContextUtil.isNetworkAvailable(activity)) {
                            isOperating = false;
                            activity.showToast(activity.getString(R.string.download_no_net_tip));
                            return;
                        }

                        operationType = 0;

                        adapter.resumeAllTasks();
                        downloader.startComic(comicId);
                        MobclickAgent.onEvent(getActivity(), "download_start_all_V3");

                    } else {
                        operationType = 1;

                        // Collects the task id of each downloading chapter, pauses them in the
                        // adapter and stops them in the downloader; when none are downloading,
                        // nothing is stopped.
                        List<DbChapterTaskInfo> downloadingChapters = adapter.getDownloadingTasks();

                        if (!DataTypeUtils.isEmpty(downloadingChapters)) {
                            int len = downloadingChapters.size();
                            String[] ids = new String[len];
                            for (int i = 0; i < len; i++) {
                                DbChapterTaskInfo dbChapterTaskInfo = downloadingChapters.get(i);
                                if (dbChapterTaskInfo != null) {
                                    ids[i] = dbChapterTaskInfo.getTaskId();
                                }
                            }
                            adapter.pauseAllTasks();
                            downloader.stopTasks(ids);
                            MobclickAgent.onEvent(getActivity(), "download_pause_all_V3");
                        }


                    }

                }

                ULog.debug(TAG + "onClick", "now can not click");

            }
        });
        ULog.debug(TAG, "onViewCreated");

    }
}
