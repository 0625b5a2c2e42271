/*
 * Hosts a WebView game centre page and connects it to the app's game download and install code. On
 * creation it gets the downloader's game and zip task stores, listens for download broadcasts and
 * install/uninstall events, then reads stored tasks in the background before loading the page. The
 * page calls the JsInteraction object registered as "game" to query or act on a game's download,
 * copy text, open QQ chats, go back or fetch the login key. Of these, getDownStatus and
 * getLoginKey answer only while the page's host matches the game URL's host. Status reaches the
 * page by running its changeStatus function through javascript: URLs carrying a JSON of game id,
 * status and progress, and zipTaskMap is the cache that the background load, broadcasts and bridge
 * calls all read and update.
 */
package com.melsavio.comic.phone.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.U17Loading.NewU17DialogBase;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.U17Loading.OnLayoutErrorRetryListener;
import com.melsavio.commonui.callback.NewDialogTwoButtonCallback;
import com.melsavio.commonui.dialog.NetworkTypeWarningDialog;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.database.dao4download.DbGameTaskInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.DownloadManager;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.File.DownloadEntityHandler;
import com.melsavio.downloader.db.GameTaskDbHelper;
import com.melsavio.downloader.db.ZipTaskDbHelper;
import com.melsavio.downloader.utils.BroadCastHelper;
import com.melsavio.downloader.utils.FileUtils;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.KeyGenerator;
import com.melsavio.utils.SdkVersionUtils;
import com.melsavio.utils.ULog;
import com.melsavio.utils.event.InOrUninstall;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏 H5 页面 Fragment
 */
public class GameH5Fragment extends BaseFragment {

    //游戏列表相关变量
    private List<DbGameTaskInfo> gameTaskInfos;
    /**
     * Taken from the application in onCreate; supplies the two task stores below and starts, stops
     * and restarts game downloads by integer task id.
     */
    private Downloader downloader;
    /**
     * Created lazily by the first QQ bridge call and reused afterwards.
     */
    private Tencent tencent;
    private GameTaskDbHelper gameTaskDbHelper;
    private ZipTaskDbHelper zipTaskDbHelper;
    /**
     * Zip download task per game, keyed by the game id parsed to an int; a value may be null when
     * a game record has no matching zip task, and a missing key makes getDownStatus treat the game
     * as not yet downloaded (status 8).
     */
    private SparseArray<DbZipTask> zipTaskMap = new SparseArray<>();
    //网络提醒相关变量
    private NetworkTypeWarningDialog warningDialog;
    /**
     * Cleared once the user confirms the mobile network warning, so later download actions in this
     * fragment skip the dialog.
     */
    private boolean warningEnabled = true;
    /**
     * Checked with String.contains against the status number as text, so any status whose digits
     * appear in this string triggers the warning; for the value set in onCreate, status 8 matches
     * because "8" occurs in it.
     */
    private String warningStatuses;

    private String gameUrl;
    /**
     * Host of the page being loaded, set by loadPage and onPageStarted on the UI thread and read
     * by isGamePage on the JavaScript bridge thread, hence volatile.
     */
    private volatile String currentPageHost = null;
    /**
     * Reset to 1 when a page starts or a retry begins; onReceivedError stores WebView's error
     * code, and onPageFinished shows the error layout only when it is negative.
     */
    private int errorCode = 1;

    /**
     * Only broadcast tasks of this type are forwarded to the page.
     */
    public static final int ZIP_TASK_TYPE = 1;


    private NewU17LoadingLayout loadingLayout;
    private WebView webView;
    private JsInteraction jsInteraction;

    /**
     * Receives download progress from the local broadcast registered in onCreate and forwards
     * matching zip tasks to the page.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "task" extra yields null and is ignored by the check below.
            DbZipTask dbZipTask = intent.getParcelableExtra("task");
            if (dbZipTask != null && dbZipTask.getType() == ZIP_TASK_TYPE) {
                pushTaskStatus(dbZipTask);
            }
        }
    };

    /**
     * Runs only on API 17 when accessibility is enabled, calling the hidden
     * AccessibilityManager.setState(0) by reflection; any Exception or Error from the lookup or
     * call is swallowed, so other versions and failures leave the manager untouched.
     */
    private void applyAccessibilityWorkaround(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && context != null) {
            try {
                AccessibilityManager am = (AccessibilityManager) context.getSystemService(
                        Context.ACCESSIBILITY_SERVICE);
                if (am.isEnabled()) {
                    Method m = am.getClass().getDeclaredMethod("setState", Integer.TYPE);
                    m.setAccessible(true);
                    m.invoke(am, 0);
                }
            } catch (Exception ignored) {
            } catch (Error ignored) {
            }
        }
    }

    /**
     * Sets up the loading layout first, since its retry listener reloads through this WebView,
     * then configures settings, cookies, the two clients and the "game" bridge.
     */
    private void initWebView(View view) {
        initLoadingLayout(view);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.requestFocus();
        WebSettings webSetting = webView.getSettings();
        webSetting.setDefaultTextEncodingName("utf-8");// 设置编码
        webSetting.setJavaScriptEnabled(true);// 支持js
        webSetting.setLoadsImagesAutomatically(true);// 支持自动加载自图片
        webSetting.setUseWideViewPort(true);
        webSetting.setSaveFormData(true);
        webSetting.setSavePassword(true);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSetting.setDisplayZoomControls(false);
        }
        //适配屏幕
        webSetting.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            webSetting.setPluginState(WebSettings.PluginState.ON);
        }
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);   //开启 database storage API 功能
        webSetting.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        webSetting.setAllowFileAccess(true);
        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 允许缓存
        webView.setDrawingCacheEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Clears every stored cookie each time a view is created, so the page starts without any
        // earlier session cookies.
        cookieManager.removeAllCookie();
        // Third-party cookies need the per-WebView call available from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // Strictly greater than 21, so multiple windows are enabled only from API 22.
        if (Build.VERSION.SDK_INT > 21) {
            webSetting.setSupportMultipleWindows(true);
            webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        }
        U17WebChromeClient chromeClient = new U17WebChromeClient();
        webView.setWebChromeClient(chromeClient);
        U17WebViewClient webViewClient = new U17WebViewClient();
        webView.setWebViewClient(webViewClient);
        jsInteraction = new JsInteraction();
        // Pages reach the bridge as window.game, for example game.getDownStatus(json).
        webView.addJavascriptInterface(jsInteraction, "game");
    }

    /**
     * An empty URL only shows a toast, and no network shows the no-network layout; otherwise the
     * host is recorded before loadUrl, so bridge host checks match the requested page as soon as
     * it begins to run.
     */
    protected void loadPage() {
        if (TextUtils.isEmpty(gameUrl)) {
            Toast.makeText(getContext(), "请传入网址", Toast.LENGTH_SHORT).show();
        } else {
            if (ContextUtil.isNetworkAvailable(getContext())) {
                loadingLayout.showLoading();
                currentPageHost = Uri.parse(gameUrl).getHost();
                webView.loadUrl(gameUrl);
            } else {
                Toast.makeText(getContext(), "没有网络", Toast.LENGTH_SHORT).show();
                loadingLayout.showNoNetwork();
            }
        }
    }

    /**
     * Goes back in WebView history only for the back key with history available; any other key, or
     * no history, finishes the host activity.
     */
    public void handleBackPress(int keyCode, KeyEvent event) {
        if (webView != null && webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Every override only delegates to WebChromeClient, so behaviour is the default.
     */
    class U17WebChromeClient extends WebChromeClient {

        //标题内容
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Routes navigation through handleUrlLoading and drives the loading layout from page start,
     * error and finish callbacks.
     */
    class U17WebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Returning false lets WebView load the URL itself; true means the fragment handled
            // it.
            return handleUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Called between onPageStarted and onPageFinished, so the code stored here is what
            // onPageFinished checks for the same load.
            GameH5Fragment.this.errorCode = errorCode;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Tracks every page start, including redirects and in-page navigation, so isGamePage
            // follows whatever host is actually loading.
            currentPageHost = url == null ? null : Uri.parse(url).getHost();
            GameH5Fragment.this.errorCode = 1;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // WebView's ERROR_* codes are negative, while the reset value 1 stays positive, so a
            // load with no reported error shows content.
            if (errorCode < 0)//web端报错,有错误,
            {
                loadingLayout.showError();
            } else {
                loadingLayout.showContent();
                webView.requestFocus();
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }


    /**
     * 站内链接直接由 webView 载入, 否则交给 onExternalUrl 处理
     *
     * @return 是否拦截该url
     */
    protected boolean handleUrlLoading(WebView view, String url) {
        // With isInternalNavigation returning false here, every link goes to onExternalUrl and
        // false is returned, so WebView loads the URL itself; a subclass returning true makes
        // openUrl reload through loadPage and blocks WebView's own load.
        boolean canLoading;
        if (isInternalNavigation()) {
            openUrl(view, url);
            canLoading = true;
        } else {
            onExternalUrl(view, url);
            canLoading = false;
        }
        return canLoading;
    }


    /**
     * Retry resets the error flag, drops cache and history, and reloads gameUrl, which may differ
     * from the first URL after openUrl has changed it.
     */
    protected void initLoadingLayout(View layoutView) {
        loadingLayout = (NewU17LoadingLayout) layoutView.findViewById(R.id.html_LoadingLayout);
        loadingLayout.setOnLayoutErrorRetryListener(new OnLayoutErrorRetryListener() {
            @Override
            public void onRetry() {
                GameH5Fragment.this.errorCode = 1;
                webView.clearCache(true);
                webView.clearHistory();
                loadPage();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the application-wide downloader before any task lookups; both helpers below come
        // from it.
        downloader = MelsavioApp.getApp().getDownloader();
        gameTaskDbHelper = downloader.getGameTaskDbHelper();
        zipTaskDbHelper = downloader.getZipTaskDbHelper();
        // Registered in onCreate and unregistered in onDestroy, so broadcasts arrive for the whole
        // fragment lifetime, including while its view is gone.
        BroadCastHelper.registerReceiver(LocalBroadcastManager.getInstance(getActivity()), getActivity(),
                downloadReceiver, "com.melsavio.comic.ComicLoadService.Load.game.file");
        // Subscribes onInOrUninstall; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        gameUrl = "http://m.game.example/app_index.html";
        warningStatuses = "860";
        applyAccessibilityWorkaround(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The page itself is not loaded here; LoadGamesDataTask loads it after reading stored
        // tasks.
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        initWebView(view);
        loadGamesTask = new LoadGamesDataTask();
        loadGamesTask.execute();
        return view;
    }

    @Override
    public void onDestroy() {
        // The WebView is stopped, emptied and destroyed before the field is nulled, which the null
        // checks in the async task and bridge rely on.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        EventBus.getDefault().unregister(this);
        //解除注册
        BroadCastHelper.unregisterReceiver(LocalBroadcastManager.getInstance(getActivity()), Downloader.getInstance().getContext(), downloadReceiver);
        super.onDestroy();
    }

    private LoadGamesDataTask loadGamesTask;

    /**
     * Reads all game tasks off the main thread and rebuilds zipTaskMap, then loads the page, so
     * the page's first bridge calls find the map already filled.
     */
    class LoadGamesDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // gameTaskInfos is replaced wholesale here and later appended to by getDownStatus when
            // a new download is saved.
            gameTaskInfos = gameTaskDbHelper.getAllGameTasks();
            if (!DataTypeUtils.isEmptyList(gameTaskInfos)) {
                zipTaskMap.clear();
                for (DbGameTaskInfo taskInfo : gameTaskInfos) {
                    DbZipTask zipTask = zipTaskDbHelper.getZipTaskById(taskInfo.getTaskId());
                    String gameId = taskInfo.getGameId();
                    // Records with an empty game id are kept in the list but get no map entry, so
                    // status lookups treat them as not downloaded.
                    if (!DataTypeUtils.isEmptyString(gameId)) {
                        zipTaskMap.put(ContextUtil.parseInt(gameId), zipTask);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Skips loading when the view was destroyed while the read was still running.
            if (webView != null) {
                loadPage();
            }
        }
    }


    /**
     * Percentage of bytes done, using long arithmetic before the int cast: 512 of 2048 bytes gives
     * 51200 / 2048 = 25; a zero or negative total gives 0 instead of dividing by zero.
     */
    private int computeProgress(DbZipTask task) {
        long totalBytes = task.getTotalBytes();
        long currBytes = task.getCurrBytes();
        return totalBytes <= 0 ? 0 : (int) (currBytes * 100 / totalBytes);
    }

    /**
     * Delivered on the main thread, which the WebView calls below require; only the first task
     * whose package matches is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInOrUninstall(InOrUninstall inOrUninstall) {
        String packageName = inOrUninstall.getPackageName();
        if (TextUtils.isEmpty(packageName) || DataTypeUtils.isEmptyList(gameTaskInfos)) {
            return;
        }
        for (DbGameTaskInfo taskInfo : gameTaskInfos) {
            if (taskInfo.getApkPackage().equals(packageName)) {
                // An install marks the game as status 7 with full progress and removes its
                // downloaded APK; an uninstall re-sends the stored zip task so the page shows the
                // download state again.
                if (inOrUninstall.isInstall()) {
                    notifyStatusChanged(taskInfo.getGameId(), String.valueOf(7), "100");
                    deleteApkFile(taskInfo);
                } else {
                    DbZipTask task = zipTaskMap.get(ContextUtil.parseInt(taskInfo.getGameId()));
                    pushTaskStatus(task);
                }
                return;
            }
        }
    }

    /**
     * Deletes the game's APK in the background, and only when the file resolved from its stored
     * file name exists.
     */
    private void deleteApkFile(DbGameTaskInfo taskInfo) {
        DownloadManager downloadManager = downloader.getDownloadManager();
        if (downloadManager != null) {
            DownloadEntityHandler downloadEntityHandler = downloadManager.getEntityHandler();
            if (downloadEntityHandler != null) {
                File file = new File(downloadEntityHandler.getGameApkUri(taskInfo.getFileName()).getPath());
                if (file.exists()) {
                    FileDeleteTask task = new FileDeleteTask();
                    task.execute(file);
                }
            }
        }
    }

    /**
     * Builds the same changeStatus call as pushTaskStatus but with status and progress as JSON
     * strings rather than numbers; a JSONException is logged and the partial object is still sent.
     */
    private void notifyStatusChanged(String gameId, String status, String progress) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameId", gameId);
            jsonObject.put("status", status);
            jsonObject.put("progress", progress);
        } catch (JSONException e) {
            ULog.error("game syncProgress JSONException");
        }
        // The JSON text is placed directly in the script as an object literal, so changeStatus
        // receives an object, not a string.
        String url = "javascript:changeStatus(" + jsonObject.toString() + ")";
        webView.loadUrl(url);
    }

    class FileDeleteTask extends AsyncTask<File, Void, Boolean> {
        @Override
        protected Boolean doInBackground(File... params) {
            return params[0].delete();
        }
    }

    /**
     * Sends one task's status to the page and refreshes its cache entry; a null task or empty task
     * id sends changeStatus() with no argument.
     */
    private void pushTaskStatus(DbZipTask zipTask) {
        String jsonObject = "";
        if (zipTask != null && !TextUtils.isEmpty(zipTask.getTaskId())) {
            String taskId = zipTask.getTaskId();
            DbGameTaskInfo taskInfo = gameTaskDbHelper.getGameTaskByTaskId(taskId);
            String gameId = taskInfo.getGameId();
            // Stores the newest task under the parsed game id, so later bridge calls act on
            // up-to-date status and bytes.
            zipTaskMap.put(ContextUtil.parseInt(gameId), zipTask);
            int progress = computeProgress(zipTask);
            int status = zipTask.getStatus();
            // A package already installed overrides the download status with 7, the same value
            // getDownStatus uses to open the app.
            if (MelsavioApp.installedPackages.contains(taskInfo.getApkPackage())) {
                status = 7;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("gameId", gameId);
                json.put("status", status);
                json.put("progress", progress);
            } catch (JSONException e) {
                ULog.error("game syncProgress JSONException");
            }
            jsonObject = json.toString();
        }
        String url = "javascript:changeStatus(" + jsonObject + ")";
        webView.loadUrl(url);
    }

    /**
     * Gson target for the JSON string the page passes to getDownStatus; field names must equal the
     * JSON keys, and every value, including size, arrives as a string.
     */
    class GameTestEntity {
        private String gameId;
        private String packageName;
        private String downUrl;
        private String realDownUrl;
        private String size;
        private String act;

        public String getAct() {
            return act;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public String getGameId() {
            return gameId;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getRealDownUrl() {
            return realDownUrl;
        }

        public String getSize() {
            return size;
        }

        public void setAct(String act) {
            this.act = act;
        }

        public void setDownUrl(String downUrl) {
            this.downUrl = downUrl;
        }

        public void setGameId(String gameId) {
            this.gameId = gameId;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setRealDownUrl(String realDownUrl) {
            this.realDownUrl = realDownUrl;
        }

        public void setSize(String size) {
            this.size = size;
        }

        @Override
        public String toString() {
            return "GameTestEntity{" +
                    "gameId='" + gameId + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", downUrl='" + downUrl + '\'' +
                    ", realDownUrl='" + realDownUrl + '\'' +
                    ", size='" + size + '\'' +
                    ", act='" + act + '\'' +
                    '}';
        }
    }

    public class JsInteraction {

        @JavascriptInterface
        public void addQQFriend(final String friend_qq) {
            // Both QQ methods share this lazily created instance.
            if (tencent == null) {
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-zero result is treated as failure and only produces a toast.
                        int flag = tencent.startWPAConversation(getActivity(), friend_qq, "");
                        if (flag != 0) {
                            showToast("请检查是否安装qq手机客户端！");
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void addQQGroup(final String groupId, final String groupKey) {
            if (tencent == null) {
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Tries a group conversation first and falls back to joining by group key;
                        // the toast appears only when both fail.
                        int flag = tencent.startWPAConversation(getActivity(), "group", groupId, "");
                        if (flag != 0 && !tencent.joinQQGroup(getActivity(), groupKey)) {
                            showToast("请检查是否安装qq手机客户端！");
                        }
                    }
                });
            }
        }

        /**
         * Same rule as handleBackPress, run on the UI thread because WebView history calls must be
         * made there.
         */
        @JavascriptInterface
        public void back() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            getActivity().finish();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void copyString(String content) {
            // Ignores empty text and a missing or finishing activity.
            if (!TextUtils.isEmpty(content) && getActivity() != null && !getActivity().isFinishing()) {
                // Honeycomb and later store a plain-text clip labelled "game"; earlier versions
                // use the older setText call.
                if (SdkVersionUtils.hasHoneycomb()) {
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("game", content);
                    cmb.setPrimaryClip(clip);
                } else {
                    ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(content);
                }
            }
        }

        /**
         * Main entry for download actions: act "1" re-sends the stored status to the page, any
         * other act derives a status and acts on it, and act "2" can first stop for a mobile
         * network warning.
         */
        @JavascriptInterface
        public void getDownStatus(final String gameTest) {
            // Checked on the bridge thread before any work is queued, so calls from other hosts do
            // nothing.
            if (!isGamePage()) return;
            Runnable statusWork = new Runnable() {
                @Override
                public void run() {
            // The work runs on the main thread, posted there when called from the bridge thread,
            // because it touches the WebView, dialogs and activities.
            if (getActivity() != null && !ContextUtil.isNetworkAvailable(getActivity())) {
                showToast("三次元网络连接异常，请求主人连线~");
                return;
            }
            try {
                // Malformed JSON throws into the catch below, and empty input yields null; both
                // end in the same toast.
                GameTestEntity gameTestEntity = new Gson().fromJson(gameTest, GameTestEntity.class);
                if (gameTestEntity == null) {
                    showToast("网络数据异常，请稍后再试！");
                    return;
                }
                // The parsed game id serves both as the zipTaskMap key and as the downloader task
                // id.
                final int taskId = ContextUtil.parseInt(gameTestEntity.getGameId());
                final DbZipTask zipTask = zipTaskMap.get(taskId);
                if (!"1".equals(gameTestEntity.getAct())) {
                    int status;
                    // Status order: no cached task gives 8, an installed package gives 7,
                    // otherwise the task's stored status.
                    if (zipTask == null) {
                        status = 8;
                    } else if (MelsavioApp.installedPackages.contains(gameTestEntity.getPackageName())) {
                        status = 7;
                    } else {
                        status = zipTask.getStatus();
                    }
                    // The warning needs all of: act "2", warnings still enabled, a matching
                    // status, an activity, and a network type other than WIFI.
                    if ("2".equals(gameTestEntity.getAct()) && warningEnabled && warningStatuses.contains(String.valueOf(status))
                            && getActivity() != null && !"WIFI".equals(ContextUtil.getNetworkType(getActivity()))) {
                        if (warningDialog == null) {
                            // One dialog is created and reused; it carries the raw request JSON so
                            // that confirming can replay it.
                            warningDialog = new NetworkTypeWarningDialog(getActivity(), gameTest, new NewDialogTwoButtonCallback() {
                                @Override
                                public void onDialogConfirm(Bundle taskDatas) {
                                    if (warningDialog != null) {
                                        warningDialog.hideDialog();
                                        // Confirming turns warnings off first, so the replayed
                                        // call below passes the warning check and carries out the
                                        // action.
                                        warningEnabled = false;
                                        if (taskDatas != null) {
                                            String json = taskDatas.getString("json");
                                            if (!TextUtils.isEmpty(json)) {
                                                jsInteraction.getDownStatus(json);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onDialogCancel(Bundle taskDataBundle) {
                                    if (warningDialog != null) {
                                        warningDialog.hideDialog();
                                    }
                                }
                            });
                        } else {
                            // A reused dialog only swaps in the newer request JSON, so
                            // confirmation replays the latest request.
                            warningDialog.setJsonData(gameTest);
                        }
                        warningDialog.show();
                        return;
                    }
                    // Looked up by the same int id; it may be null, which cases 7 and the install
                    // step check for.
                    final DbGameTaskInfo taskInfo = gameTaskDbHelper.getGameTaskById(taskId);
                    switch (status) {
                        // When the APK file is missing the download is restarted and started
                        // again; when present, control falls through to the install step after the
                        // switch.
                        case 0: {
                            URI uri = downloader.getDownloadManager().getEntityHandler().getGameApkUri(taskInfo.getFileName());
                            if (uri != null && !FileUtils.exists(uri.getPath())) {
                                downloader.restartTask(taskId);
                                downloader.startTask(taskId);
                                return;
                            }
                            break;
                        }
                        case 1:
                            break;
                        // Statuses 2, 3 and 4 pause the game download.
                        case 2:
                        case 3:
                        case 4:
                            downloader.stopGameTask(taskId);
                            return;
                        case 6:
                            downloader.startTask(taskId);
                            return;
                        case 7:
                            if (taskInfo != null) {
                                ContextUtil.openApp(getActivity(), taskInfo.getApkPackage());
                            }
                            return;
                        // No cached task: saves a new record built from the page's data, adds it
                        // to the in-memory list and downloader, starts it, logs an analytics event
                        // and requests the page's downUrl in the background; a non-numeric size
                        // throws and ends in the catch toast.
                        case 8: {
                            DbGameTaskInfo dbGameTaskInfo = new DbGameTaskInfo();
                            dbGameTaskInfo.setFileName(KeyGenerator.apkFileName(gameTestEntity.getRealDownUrl()));
                            dbGameTaskInfo.setTaskId(KeyGenerator.gameTaskKey(taskId));
                            dbGameTaskInfo.setApkPackage(gameTestEntity.getPackageName());
                            dbGameTaskInfo.setGameId(gameTestEntity.getGameId());
                            dbGameTaskInfo.setGameUrl(gameTestEntity.getRealDownUrl());
                            dbGameTaskInfo.setMimeType("");
                            dbGameTaskInfo.setTotalBytes(Long.valueOf(gameTestEntity.getSize()));
                            // Each later step runs only if the one before it succeeded, so a
                            // failed save adds nothing to the list or downloader.
                            if (gameTaskDbHelper.saveGameTask(dbGameTaskInfo)) {
                                if (gameTaskInfos == null) {
                                    gameTaskInfos = new ArrayList<>();
                                }
                                gameTaskInfos.add(dbGameTaskInfo);
                                if (downloader.addGameTask(dbGameTaskInfo)) {
                                    downloader.startTask(taskId);
                                    //analyse
                                    Map<String, String> map = new HashMap<>();
                                    map.put("u17_id", taskId + "");
                                    MobclickAgent.onEvent(getContext(),
                                            "game_page_download_V3", map);
                                    if (!TextUtils.isEmpty(gameTestEntity.getDownUrl())) {
                                        SendMsgTask task = new SendMsgTask();
                                        task.execute(gameTestEntity.getDownUrl());
                                    }
                                }
                            }
                            return;
                        }
                        default:
                            return;
                    }
                    // 安装已下载的 apk, 文件不存在时提示重新下载
                    if (taskInfo != null) {
                        URI uri = downloader.getDownloadManager().getEntityHandler().getGameApkUri(taskInfo.getFileName());
                        if (uri != null) {
                            if (FileUtils.exists(uri.getPath())) {
                                File apkFile = FileUtils.getFile(uri.getPath());
                                if (apkFile != null) {
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    // From Nougat the APK is passed through the app helper's URI
                                    // built with the package name, together with a read grant;
                                    // earlier versions pass a plain file URI.
                                    if (SdkVersionUtils.hasNougat()) {
                                        Uri apkUri = com.melsavio.utils.FileUtils.getUriForFile(getActivity(), getActivity().getPackageName(), apkFile);
                                        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                    } else {
                                        install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                    }
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    try {
                                        // A device with no activity for the install intent is
                                        // ignored.
                                        startActivity(install);
                                    } catch (ActivityNotFoundException ignored) {
                                    }
                                }
                            } else {
                                NewU17DialogBase dialog = new NewU17DialogBase.DialogBuilder(getContext()).noTitle()
                                        .setMessage("没有检测到安装文件，请重新下载！").setPositiveText("重新下载").setNegativeText("取消")
                                        .setOnClickListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Only the dialog's OK button restarts the download;
                                                // cancel just closes it.
                                                if (which == R.id.id_bt_dialog_ok) {
                                                    downloader.restartTask(taskId);
                                                }
                                            }
                                        }).build();
                                dialog.show();
                            }
                        }
                    }
                } else {
                    // Act "1" sends the cached task, which may be null and then gives changeStatus
                    // with no argument.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pushTaskStatus(zipTask);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any exception from parsing, lookups or the downloader becomes this single toast.
                showToast("网络数据异常，请稍后再试！");
            }
                }
            };
            // Runs directly when already on the main thread, as when the warning dialog replays a
            // request.
            if (Looper.myLooper() == Looper.getMainLooper()) statusWork.run();
            else new Handler(Looper.getMainLooper()).post(statusWork);
        }


        @JavascriptInterface
        public String getLoginKey() {
            // Off the game host this returns an empty string and never starts login.
            if (!isGamePage()) return "";
            String loginKey = U17UserCfg.getLoginKey();
            if (TextUtils.isEmpty(loginKey)) {
                // Login starts in the background of this call, but the page still receives the
                // empty key now and must ask again after signing in.
                LoginActivity.startLogin(GameH5Fragment.this);
            }
            return loginKey;
        }

        /** Whether the page on screen comes from the game centre's own host, the only page the bridge serves. */
        private boolean isGamePage() {
            // Reads the volatile field once, so the null check and comparison see the same value;
            // gameUrl can change through openUrl, moving the host that counts as the game page.
            String pageHost = currentPageHost;
            return pageHost != null && pageHost.equalsIgnoreCase(Uri.parse(gameUrl).getHost());
        }
    }


    /**
     * Sends a single GET to the given URL and returns the response code, or -1 if anything throws.
     */
    private class SendMsgTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            HttpURLConnection httpURLConnection = null;
            int respondCode = -1;
            try {
                httpURLConnection = (HttpURLConnection) new URL(params[0]).openConnection();
                httpURLConnection.setRequestMethod("GET");
                // Only the connect step has a 5 second limit; reading the response uses the
                // default timeout.
                httpURLConnection.setConnectTimeout(5000);
                //HttpURLConnection的自动跳转默认是开启的,将下面的内容设置为false,忽略自动跳转
                httpURLConnection.setInstanceFollowRedirects(false);
                httpURLConnection.connect();
                respondCode = httpURLConnection.getResponseCode();
            } catch (Exception e) {
                ULog.error("httpURLConnection exception");
            } finally {
                if (httpURLConnection != null) {
                    // Disconnects in every case, including after a failure.
                    httpURLConnection.disconnect();
                }
            }
            return respondCode;
        }
    }


    /**
     * 是否处理站内链接, true : 使用webView加载页面<br/>
     *
     * @return 是否为站内链接
     */
    protected boolean isInternalNavigation() {
        // Fixed at false here, so handleUrlLoading always hands links to onExternalUrl; subclasses
        // can override it.
        return false;
    }

    /**
     * Replaces gameUrl, which changes both what retry reloads and which host isGamePage accepts.
     */
    protected void openUrl(final WebView view, String url) {
        gameUrl = url;
        loadPage();
    }

    /**
     * Empty here, so external links get no extra handling; WebView still loads them because
     * handleUrlLoading returns false.
     */
    protected void onExternalUrl(WebView view, String url) {

    }

}
