/*
 * Shows the download task list with storage usage and turns row actions into downloader calls.
 * Task rows come from the downloader's ComicInfoDbHelper through loadTaskList. A local broadcast
 * receiver, registered in onCreate and removed in onDestroy, either merges a single progress
 * update into the adapter or reloads the whole list after an operation. The busy flag makes pause
 * and resume ignore further clicks until an operation broadcast with code 1 or 2 clears it 50 ms
 * later. The root view is kept across view recreation and is detached from its old parent in
 * onDestroyView so it can be returned again.
 */
package com.melsavio.comic.phone.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.ComicInfoTaskAdapter;
import com.melsavio.comic.phone.other.BookShelfLoadingLayout;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.U17PtrDefaultHandler;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.SPHelper;
import com.melsavio.database.dao4download.DbComicInfo;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.db.ComicInfoDbHelper;
import com.melsavio.downloader.utils.BroadCastHelper;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SDCardScanner;
import com.melsavio.utils.StringUtil;
import com.melsavio.utils.event.RefreshDownloadEvent;
import com.melsavio.utils.event.ShelfClickToTopEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载列表
 */
public class ComicTaskManageFragment extends BaseFragment implements
        ComicInfoTaskAdapter.OnComicCtrlPannelListener,
        ComicInfoTaskAdapter.OnComicDeleteListener {

    public static final String TAG = ComicTaskManageFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    private View rootView;
    private ComicInfoTaskAdapter taskAdapter;
    private LinearLayoutManager layoutManager;

    @Bind(R.id.id_download_list)
    protected RecyclerView mRecyclerView;

    @Bind(R.id.download_memory_usage)
    protected ProgressBar mProgressBar;

    @Bind(R.id.id_download_storage_info_usable)
    protected TextView mStorageInfo;

    @Bind(R.id.id_download_storage_info_used)
    protected TextView mUsedStorageInfo;

    @Bind(R.id.id_download_loading_layout)
    protected BookShelfLoadingLayout loadingLayout;

    private BaseActivity activity;

    private ComicInfoDbHelper dbHelper;
    private Downloader downloader;

    private String usedSpaceFormat = "已占用%s";
    private String freeSpaceFormat = "剩余空间%s";

    /**
     * Set by the pause and resume handlers and cleared only by resetBusyTask, so while it is true
     * every further pause or resume click is ignored.
     */
    private boolean busy = false;

    public static final String selectAllText = "全选";
    public static final String cancelSelectAllText = "取消全选";

    /**
     * Posted on the app handler 50 ms after operation code 1 or 2 arrives; this is the only place
     * busy goes back to false.
     */
    private Runnable resetBusyTask = new Runnable() {
        @Override
        public void run() {
            busy = false;
        }
    };
    /**
     * Receives both actions registered in onCreate; it is kept as a field so the same instance can
     * be unregistered in onDestroy.
     */
    private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.melsavio.comic.ComicLoadService.Load.task.comic")) {
                // The views are unbound after onDestroyView while the receiver stays registered
                // until onDestroy, so updates arriving in between are dropped here.
                if (taskAdapter == null || loadingLayout == null) {
                    return;
                }
                DbComicInfo comicInfo = intent.getParcelableExtra("comicinfo");
                // A missing velocity extra reads as 0.
                long velocity = intent.getLongExtra("velocity", 0L);
                taskAdapter.updateOrAddItem(comicInfo, velocity);
                // Checked after the merge, so an update that leaves the adapter with no rows
                // switches to the empty state.
                if (taskAdapter.isEmpty()) {
                    loadingLayout.showEmpty();
                }
            } else if (action.equals("com.melsavio.comic.ComicLoadService.Load.operation")) {
                int operation = intent.getIntExtra("OPERATION", -1);
                // 操作生效后稍后解除忙碌状态
                if (operation == 2 || operation == 1) {
                    MelsavioApp.getApp().getHandler().postDelayed(resetBusyTask, 50);
                }

                // 删除完成，关闭进度框
                if (operation == 3) {
                    if (activity != null && !activity.isFinishing() && activity.isProgressDialogShowing()) {
                        activity.dismissProgressDialog();
                    }
                }
                // The busy reset and dialog handling above run even without a view; only the list
                // reload needs the adapter and layout.
                if (taskAdapter == null || loadingLayout == null) {
                    return;
                }
                loadTaskList();
            }
        }
    };

    /**
     * 更新存储信息
     */
    private void updateStorageInfo() {
        // Skips the whole update when the views are not bound.
        if (mStorageInfo == null || mUsedStorageInfo == null || mProgressBar == null) {
            return;
        }
        float totalSize = 0;
        float availableSize = 0;
        float usedSize = 0;
        // A stored value of 0 measures device storage; any other value measures the external card
        // path, and a blank path leaves all three sizes at 0.
        int path_type = SPHelper.get("sd_card_path_type", 0);
        if (path_type == 0) {
            totalSize = ContextUtil.getTotalStorageSize();
            availableSize = ContextUtil.getAvailableStorageSize();
            usedSize = totalSize - availableSize;
        } else {
            //已经选择扩展存储卡路径
            String externalSdCardPath = ContextUtil.getExternalSdCardPath(getActivity());
            if (!StringUtil.isBlank(externalSdCardPath)) {
                totalSize = SDCardScanner.getTotalBytes(externalSdCardPath);
                availableSize = SDCardScanner.getAvailableBytes(externalSdCardPath);
                usedSize = totalSize - availableSize;
            }
        }

        String availableSpace = ContextUtil.formatFileSize(availableSize);
        String usedSpace = ContextUtil.formatFileSize(usedSize);

        mStorageInfo.setText(String.format(freeSpaceFormat, availableSpace));
        mUsedStorageInfo.setText(String.format(usedSpaceFormat, usedSpace));

        // Used share as a truncated percentage: a total of 64 GB with 16 GB free gives 48 / 64 *
        // 100 = 75. With every size at 0, 0f / 0f is NaN and the int cast turns it into 0.
        float sizeMultiple = (usedSize / totalSize) * 100;
        mProgressBar.setProgress((int) sizeMultiple);
    }

    /**
     * Replaces the adapter rows with every record from the database; needs dbHelper, taskAdapter
     * and loadingLayout to be non-null. A null or empty result only shows the empty state and does
     * not touch the adapter's rows.
     */
    private void loadTaskList() {
        List<DbComicInfo> infos = dbHelper.getAllComicInfos();

        if (DataTypeUtils.isEmpty(infos)) {
            loadingLayout.showEmpty();
        } else {
            taskAdapter.setItems(infos);
            loadingLayout.showContent();
            taskAdapter.setDbHelper(dbHelper);
        }
    }

    @Override
    public void onPauseClick(DbComicInfo comicInfo) {
        // Does nothing while busy. Without a network a toast is shown and busy stays unset, so the
        // user can retry at once; otherwise busy is set before the downloader call and cleared by
        // the next operation broadcast.
        if (!busy) {
            if (!ContextUtil.isNetworkConnected(activity)) {
                activity.showToast(activity.getString(R.string.download_no_net_tip));
                return;
            }
            busy = true;
            if (comicInfo != null) {
                downloader.startComic(comicInfo.getComicId());
            }
        }
    }

    @Override
    public void onResumeClick(DbComicInfo comicInfo) {
        // Same busy guard as onPauseClick, but with no network check.
        if (!busy) {
            busy = true;
            if (comicInfo != null) {
                downloader.stopComic(comicInfo.getComicId());
            }
        }
    }

    @Override
    public void onComicDelete(DbComicInfo info) {
        if (info != null) {
            int loadedTaskSize = info.getLoadedTaskSize();
            int loadingTaskSize = info.getLoadingTaskSize();
            //任务数较多时显示删除进度提示
            if (loadedTaskSize + loadingTaskSize >= 100 && activity != null && !activity.isFinishing() && !activity.isProgressDialogShowing()) {
                activity.showProgressDialog("删除漫画", "正在删除中");
            }
            downloader.deleteComic(info.getComicId());

            // The row leaves the adapter right away instead of waiting for a broadcast reload.
            taskAdapter.removeItem(info);
            if (taskAdapter.isEmpty()) {
                loadingLayout.showEmpty();
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Reloads only when the adapter exists and holds no rows, while storage info is refreshed
        // on every show.
        if (taskAdapter != null && DataTypeUtils.isEmpty(taskAdapter.getItems())) {
            loadTaskList();
        }
        updateStorageInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (BaseActivity) getActivity();
        // The downloader and its database helper are taken here, before onViewCreated builds the
        // adapter with dbHelper and before any broadcast can trigger loadTaskList.
        downloader = MelsavioApp.getApp().getDownloader();
        dbHelper = downloader.getComicInfoDbHelper();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        BroadCastHelper.registerReceiver(manager, activity, taskReceiver, "com.melsavio.comic.ComicLoadService.Load.task.comic");
        BroadCastHelper.registerReceiver(manager, activity, taskReceiver, "com.melsavio.comic.ComicLoadService.Load.operation");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so each view creation registers exactly
        // once.
        EventBus.getDefault().register(this);
        // The inflated view is reused when the fragment's view is created again, so binding and
        // the empty prompt are reapplied to the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_download_manager, container, false);
        }
        ButterKnife.bind(this, rootView);
        loadingLayout.setStrPrompt("什么也木有啊，哭晕在厕所");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        BroadCastHelper.unregisterReceiver(manager, activity, taskReceiver);
    }

    @Override
    public void onDestroyView() {
        // Detaching the kept root from its old container lets the next onCreateView return it
        // without it already having a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Runs before unbind; taskAdapter exists here because onViewCreated creates it whenever it
        // is null.
        taskAdapter.release();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresDownload(RefreshDownloadEvent event){
        loadTaskList();
    }
    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShelfToTop(ShelfClickToTopEvent event) {
        // Only events of type 2 scroll this list, and only when it is not already at the top.
        if (event.getType() == 2) {
            if (U17PtrDefaultHandler.canChildScrollUp(mRecyclerView)) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setMotionEventSplittingEnabled exists from API 11, hence the version check; with it off,
        // touches are not split across several rows.
        if (Build.VERSION.SDK_INT >= 11) {
            mRecyclerView.setMotionEventSplittingEnabled(false);
        }

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter outlives the view, so the divider decoration is added only when the adapter
        // is first created, keeping a reused RecyclerView from collecting duplicate dividers.
        boolean firstSetup = taskAdapter == null;
        if (taskAdapter == null) {
            taskAdapter = new ComicInfoTaskAdapter(getContext(), dbHelper);
        }
        taskAdapter.setOnComicCtrlPannelListener(this);
        taskAdapter.setOnComicDeleteListener(this);

        mRecyclerView.setAdapter(taskAdapter);

        if (firstSetup) {
            mRecyclerView.addItemDecoration(ItemDecorations.with(getContext()).setDrawable(0, R.drawable.shape_div1).build());
        }
        // With this setting a 40 dp blank header is added to the adapter; otherwise the adapter's
        // empty view is shown when it is enabled.
        if (SPHelper.get("seven_year_activity", false)) {
            View view1 = new View(getActivity());
            view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ContextUtil.dpToPx(getActivity(), 40)));
            taskAdapter.addHeaderView(view1);
        } else {
            if (taskAdapter.isEmptyViewEnabled()) {
                taskAdapter.showEmptyView();
            }
        }

    }
}
