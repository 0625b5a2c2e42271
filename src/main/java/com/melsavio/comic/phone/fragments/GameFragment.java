/*
 * Shows the game list screen: a paged recycler list of games whose header holds an auto-scrolling
 * banner and a three-column game grid, both filled from the GameHeader that the base class passes
 * to addHeader. A tap on a game's progress button goes through onProgressButtonClick, which uses
 * the shared Downloader to start, restart, install or launch the game depending on the state code.
 * Adding a new download also records the game as pendingGame and starts SendMsgTask, which probes
 * the download URL for a redirect. Download progress arrives as local broadcasts and install
 * changes arrive as EventBus events. Both are forwarded to the list and header adapters only after
 * the list has content. The broadcast receiver and EventBus subscription are registered in
 * onCreate and unregistered in onDestroy.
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
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.GameDetailActivity;
import com.melsavio.comic.phone.adapters.GameHeadRecyclerViewAdapter;
import com.melsavio.comic.phone.adapters.GameRecyclerViewAdapter;
import com.melsavio.comic.phone.custom_ui.U17DefaultInfiniteIndicator;
import com.melsavio.comic.phone.dialog.NoNetworkDialog;
import com.melsavio.comic.phone.other.MainLoadingLayout;
import com.melsavio.comic.phone.viewholders.GameRecyclerViewHolder;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.InfiniteIndicator.RecyclingPagerAdapter;
import com.melsavio.commonui.U17Loading.NewU17DialogBase;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.database.dao4download.DbGameTaskInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.db.GameTaskDbHelper;
import com.melsavio.downloader.db.ZipTaskDbHelper;
import com.melsavio.downloader.utils.BroadCastHelper;
import com.melsavio.downloader.utils.FileUtils;
import com.melsavio.loader.entitys.GameHeader;
import com.melsavio.loader.entitys.GameHeaderBannerItem;
import com.melsavio.loader.entitys.GameItem;
import com.melsavio.loader.entitys.GameReturnData;
import com.melsavio.loader.entitys.Page;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.KeyGenerator;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.ULog;
import com.melsavio.utils.event.InOrUninstall;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameFragment extends U17RecyclerFragment<GameItem, GameReturnData, GameRecyclerViewHolder, GameRecyclerViewAdapter>
        implements GameRecyclerViewAdapter.OnGameItemProgressButtonClickListener {
    private static final String TAG = GameFragment.class.getSimpleName();
    private static final boolean DEBUG = false; // 是否是调试模式

    private GameHeader mGameHeader;

    private BaseActivity mActivity;
    private ImageView mIcBack;

    private GameHeadRecyclerViewAdapter mHeadAdapter;
    /**
     * The single list adapter, created lazily by getOrCreateAdapter; the null checks in the
     * broadcast and refresh paths use it to tell whether the list exists yet.
     */
    private GameRecyclerViewAdapter mAdapter_;

    private U17DefaultInfiniteIndicator mBannerIndicator;

    private ZipTaskDbHelper mZipTaskDbHelper; // 下载任务表

    private Downloader downloader; // 下载器
    private GameTaskDbHelper mGameTaskDbHelper;

    private LinearLayout bannerContainer;
    private ViewPager viewPager;
    private Button retryButton;

    /**
     * The grid adapter is created once and then reused, but its header data is set again on each
     * call, so a new GameHeader replaces the old items; the grid shows three games per row.
     */
    private void setupHeadRecyclerView(View headerView) {
        RecyclerView headRecyclerView = (RecyclerView) headerView.findViewById(R.id.game_head_recyclerView);

        if (mHeadAdapter == null) {
            mHeadAdapter = new GameHeadRecyclerViewAdapter(getActivity(), headRecyclerView, this);
        }
        mHeadAdapter.setHeader(mGameHeader);
        // RecyclerView设置布局管理器
        headRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // RecyclerView设置适配器
        headRecyclerView.setAdapter(mHeadAdapter);
    }

    /**
     * Reads the banner items from mGameHeader, so the header must be assigned before this runs.
     * When online, a click opens the game's detail page and logs an analytics event with its app
     * id; when offline, it shows the no-network dialog instead.
     */
    private void setupBanner(View headerView) {
        List<GameHeaderBannerItem> bannerItems = mGameHeader.getBannerItemList();
        ArrayList<Page> pages = new ArrayList<>();
        pages.addAll(bannerItems);
        mBannerIndicator = (U17DefaultInfiniteIndicator) headerView.findViewById(R.id.main_boutique_ads);
        mBannerIndicator.setInfiniteIndicatorImageRatio(0.5217391f);
        mBannerIndicator.setOnPageClickListener(new RecyclingPagerAdapter.OnPageClickListener() {
            @Override
            public void onPageClick(int position, Page page) {
                if (!ContextUtil.isNetworkConnected(getActivity())) {
                    new NoNetworkDialog(getActivity()).show();
                } else {
                    GameHeaderBannerItem item = (GameHeaderBannerItem) page;
                    GameDetailActivity.start(getContext(), item.getAppId()); // 启动游戏详情页

                    HashMap<String, String> bannerMap = new HashMap<>();
                    bannerMap.put("u17_id", "" +  item.getAppId());
                    MobclickAgent.onEvent(getContext(), "game_page_head_gallery_V3", bannerMap);
                }
            }
        });
        // The banner height follows the screen width with the same ratio that is given to the
        // images; for example, a screen 1080 px wide gives (int)(1080 × 0.5217391) = 563 px.
        mBannerIndicator.getLayoutParams().height = (int) (ContextUtil.getScreenWidth(getActivity()) * 0.5217391f);
        // Pages advance every 3000 ms while auto-scroll runs; onResume starts the scrolling and
        // onPause stops it.
        mBannerIndicator.setInterval(3 * 1000L);
        mBannerIndicator.setScrollDurationFactor(3.0d);
        mBannerIndicator.setPageList(pages);
        mBannerIndicator.setCustomIndicator();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_game;
    }

    @Override
    protected void addHeader(int position, Object headerTag) {
        mGameHeader = (GameHeader) headerTag;
        View headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_main_game_head, getRecyclerView(), false);
        setupBanner(headerView);
        setupHeadRecyclerView(headerView);
        getAdapter().addHeaderView(headerView);
    }

    @Override
    protected void addFooter(int position, Object footerTag) {
        // do nothing
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        if (rootView != null) {
            mIcBack = (ImageView) rootView.findViewById(R.id.icon_game_back);
            mIcBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(getContext());
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onItemClick(View itemView, int position) {
        GameItem gameItem = getAdapter().getItem(position);

        if (gameItem != null) {
            int id = gameItem.getAppId();
            GameDetailActivity.start(getActivity(), id); // 启动游戏详情页
        }
    }

    /**
     * Receives download updates for game files. Only tasks whose type is 1 are passed on, and only
     * when the list has content and the header adapter exists, so updates that arrive before the
     * first load are dropped.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DbZipTask db = (DbZipTask) intent.getParcelableExtra("task");

            if (db != null && db.getType().intValue() == 1) {
                if (mAdapter_ != null && mAdapter_.getContentItemCount() > 0 && mHeadAdapter != null) {
                    getAdapter().onZipTaskUpdated(db);
                    mHeadAdapter.onZipTaskUpdated(db);
                }
            }
        }
    };

    /**
     * Maps a progress button's state code to a download action. When the activity is attached and
     * the device is offline, the click only shows a toast. Codes not listed here, such as 5, do
     * nothing.
     */
    @Override
    public void onProgressButtonClick(GameItem gameItem, int clickState) {
        if ((getActivity() != null) && !ContextUtil.isNetworkConnected(
                getActivity())) {
            showToast("网络不给力，请求支援！");
            return;
        }

        DbGameTaskInfo gameTaskInfo = mGameTaskDbHelper.getGameTaskById(gameItem.getAppId());
        switch (clickState) {
            case 0: {
                // Resolves the task's file location. If the location resolves but the file is
                // gone, the task is first reset with restartGameTask; restartGameTask2 runs in
                // either case.
                URI fileUri = downloader.getDownloadManager().getFileManager()
                        .getFileUri(gameTaskInfo.getFileName());
                if (fileUri != null && !FileUtils.isFileExists(fileUri.getPath())) {
                    downloader.restartGameTask(gameItem.getAppId());
                }
                downloader.restartGameTask2(gameItem.getAppId());
                break;
            }
            case 1:// 下载完了安装
                // Install path. A missing file brings up a prompt offering to download again;
                // otherwise the APK is opened with the package-installer MIME type. If no activity
                // handles the intent, the exception is swallowed and nothing happens.
                if (gameTaskInfo != null) {
                    URI path = downloader.getDownloadManager().getFileManager()
                            .getFileUri(gameTaskInfo.getFileName());
                    if (path != null) {
                        if (!FileUtils.isFileExists(path.getPath())) {
                            new NewU17DialogBase.DialogBuilder(getContext())
                                    .noTitle().setMessage("没有检测到安装文件，请重新下载！")
                                    .setConfirmText("重新下载").setCancelText("取消")
                                    .setOnClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            SoundPoolManager.getInstance().play(getContext());
                                            switch (which) {
                                                // The click sound plays for any button, but only the
                                                // confirm button restarts the download.
                                                case R.id.id_bt_dialog_ok://重新下载
                                                    downloader.restartGameTask(gameItem.getAppId());
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }).build().show();
                        } else {
                            File file = FileUtils.createFile(path.getPath());
                            if (file != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(file),
                                        "application/vnd.android.package-archive");
                                intent.setFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // no installer available, ignored
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
            case 3:
            case 4:
                // States 2, 3 and 4 all resume the task through startGameTask.
                downloader.startGameTask(gameItem.getAppId());
                break;
            case 6:
                downloader.restartGameTask2(gameItem.getAppId());
                break;
            case 7:// 安装后启动
                // Launching needs the stored task for its package name; when no task row exists,
                // the click does nothing.
                if (gameTaskInfo != null) {
                    ContextUtil.launchAppByPackage(getActivity(),
                            gameTaskInfo.getApkPackage());
                }
                break;
            case 8:// 添加下载
                // 添加进数据库
                DbGameTaskInfo task = new DbGameTaskInfo();
                task.setFileName(KeyGenerator.apkFileName(gameItem.getDownUrl()));
                task.setTaskId(KeyGenerator.gameTaskKey(gameItem.getAppId()));
                task.setApkPackage(gameItem.getAppPackageName());
                task.setCover(gameItem.getCoverUrl());
                task.setGameId(gameItem.getAppId() + "");
                task.setGameUrl(gameItem.getDownUrl());
                task.setMimeType("");
                task.setTitle(gameItem.getTitle());
                task.setTotalBytes(gameItem.getSize());

                // Because && short-circuits, addGameTask runs only if the row was saved. When both
                // succeed, the task starts, the game becomes pendingGame, the URL probe begins and
                // an analytics event is logged with the app id.
                if (mGameTaskDbHelper.saveGameTask(task) &&
                        downloader.addGameTask(task)) {
                    downloader.restartGameTask2(gameItem.getAppId());
                    pendingGame = gameItem;
                    resetAndRetryDownload();
                    HashMap<String, String> bannerMap = new HashMap<>();
                    bannerMap.put("u17_id", "" +  gameItem.getAppId());
                    MobclickAgent.onEvent(getContext(), "game_page_download_V3", bannerMap);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected NewU17LoadingLayout getLoadingLayout(View rootView) {
        return (MainLoadingLayout) rootView.findViewById(getLoadingLayoutId());
    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.main_game_loadingLayout;
    }

    @Override
    protected int getRefreshLayoutId() {
        return R.id.main_game_ptr;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.game_recyclerView;
    }

    @Override
    protected String getRequestUrl() {
        return U17NetCfg.getAppIndexUrlV3(getActivity());
    }

    @Override
    protected GameRecyclerViewAdapter createAdapter() {
        return getOrCreateAdapter();
    }

    @Override
    protected Class<GameReturnData> getDataClass() {
        return GameReturnData.class;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected void initAdapter() {

    }

    /**
     * The game whose download URL SendMsgTask probes; it is set when a download is added in state
     * 8.
     */
    private GameItem pendingGame; // pending game to be downloaded.

    private void checkDownloadUrl() {
        new SendMsgTask().execute(pendingGame.getDowmLoadUrl());
    }

    /**
     * Sends a GET to the pending game's download URL off the main thread, without following
     * redirects and with a 5 s connect timeout. It returns the HTTP status code, or -1 if the
     * request throws.
     */
    private class SendMsgTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... param) {
            HttpURLConnection urlConn = null;
            int responseCode = -1;

            try {
                URL url = null;
                url = new URL(param[0]);

                // 使用URL对象的openConnection()方法获取URLConnection对象
                urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("GET");
                urlConn.setConnectTimeout(5 * 1000);
                urlConn.setInstanceFollowRedirects(false);

                // 使用URLConnection类的connect方法连接到Web服务器,以便从该连接获取内容
                urlConn.connect();

                // 获取服务器的响应码
                responseCode = urlConn.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // check again until a redirect is returned or the limit is reached
            if (headPage != 3 && result != HttpURLConnection.HTTP_MOVED_TEMP) {
                headPage++;
                checkDownloadUrl();
            }
        }
    }

    /**
     * Counts the repeat probes already made for pendingGame; resetAndRetryDownload sets it back to
     * 0.
     */
    private int headPage;
    private int retryCount = 0;

    /**
     * Starts a new probe round from zero; it does nothing when there is no pending game or the
     * game has no download URL.
     */
    private void resetAndRetryDownload() {
        if (pendingGame == null || pendingGame.getDowmLoadUrl() == null) {
            return;
        }

        headPage = 0;
        checkDownloadUrl();
    }

    /**
     * Install and uninstall events arrive on the main thread and redraw both lists so the buttons
     * reflect what is installed; this uses the same guard as refreshGameList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInOrUninstall(InOrUninstall msg) {
        if (mAdapter_ != null && mAdapter_.getContentItemCount() > 0 && mHeadAdapter != null) {
            mAdapter_.notifyDataSetChanged();
            mHeadAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ULog.debug(TAG + "onActivityCreated", "done-------");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Gets the app-wide Downloader and its task tables, then registers for game-file download
     * broadcasts. mActivity is the host cast to BaseActivity, so the host must be one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (BaseActivity) getActivity();
        // 下载初始化，注册广播
        downloader = MelsavioApp.getApp().getDownloader();
        mGameTaskDbHelper = downloader.getGameTaskDbHelper();
        mZipTaskDbHelper = downloader.getZipTaskDbHelper();
        BroadCastHelper.registerReceiver(LocalBroadcastManager.getInstance(mActivity), mActivity, downloadReceiver,
                "com.melsavio.comic.ComicLoadService.Load.game.file");

        EventBus.getDefault().register(this);
    }

    /**
     * Removes the EventBus subscription and the broadcast receiver that onCreate registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        BroadCastHelper.unregisterReceiver(LocalBroadcastManager.getInstance(mActivity),
                Downloader.getInstance().getContext(), downloadReceiver);
    }

    /**
     * Banner auto-scroll stops while the fragment is paused; mBannerIndicator stays null until a
     * header has been added.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBannerIndicator != null) {
            mBannerIndicator.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        ULog.debug(TAG + "onRigisterDataListener", "done-------");
        super.onResume();

        if (mBannerIndicator != null) {
            mBannerIndicator.startAutoScroll();
        }
    }

    @Override
    public void onStart() {
        ULog.debug(TAG + "onStart", "done-------");
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ULog.debug(TAG + "onViewCreated", "done-------");
        super.onViewCreated(view, savedInstanceState);
    }

    public void refreshGameList(){
        if (mAdapter_ != null && mAdapter_.getContentItemCount() > 0 && mHeadAdapter != null) {
            mAdapter_.notifyDataSetChanged();
            mHeadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the single list adapter, creating it on the first call; createAdapter delegates
     * here, so repeated calls get the same instance that the null checks elsewhere test.
     */
    protected GameRecyclerViewAdapter getOrCreateAdapter() {
        if (mAdapter_ == null) {
            mAdapter_ = new GameRecyclerViewAdapter(getActivity(), recyclerView, this);
        }
        return mAdapter_;
    }
}
