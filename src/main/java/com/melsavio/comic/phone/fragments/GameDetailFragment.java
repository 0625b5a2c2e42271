/*
 * Shows one game's details and drives its download from a single button, using the id passed in
 * the fragment arguments. onResume fetches the detail over the network once, and refreshViews
 * fills the views and reads the game's task rows from the downloader's database. The integer
 * downloadState picks what the button shows (updateDownloadButton) and what a tap does
 * (onDownloadAction). A local broadcast receiver registered in onCreate keeps the task row current
 * while a download runs. After a new download starts, a background request pings the game's
 * download url until it answers with a redirect.
 */
package com.melsavio.comic.phone.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dd.processbutton.imp.SubmitProcessButton;
import com.facebook.drawee.interfaces.DraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.GameDetailActivity;
import com.melsavio.comic.phone.adapters.GameDetailRecyclerViewAdapter;
import com.melsavio.comic.phone.other.MainLoadingLayout;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.U17Loading.NewU17DialogBase;
import com.melsavio.commonui.U17Loading.OnLayoutErrorRetryListener;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.commonui.recyclerView.HorizontalItemDecoration;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.database.dao4download.DbGameTaskInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.db.GameTaskDbHelper;
import com.melsavio.downloader.db.ZipTaskDbHelper;
import com.melsavio.downloader.utils.BroadCastHelper;
import com.melsavio.downloader.utils.FileUtils;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.GameDetail;
import com.melsavio.loader.entitys.GameDetailItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.KeyGenerator;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleySingleton;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class GameDetailFragment extends BaseFragment {
    private static final String TAG = GameDetailFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    private GameDetailActivity activity;
    private RecyclerView recyclerView;
    private GameDetailRecyclerViewAdapter adapter;
    private HorizontalItemDecoration itemDecoration;
    private GameDetail gameDetail;

    /**
     * -1 means no id was read; loadGameDetail returns early on it, and onResume shows the
     * not-found layout for any id at or below zero.
     */
    private int appId = -1;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private U17DraweeView coverImage;
    private TextView titleView;
    private TextView sizeView;
    private TextView gameTypeView;
    private TextView downloadCountView;
    private TextView descView;
    private ScrollView scrollView;

    private SubmitProcessButton downloadButton;

    private MainLoadingLayout loadingLayout;

    private Downloader downloader;
    private DbGameTaskInfo gameTask;
    private DbZipTask zipTask;
    private static final int ZIP_TASK_TYPE = 1;
    /**
     * Starts at 8, the only state in which onDownloadAction creates a new task; refreshViews
     * replaces it with the stored task status, or with 7 when the package is installed, but only
     * once both task rows exist.
     */
    private int downloadState = 8;
    /**
     * Shared between startDownloadCheck, which resets it, and SendMsgTask.onPostExecute, which
     * counts retries against it.
     */
    private int retryCount;

    private GameTaskDbHelper gameTaskDbHelper;

    private ZipTaskDbHelper zipTaskDbHelper;

    private LinearLayoutManager layoutManager = null;

    /**
     * Read once in onCreate from a dimension resource and passed to every cover image request.
     */
    private int iconWidth;

    private void initViews(View view) {
        loadingLayout = (MainLoadingLayout) view.findViewById(R.id.item_game_list);

        toolbar = (Toolbar) view.findViewById(R.id.include_toolbar);
        toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
        // When the view is recreated and the detail is already held, no spinner is shown here,
        // because onResume goes straight to refreshViews and shows content.
        if (gameDetail == null) {
            loadingLayout.showLoading();
        }
        coverImage = (U17DraweeView) view.findViewById(R.id.main_game_image);
        titleView = (TextView) view.findViewById(R.id.main_game_title);
        downloadCountView = (TextView) view.findViewById(R.id.main_game_downloadcount);
        sizeView = (TextView) view.findViewById(R.id.main_game_size);
        gameTypeView = (TextView) view.findViewById(R.id.main_game_desc);
        recyclerView = (RecyclerView) view.findViewById(R.id.activity_game_detial_rv);
        descView = (TextView) view.findViewById(R.id.activity_game_detial_desc);

        downloadButton = (SubmitProcessButton) view.findViewById(R.id.fragment_game_detail_download);
        downloadButton.d();
        downloadButton.a();
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

    }

    private void initToolbar() {

        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText("游戏详情");

        // The cast requires the host to be an AppCompatActivity; the back icon is set only once a
        // support action bar exists.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationIcon(R.mipmap.icon_back);
            }
        }
    }

    private void loadGameDetail() {

        loadingLayout.showLoading();
        if (appId == -1) return;

        // The id is put into the detail url, and the response is parsed into GameDetailItem on the
        // callback.
        String url = U17NetCfg.getGameDetailUrl(getActivity(), appId);
        GsonVolleyLoaderFactory.createObjectLoader(getActivity(), url, GameDetailItem.class)
                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<GameDetailItem>() {

                    @Override
                    public void onError(int errorState, String errorText) {
                        loadingLayout.showError(errorState);
                    }

                    @Override
                    public void onSuccess(GameDetailItem gameDetailItem) {
                        // A null body shows the empty layout; otherwise the inner app object is
                        // kept, so later resumes and taps reuse it without a new request.
                        if (gameDetailItem == null) {
                            loadingLayout.showEmpty();
                        } else {
                            gameDetail = gameDetailItem.getApp();
                            refreshViews();
                        }
                    }
                }, getActivity());
    }

    private void initListeners() {
        loadingLayout.setOnLayoutErrorRetryListener(new OnLayoutErrorRetryListener() {

            @Override
            public void onRetry() {
                // The retry listener goes through the same loader path as the first load.
                loadingLayout.showLoading();
                loadGameDetail();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click sound plays before any check, so even ignored taps give feedback.
                SoundPoolManager.getInstance().play(getContext());
                if (gameDetail == null)
                    return;
                // The network check runs only while the fragment is attached; with no activity,
                // the click goes on to the download action.
                if (getActivity() != null && !ContextUtil.isNetworkAvailable(getActivity())) {
                    showToast("网络不给力，请求支援！");
                    return;
                } else {
                    // refreshViews runs first so onDownloadAction switches on the status just read
                    // from the database rather than a stale one.
                    refreshViews();
                    onDownloadAction();
                }

            }
        });

    }

    private void refreshViews() {
        // Task rows are looked up again on every refresh: the game row by app id, then the zip row
        // by the game row's task id. If there is no game row, zipTask keeps whatever value it had.
        if (appId > 0) {
            gameTask = gameTaskDbHelper.getGameTaskById(appId);
            if (gameTask != null) {
                zipTask = zipTaskDbHelper.getTaskById(gameTask.getTaskId());
            }
        }

        // When either row is missing, downloadState is left as it was, which is 8 for a game never
        // downloaded.
        if (zipTask != null && gameTask != null) {
            // 7: the game is already installed
            downloadState = MelsavioApp.installedPackages.contains(gameTask.getApkPackage()) ? 7 : zipTask.getStatus();
        }
        // The cover is requested at the icon width, with the cache directory given as the third
        // argument.
        ImageRequest imageRequest = new ImageRequest(gameDetail.getCoverUrl(), iconWidth, "/melsavio/cache/lrucache");
        DraweeController controller = MelsavioApp.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setTapToRetryEnabled(false).setAutoPlayAnimations(true).build();
        coverImage.setController(controller);
        titleView.setText(gameDetail.getTitle());
        sizeView.setText(DataTypeUtils.formatFileSize(gameDetail.getSize()));
        gameTypeView.setText(gameDetail.getGameType());
        descView.setText(gameDetail.getDesc());
        downloadCountView.setText(DataTypeUtils.formatCount(gameDetail.getDownloadTimes()) + "次下载");

        List<String> smallPictures = gameDetail.getSmallPictureUrls();
        List<String> bigPictures = gameDetail.getBigPictureUrls();
        // Both picture lists go to the horizontal adapter together; the adapter decides how they
        // are used.
        adapter.setImages(bigPictures, smallPictures);
        // The button is brought up to date before the content layout replaces the loading layout.
        updateDownloadButton();
        loadingLayout.showContent();
    }


    private void updateDownloadButton() {
        // Without a zip task the state switch is skipped, because every branch except 1 and 7
        // reads progress from zipTask.
        if (zipTask == null) {
            downloadButton.a();
            return;
        }

        switch (downloadState) {
            case 0:
                // States 0, 2, 3, 4 and 6 pass the percentage from getDownloadProgress to the
                // button, each through a different button call.
                downloadButton.e(getDownloadProgress());
                break;
            case 1:
                downloadButton.b();
                break;
            case 2:
            case 3:
            case 4:
                downloadButton.setProgress(getDownloadProgress());
                break;
            case 6:
                downloadButton.f(getDownloadProgress());
                // In state 6 the task's stored error text, if any, is shown as a toast each time
                // the button is updated.
                if (!TextUtils.isEmpty(zipTask.getErrorInfo())) {
                    activity.showToast(zipTask.getErrorInfo());
                }
                break;

            case 7:
                downloadButton.c();
                break;

            default:
                break;
        }

    }

    private void onDownloadAction() {
        // The state read by refreshViews chooses the action: 8 creates a task, 0 and 6 start it, 2
        // to 4 stop it, 1 installs the file and 7 opens the installed app.
        switch (downloadState) {
            case 0:
                // Before restarting a stopped task, the task is reset if its apk file is gone, so
                // the download does not resume onto a missing file.
                URI path = downloader.getDownloadManager().getEntityHandler().getGameApkUri(gameTask.getFileName());
                if (path != null && !FileUtils.exists(path.getPath())) {
                    downloader.resetTask(appId);
                }
                // falls through: the task is started again
            case 6:
                // The status is set to 4 locally before any broadcast arrives, so the button shows
                // the running state at once.
                zipTask.setStatus(4);
                downloadState = 4;
                downloader.startTask(appId);
                updateDownloadButton();
                break;

            case 1:
                // State 1 is handled as finished: the apk path is resolved, and a missing file
                // leads to a dialog instead of the installer.
                URI fileUri = downloader.getDownloadManager().getEntityHandler().getGameApkUri(gameTask.getFileName());
                if (fileUri != null) {
                    String filePath = fileUri.getPath();
                    if (!FileUtils.exists(filePath)) {
                        String msg = "没有检测到安装文件，请重新下载！";
                        new NewU17DialogBase.DialogBuilder(getContext()).noTitle().setMessage(msg).setPositiveText("重新下载")
                                .setNegativeText("取消").setOnButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SoundPoolManager.getInstance().play(getContext());
                                // Only the positive button resets the task; cancel only plays the
                                // sound.
                                if (which == R.id.id_bt_dialog_ok) {
                                    downloader.resetTask(appId);
                                }
                            }
                        }).create().show(); // 安装文件不存在
                        break;
                    }
                    File file = FileUtils.getFile(filePath);
                    if (file != null) {
                        // The installer is opened through a VIEW intent carrying the apk MIME
                        // type, a new-task flag and a read grant for the file uri.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String type = "application/vnd.android.package-archive";
                        intent.setDataAndType(Uri.fromFile(file), type);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                }
                break;

            case 2:
            case 3:
            case 4:
                // After stopping, status and state become 0, so the next tap goes through case 0
                // and starts the task again.
                downloader.stopGameTask(appId);
                zipTask.setStatus(0);
                downloadState = 0;
                updateDownloadButton();
                break;

            case 7: {
                // The package name stored on the game task is the one launched, not the one in the
                // loaded detail.
                ContextUtil.launchApp(activity, gameTask.getApkPackage());
                break;
            }

            case 8: {
                // A new task row is built entirely from the loaded detail; the file name comes
                // from the download url and the task id from the app id, so a later lookup by app
                // id finds this row.
                DbGameTaskInfo gameTaskInfo = new DbGameTaskInfo();
                gameTaskInfo.setFileName(KeyGenerator.apkFileName(gameDetail.getDownUrl()));
                gameTaskInfo.setTaskId(KeyGenerator.gameTaskKey(appId));
                gameTaskInfo.setApkPackage(gameDetail.getAppPackageName());
                gameTaskInfo.setCover(gameDetail.getCoverUrl());
                gameTaskInfo.setGameId(appId + "");
                gameTaskInfo.setGameUrl(gameDetail.getDownUrl());
                gameTaskInfo.setMimeType("");
                gameTaskInfo.setTitle(gameDetail.getTitle());
                gameTaskInfo.setTotalBytes(gameDetail.getSize());
                // Each step runs only if the previous one succeeded: save the row, add the task,
                // start it. zipTask is then read so the receiver can match broadcasts by task id,
                // and the url ping and analytics event follow.
                if (gameTaskDbHelper.saveGameTask(gameTaskInfo)) {
                    boolean ret = downloader.addGameTask(gameTaskInfo);
                    if (ret) {
                        downloader.startTask(appId);

                        zipTask = zipTaskDbHelper.getTaskById(gameTaskInfo.getTaskId());
                        startDownloadCheck();
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("u17_id", appId + "");
                        MobclickAgent.onEvent(getContext(), "game_page_download_V3", map);
                    }
                }
                break;
            }

            default:
                break;

        }
    }

    /**
     * Public for callers outside this fragment; it does nothing while the fragment is paused, and
     * the next onResume recomputes the state through refreshViews.
     */
    public void refreshDownloadState() {
        if (gameDetail == null) {
            return;
        }
        if (isResumed()) {
            downloadState = MelsavioApp.installedPackages.contains(gameTask.getApkPackage()) ? 7 : zipTask.getStatus();
            updateDownloadButton();
        }
    }

    private void startDownloadCheck() {
        // With no detail or no ping url, no request is made and retryCount is left unchanged.
        if (gameDetail == null || gameDetail.getDowmLoadUrl() == null) {
            return;
        }
        retryCount = 0;
        sendDownloadRequest();
    }

    /**
     * Requests the download url without following redirects; retried until a 302 answer or three retries.
     */
    private class SendMsgTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // -1 remains when opening or reading the connection throws, so onPostExecute treats
            // the failure like any answer other than 302.
            int responseCode = -1;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5 * 1000);
                // Redirects are not followed, so the code read is the download url's own answer
                // and a 302 can be seen.
                conn.setInstanceFollowRedirects(false);
                conn.connect();
                responseCode = conn.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            // retryCount starts at 0, so failed answers raise it to 1, 2 and 3 with a new request
            // each time; after the fourth failed answer the count equals 3 and no more requests
            // are sent, four in total.
            if (retryCount != 3 && responseCode != 302) {
                retryCount++;
                sendDownloadRequest();
            }
        }
    }

    private void sendDownloadRequest() {
        // A new task object is made per attempt because an AsyncTask instance can only be executed
        // once.
        new SendMsgTask().execute(gameDetail.getDowmLoadUrl());
    }

    private int getDownloadProgress() {
        long totalBytes = zipTask.getTotalBytes();
        long currentBytes = zipTask.getCurrBytes();
        if (totalBytes > 0) {
            // The multiplication is done in long before dividing, so large byte counts cannot
            // overflow an int; 500 of 2000 bytes gives 50000 / 2000 = 25. A zero or negative total
            // gives 0.
            return (int) ((currentBytes * 100) / totalBytes);
        } else {
            return 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be present, and an absent key yields 0, which onResume treats
        // as not found.
        appId = getArguments().getInt("extra_int_appid");
        // The host must be a GameDetailActivity; updateDownloadButton and the launch action use
        // this reference.
        activity = (GameDetailActivity) getActivity();
        downloader = MelsavioApp.getInstance().getDownloader();
        gameTaskDbHelper = downloader.getGameTaskDbHelper();
        zipTaskDbHelper = downloader.getZipTaskDbHelper();
        // The receiver is registered here and unregistered in onDestroy, so it stays active across
        // view recreation.
        BroadCastHelper.registerReceiver(LocalBroadcastManager.getInstance(activity), activity, downloadReceiver,
                "com.melsavio.comic.ComicLoadService.Load.game.file");

        // The layout manager and item decoration are built once per fragment and attached again to
        // each new RecyclerView in onViewCreated.
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        itemDecoration = ItemDecorations.horizontal(getActivity()).first(R.drawable.shape_first)
                .type(0, R.drawable.shape_center).last(R.drawable.shape_first).create();

        iconWidth = getActivity().getResources().getDimensionPixelOffset(R.dimen.game_item_icon_width);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored until a zip task is known, either from the database or from a
            // download just started.
            if (zipTask == null) {
                return;
            }

            DbZipTask info = intent.getParcelableExtra("task");
            // Only zip tasks of type 1 with the same task id as this game's task are accepted.
            if (info == null || !(info.getType() == ZIP_TASK_TYPE)
                    || !info.getTaskId().equals(zipTask.getTaskId()))
                return;
            // The broadcast copy is used only while resumed with a loaded detail, and refreshViews
            // may still replace it with the row read from the database.
            if (isResumed() && gameDetail != null) {
                zipTask = info;
            }
            refreshViews();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, leaving the container to the fragment
        // manager.
        return inflater.inflate(R.layout.fragment_detail_game, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistration uses the downloader's context, while registration in onCreate used the
        // activity.
        BroadCastHelper.unregisterReceiver(LocalBroadcastManager.getInstance(activity), Downloader.getInstance().getContext(), downloadReceiver);
    }

    @Override
    public void onDestroyView() {
        // Cancels queued Volley requests whose tag is this fragment object before the view goes
        // away.
        VolleySingleton.getInstance(U17AppCfg.getAppContext())
                .getRequestQueue().cancelAll(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume chooses one of three paths: a bad id, a first load, or only a refresh of the
        // views and button from the database.
        if (appId <= 0) {
            loadingLayout.showNotFound();
        } else if (gameDetail == null) {
            loadGameDetail();
        } else {
            refreshViews();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initToolbar();
        // The adapter is kept when the view is recreated, so any images it already holds carry
        // over.
        if (adapter == null) {
            adapter = new GameDetailRecyclerViewAdapter(getActivity());
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);

        initListeners();
        bindToolbarToScrollView(toolbar, scrollView);
    }
}
