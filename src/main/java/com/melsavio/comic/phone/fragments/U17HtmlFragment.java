/*
 * Shows a web page in a WebView inside a fragment, with a loading and error overlay, full-screen
 * video support and a JavaScript bridge that lets the page open native screens. onCreate reads the
 * page address from the arguments and turns it into targetUrl. The first onResume then calls
 * loadPage, which shows the loading view and loads targetUrl. The WebViewClient writes failures
 * into loadErrorCode, and onPageFinished reads that value to choose the error view or the content
 * view. currentPageHost is written on the UI thread and read by the bridge in getLoginKey.
 * Subclasses can swap layout ids, the default url and the link-click handling.
 */
package com.melsavio.comic.phone.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.activitys.SdoLoginActivity;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import com.melsavio.comic.phone.activitys.UserMessageActivity;
import com.melsavio.comic.phone.dialog.LevelupDialog;
import com.melsavio.comic.phone.other.MainLoadingLayout;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.ShareHelper;
import com.melsavio.commonui.U17Loading.OnLayoutErrorRetryListener;
import com.melsavio.commonui.UmengShareShell;
import com.melsavio.configs.StrictModeManager;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.InvateCodeRD;
import com.melsavio.loader.entitys.MedalLevelRD;
import com.melsavio.loader.entitys.MedalLevelUpItem;
import com.melsavio.loader.services.FavouriteService;
import com.melsavio.models.UserReturnData;
import com.melsavio.phone.read.core.ComicReadActivity;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.event.RefreshTaskEvent;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class U17HtmlFragment extends BaseFragment {

    /**
     * Black holder added to the window's decor view while a custom view is showing; null at all
     * other times.
     */
    private FrameLayout fullscreenContainer;
    private U17WebChromeClient webChromeClient;
    private U17WebViewClient webViewClient;
    public final static String HTML_HAS_TOOLBAR_KEY = "html_has_toolbar";
    public final static String HTML_URL_KEY = "html_url";
    public final static int STATE_OK = 1; //加载完成
    protected String url = "";
    protected String targetUrl = "";
    protected WebView webView;
    /**
     * Holds STATE_OK while a load is going well; onReceivedError stores the WebView error code,
     * and WebViewClient error constants are negative, so onPageFinished treats any value below
     * zero as a failed load.
     */
    private int loadErrorCode = 1; //初始 为 1
    /**
     * Set together with customView in showCustomView and cleared in hideCustomView; a non-null
     * customView means the full-screen mode is active.
     */
    private WebChromeClient.CustomViewCallback customViewCallback = null;
    private View customView = null;
    private RelativeLayout webViewParent = null;
    /**
     * Cleared in the first onResume, so coming back to the fragment later resumes the WebView
     * without loading the page again.
     */
    private boolean needsInitialLoad = true; // 首次显示时才加载页面
    /**
     * Written on the UI thread by loadPage and onPageStarted, and read by getLoginKey on the
     * WebView's JavaScript bridge thread; volatile makes the latest host visible there.
     */
    private volatile String currentPageHost = null;

    /**
     * After a successful share, calls the page's global shareSuccess() function; cancel and error
     * are ignored.
     */
    protected UmengShareShell.ShareListener shareListener = new UmengShareShell.ShareListener() {
        @Override
        public void onSuccess(String platfrom) {
            webView.loadUrl("javascript:shareSuccess()");
        }

        @Override
        public void onCancel2(String platform) {

        }

        @Override
        public void onError2(String platform) {
        }
    };

    /**
     * Returns the full-screen custom view instead of the superclass's view, so the result is null
     * whenever no video view is showing.
     */
    @Override
    public View getView() {
        return this.customView;
    }

    public WebView getWebView() {
        return this.webView;
    }


    /**
     * Acts only on API level 17 when accessibility is enabled: it looks up the manager's declared
     * setState(int) by reflection and calls it with 0. Any Error or Exception from the lookup or
     * the call is swallowed, so on failure the state stays as it was.
     */
    private void fixAccessibilityStateOnApi17(Context context) {
        int apiLevel = Build.VERSION.SDK_INT;
        try {
            if (apiLevel == 17 && context != null) {
                AccessibilityManager a11yManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (a11yManager.isEnabled()) {
                    Method setState = a11yManager.getClass().getDeclaredMethod("setState", Integer.TYPE);
                    setState.setAccessible(true);
                    setState.invoke(a11yManager, 0);
                }
            }
        } catch (Error | Exception ignored) {
        }
    }

    private void bindWebViewParent(View res) {
        // The cast requires the view with getWebViewParentId to be a RelativeLayout; any other
        // type throws, and onViewCreated catches that.
        this.webViewParent = (RelativeLayout) res.findViewById(getWebViewParentId());
    }

    /**
     * Does nothing when getWebViewId returns 0, which leaves webView null. Otherwise it configures
     * the settings, cookies, both clients and the bridge, in that order.
     */
    private void initWebView(View res) {
        if (getWebViewId() != 0) {
            webView = (WebView) res.findViewById(getWebViewId());
            webView.requestFocus();
            WebSettings settings = webView.getSettings();
            settings.setDefaultTextEncodingName("utf-8");
            settings.setJavaScriptEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setUseWideViewPort(true);
            settings.setSaveFormData(true);
            settings.setSavePassword(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            // setDisplayZoomControls exists only from API 11, so older levels skip it.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                settings.setDisplayZoomControls(false);
            }
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            if (android.os.Build.VERSION.SDK_INT > 8)
                settings.setPluginState(WebSettings.PluginState.ON);
            settings.setAppCacheEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            webView.setLongClickable(true);
            webView.setScrollbarFadingEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setDrawingCacheEnabled(true);
            // Every existing cookie in the WebView store is removed on each initialisation, so the
            // page starts without an earlier cookie session.
            CookieManager cookie = CookieManager.getInstance();
            cookie.setAcceptCookie(true);
            cookie.removeAllCookie();
            // The third-party cookie switch is available only from Lollipop, so older levels skip
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookie.setAcceptThirdPartyCookies(webView, true);
            }
            // The check is strictly greater than 21, so multiple windows are enabled from API 22
            // upward, one level above Lollipop.
            if (Build.VERSION.SDK_INT > 21) {
                settings.setSupportMultipleWindows(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
            }

            webChromeClient = new U17WebChromeClient();
            webView.setWebChromeClient(webChromeClient);
            // webViewClient must be assigned before the next line, because setWebViewClient reads
            // it through the overridable getWebViewClient.
            webViewClient = new U17WebViewClient();
            webView.setWebViewClient(getWebViewClient());
            JsInteraction jsInteraction = new JsInteraction();
            // Page scripts reach every @JavascriptInterface method of JsInteraction as
            // window.jsObj.
            webView.addJavascriptInterface(jsInteraction, "jsObj");
        }
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    /**
     * Runs only when both a login key and a user are stored. It fetches the user info and, on a
     * response with a non-null user, clears stale comic details and then saves the new session key
     * and user. Load errors and exceptions while saving are ignored.
     */
    private void refreshUser() {
        if (!TextUtils.isEmpty(U17UserCfg.getLoginKey()) && null != U17UserCfg.getUser()) {
            String url = U17NetCfg.getUserInfoUrl(getContext());
            GsonVolleyLoaderForObject<UserReturnData> userLoader = GsonVolleyLoaderFactory.createObjectLoader(getContext(), url, UserReturnData.class);
            userLoader.load(new GsonVolleyLoaderForObject.GsonLoaderCallback<UserReturnData>() {

                @Override
                public void onError(int status, String message) {
                }

                @Override
                public void onSuccess(UserReturnData data) {
                    if (null != data && null != data.getUser()) {
                        try {
                            ComicPreLoadManager.getInstance().clearStaleComicDetail();
                            U17UserCfg.setSessionKey(data.getSesionkey());
                            U17UserCfg.setUser(data.getUser());
                        } catch (Exception e) {

                        }

                    }
                }
            }, U17HtmlFragment.this);
        }
    }

    protected int getLayoutId() {
        return R.layout.fragment_u17_html;
    }

    /**
     * Called from onViewCreated. The loading layout and the parent are bound before the WebView,
     * so loadingLayout is already set when the clients receive page events.
     */
    protected void initViews(View res) {
        bindLoadingLayout(res);
        bindWebViewParent(res);
        initWebView(res);
    }

    /**
     * Match-parent size (-1, -1) in both directions, used by showCustomView for the video view and
     * for its holder.
     */
    FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(-1, -1);

    /**
     * Hook that handleUrlOverride calls when a link is left to the WebView; the base version does
     * nothing.
     */
    protected void onPageLoaded(WebView target, String url) {
    }

    protected String getUrl() {
        return url;
    }//默认 传入 URl

    /**
     * The retry listener resets loadErrorCode to STATE_OK and clears the cache and history. It
     * then calls loadPage with the current targetUrl, so the error from the failed attempt cannot
     * decide the next onPageFinished.
     */
    protected void bindLoadingLayout(View res) {
        loadingLayout = (MainLoadingLayout) res.findViewById(getLoadingLayoutId());
        loadingLayout.setOnLayoutErrorRetryListener(new OnLayoutErrorRetryListener() {
            @Override
            public void onRetry() {
                loadErrorCode = STATE_OK;
                webView.clearCache(true);
                webView.clearHistory();
                loadPage();
            }
        });
    }

    /**
     * The result goes back to shouldOverrideUrlLoading. With the default false, the WebView
     * follows the link itself after onPageLoaded. With true, the link becomes targetUrl and passes
     * through loadPage's checks and loading view.
     */
    protected boolean handleUrlOverride(WebView target, String url) {
        boolean handled = isCustomUrlHandling();
        if (handled) {
            loadOverrideUrl(target, url);
        } else {
            onPageLoaded(target, url);
        }
        return handled;
    }


    protected void onFirstShow() {
    }

    /**
     * Replaces targetUrl, so a later retry or loadPage call loads this link rather than the first
     * page.
     */
    protected void loadOverrideUrl(WebView view, String url) {
        targetUrl = url;
        loadPage();
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    protected void loadPage() {
        // The invite check looks at the url from the arguments, not at targetUrl. With no user
        // logged in it returns silently: no toast, and the loading layout keeps its current state.
        if (url.indexOf("content/invite") != -1 && U17UserCfg.getUser() == null) {
            return;
        }
        if (TextUtils.isEmpty(targetUrl)) {
            Toast.makeText(getContext(), "请传入网址", Toast.LENGTH_SHORT).show();
        } else if (ContextUtil.isNetworkConnected(getContext())) {
            loadingLayout.showLoadingView();
            // The host is recorded before loadUrl, so getLoginKey compares against the page being
            // requested even before onPageStarted fires.
            currentPageHost = Uri.parse(targetUrl).getHost();
            webView.loadUrl(targetUrl);
        } else {
            Toast.makeText(getContext(), "没有网络", Toast.LENGTH_SHORT).show();
            loadingLayout.showNoNetworkView();
        }
    }//这个函数是真实加载网络页面 的函数

    /**
     * Subclasses return true to send clicked links through loadOverrideUrl instead of normal
     * WebView navigation.
     */
    protected boolean isCustomUrlHandling() {
        return false;
    }

    /**
     * Adds the common request parameters to getUrl(). The result is the first targetUrl, the page
     * reloaded after the activity results below, and the reference host in getLoginKey.
     */
    protected String getDefaultUrl() { // 默认 url
        return U17NetCfg.appendCommonParams(getActivity(), getUrl(), false);
    }

    protected int getLoadingLayoutId() {
        return R.id.html_LoadingLayout;
    }

    protected int getWebViewParentId() {
        return R.id.id_webView_parent;
    }

    protected int getWebViewId() {
        return R.id.html_WebView;
    }

    protected int getProgressBarId() {
        return R.id.html_progressbar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 0 with result 1, and request 4097 with result 291, both reload the default url;
        // the second case first clears stale comic details. Every other pair is ignored.
        if (requestCode == 0 && resultCode == 1) {
            setTargetUrl(getDefaultUrl());
            loadPage();
        }

        if(requestCode == 4097 &&
                resultCode == 291){
            ComicPreLoadManager.getInstance().clearStaleComicDetail();
            setTargetUrl(getDefaultUrl());
            loadPage();
        }
    }

    /**
     * Form-encodes the text, so "a b&c" becomes "a+b%26c". Java always supports UTF-8, so the
     * catch is not normally reached; if it is, the exception is rethrown under strict mode and
     * otherwise the input is returned unchanged.
     */
    public static String encodeUrl(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (StrictModeManager.isStrictModeEnabled()) {
                throw new RuntimeException(e);
            }
            return str;
        }
    }

    protected MainLoadingLayout loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle temp = this.getArguments();
        if (temp != null) {
            this.url = temp.getString(HTML_URL_KEY);
            if (U17UserCfg.getUser() != null) {
                int i = this.url.lastIndexOf("http");
                if (i > 0) {
                    String iurl = this.url.substring(i);
                    try {
                        this.url = URLDecoder.decode(iurl, "utf-8");
                        if (this.url.indexOf("jspx&") != -1) {
                            this.url = this.url.replace("?", "&");
                            this.url = this.url.replace("jspx&", "jspx?");
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        // targetUrl is built only after the rewrite above. The EventBus registration here is
        // matched by the unregister in onDestroy.
        targetUrl = getDefaultUrl();
        fixAccessibilityStateOnApi17(getActivity());
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the root to the container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        // The WebView is stopped, emptied and destroyed before super.onDestroy, and the field is
        // nulled so later code sees no WebView.
        if (this.webView != null) {
            this.webView.stopLoading();
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls WebView.onPause through reflection; if the method is missing or throws, the
        // exception is swallowed and the pause goes on.
        try {
            if (webView != null) {
                webView.getClass().getMethod("onPause").invoke(webView);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated runs before onResume, so webView and loadingLayout are already bound when
        // this first load runs; onFirstShow runs just before it.
        if (needsInitialLoad) {
            needsInitialLoad = false;
            onFirstShow();
            loadPage();
        }

        try {

            // Calls WebView.onResume through reflection; failures are swallowed in the same way as
            // in onPause.
            if (webView != null) {
                webView.getClass().getMethod("onResume").invoke(webView);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception while binding views, such as a failed cast, shows a toast and closes the
        // host activity instead of leaving a broken page.
        try {
            initViews(view);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("网页加载失败，请稍后再试！");
            getActivity().finish();
        }
    }

    /**
     * Tracks the page's load state for the loading layout and sends link clicks to
     * handleUrlOverride.
     */
    class U17WebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // A negative value stored by onReceivedError during this load shows the error view;
            // otherwise the content view is shown.
            if (loadErrorCode < 0) {
                loadingLayout.showErrorView();
            } else {
                loadingLayout.showContentView();
            }
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Updates the host for every navigation, including redirects and followed links. It
            // also resets the error code so a failure from an earlier load does not carry over.
            currentPageHost = url == null ? null : Uri.parse(url).getHost();
            loadErrorCode = STATE_OK;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Called before onPageFinished for the same load, which then reads the stored code.
            loadErrorCode = errorCode;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            super.onReceivedHttpError(view, request, response);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrlOverride(view, url);
        }
    }

    /**
     * Supplies an empty full-screen frame as the video loading view, and sends custom-view show
     * and hide events to the fragment's own methods.
     */
    class U17WebChromeClient extends WebChromeClient {
        @Override
        public View getVideoLoadingProgressView() {
            FrameLayout progressView = new FrameLayout(getContext());
            progressView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return progressView;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onHideCustomView() {
            // Restores the fragment's layout and orientation before the default handling runs.
            hideCustomView();
            super.onHideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            showCustomView(view, callback);
        }
    }

    /**
     * Black full-screen frame for video. onTouchEvent returns true, so touches that reach it are
     * consumed and never reach the views underneath.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            this.setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    private void showCustomView(final View view, final WebChromeClient.CustomViewCallback callback) {
        // Only one custom view can be shown at a time: a second request is dismissed at once
        // through its own callback. Otherwise the view is wrapped in a holder on the decor view,
        // the screen is forced to landscape and the status bar is hidden. The casts require the
        // host activity to be a U17HtmlActivity.
        if (customView != null) {
            callback.onCustomViewHidden();
        } else {
            ((U17HtmlActivity) getActivity()).getWindow().getDecorView();
            FrameLayout decor = (FrameLayout) ((U17HtmlActivity) getActivity()).getWindow().getDecorView();
            fullscreenContainer = new FullscreenHolder(getContext());
            fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
            decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
            customView = view;
            ((U17HtmlActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setStatusBarVisibility(false);
            customViewCallback = callback;
        }

    }

    /**
     * Does nothing when no custom view is showing. Otherwise it undoes showCustomView: portrait
     * orientation, visible status bar, removed holder and cleared fields, then notifies the stored
     * callback and makes the WebView visible.
     */
    public void hideCustomView() {
        if (customView != null) {
            ((U17HtmlActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setStatusBarVisibility(true);
            FrameLayout decor = (FrameLayout) ((U17HtmlActivity) getActivity()).getWindow().getDecorView();
            decor.removeView(fullscreenContainer);
            fullscreenContainer = null;
            customView = null;
            customViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void setStatusBarVisibility(boolean visible) {
        // setFlags uses FLAG_FULLSCREEN as the mask, so a value of 0 clears only that flag and
        // FLAG_FULLSCREEN sets it; every other window flag is left unchanged.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        ((U17HtmlActivity) getActivity()).getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Bridge methods exposed as window.jsObj. The WebView calls them on its JavaScript thread, not
     * the UI thread; shareWithHomeUrl posts its work to the UI thread itself.
     */
    public class JsInteraction {

        /**
         * Returns the login key only when the current page host matches the host of getDefaultUrl,
         * ignoring case, so "A.host" matches "a.host". If either host is null or they differ, it
         * returns an empty string.
         */
        @JavascriptInterface
        /**
         * 登陆成功标识
         */
        public String getLoginKey() {
            String pageHost = currentPageHost;
            String ownHost = Uri.parse(getDefaultUrl()).getHost();
            if (pageHost == null || ownHost == null || !pageHost.equalsIgnoreCase(ownHost)) return "";
            return U17UserCfg.getLoginKey();
        }

        @JavascriptInterface
        /**
         * H5通知原生打开外链
         */
        public void openUrlExternal(String url) {
            if (getActivity() == null || TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) return;

            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setData(Uri.parse(url));
            getActivity().startActivity(it);
        }

        /**
         * Only for a logged-in user, starts the favourite service with the argument 1048576.
         */
        @JavascriptInterface
        /**
         * h5选漫通知我可以更新了
         */
        public void refreshFavouriteComic() {
            if (null != U17UserCfg.getUser()) {
                FavouriteService.startAction(MelsavioApp.getApp(), 1048576);
            }
        }

        /**
         * refreshUser checks the login key as well, so both the user and the key must be present
         * for a fetch.
         */
        @JavascriptInterface
        /**
         * H5通知原生更新用户信息
         */
        public void refreshUserInfo() {
            if (null != U17UserCfg.getUser()) {
                refreshUser();
            }
        }

        /**
         * Closes the host only when it is an SdoLoginActivity; in any other host the call is
         * ignored.
         */
        @JavascriptInterface
        /**
         * H5通知原生已完成绑定, 可以关闭 绑定页面了
         */
        public void sdoFinish() {
            if (getActivity() instanceof SdoLoginActivity) {
                getActivity().finish();
            }
        }

        /**
         * Shows the toast, then fetches medal data and shows level-up dialogs if any were earned.
         */
        @JavascriptInterface
        public void getMandouSucess() {
            Toast.makeText(getContext(), "成功领取漫豆~", Toast.LENGTH_SHORT).show();
            popLevelupDialog(getContext());
        }

        @JavascriptInterface
        public void levelupDialog() {
            popLevelupDialog(getContext());
        }

        /**
         * Without a user, starts login instead. Otherwise it sets VipGiftFragment's static action
         * and lottery id, with the id turned into text, before showing that fragment in
         * fragment_container_html.
         */
        @JavascriptInterface
        public void select_address(int productId) {
            if (null == U17UserCfg.getUser()) {
                startLogin();
            } else {
                VipGiftFragment.action = "lottery";
                VipGiftFragment.lotteryId = productId + "";
                showFragment(getActivity(), R.id.fragment_container_html, VipGiftFragment.class.getName(), null, true);
            }
        }

        /**
         * Passes the name and password to finishBinding only when the host is an SdoLoginActivity.
         */
        @JavascriptInterface
        /**
         * H5通知原生开始绑定
         */
        public void sdoLogin(String name, String pw) {
            if (getActivity() instanceof SdoLoginActivity) {
                ((SdoLoginActivity) getActivity()).finishBinding(name, pw);
            }
        }

        /**
         * Runs the waiting dialog and the share on the UI thread; success reaches the page through
         * shareListener's shareSuccess call.
         */
        @JavascriptInterface
        /**
         * H5通知原生打开分享
         */
        public void shareWithHomeUrl(final String homeUrl, final String title, final String content, final String imgUrl) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareHelper.showWaitingDialog(getActivity());
                    ShareHelper.shareCachedImage(getActivity(), getFragmentManager(), title, imgUrl, content, homeUrl, shareListener);
                }
            });
        }

        /**
         * Both strings are split on commas. The first value becomes the intent action, and the key
         * at index 0 is ignored. Extras come from pairs at the same index from 1 up to the shorter
         * array, skipping empty entries. For example, keys "a,id,from" with values "ACT,42" give
         * action ACT and extra id=42. The intent is limited to this app's package.
         */
        @JavascriptInterface
        //android 和 js 交互的方法
        public void startAppInterface(String keys, String values) {
            String ks[] = keys.split(",");
            String vs[] = values.split(",");
            int ksl = ks.length;
            int vsl = vs.length;
            Intent it = new Intent();
            it.setAction(vs[0]);
            it.setPackage(MelsavioApp.getApp().getPackageName());
            if (ksl > 1) {
                for (int i = 1; i < ksl && i < vsl; i++) {
                    if (!TextUtils.isEmpty(ks[i]) && !TextUtils.isEmpty(vs[i])) {
                        it.putExtra(ks[i], vs[i]);
                    }
                }
            }
            startActivity(it);
        }

        /**
         * Opens the comic with the source "web" and records an analytics event keyed by comic_id.
         */
        @JavascriptInterface //进入漫画详情
        public void startComicDetail(int cid) {
            if (getActivity() != null) {
                ComicDetailActivity.startWithFrom(getContext(), cid, null, -1, "web");
                HashMap<String, String> map = new HashMap<>();
                map.put("comic_id", "" + cid);
                MobclickAgent.onEvent(getContext(), "h5_comic_detail_click_V3", map);
            }
        }

        @JavascriptInterface
        public void startLogin() {
            LoginActivity.startLogin(U17HtmlFragment.this);
        }

        @JavascriptInterface
        //打开消息界面
        public void startMessage() {
            if (U17UserCfg.getUser() == null) {
                startLogin();
            } else {
                UserMessageActivity.start(getActivity());
            }
        }

        /**
         * JavaScript sees both startPay overloads under one name. This one opens the default pay
         * screen after a login check.
         */
        @JavascriptInterface
        //打开充值界面
        public void startPay() { // H5开始充值页面
            if (U17UserCfg.getUser() == null) {
                startLogin();
            } else {
                PayActivity.launchFromFragment(U17HtmlFragment.this);
            }
        }

        @JavascriptInterface
        public void startPay(int payType) {

            if (U17UserCfg.getUser() == null) {
                startLogin();
            } else {
                // Type 2 opens the default pay screen and type 1 opens it with ui_tag 3; any other
                // type does nothing.
                if (payType == 2) {
                    PayActivity.launchFromFragment(U17HtmlFragment.this);
                } else if (payType == 1) {
                    Bundle args = new Bundle();
                    args.putInt("ui_tag", 3);
                    PayActivity.launchFromFragmentWithArgs(U17HtmlFragment.this, args);
                }
            }
        }

        /**
         * No login check; opens the reader at the given comic, chapter and page, with "web" as the
         * source.
         */
        @JavascriptInterface
        //进入阅读器，带页码
        public void startRead(int cid, int tid, int page) {
            ComicReadActivity.launchReaderFrom(getActivity(), cid, tid, page, "web");
        }

        @JavascriptInterface
        //开始邀请分享
        public void invateShare(final String homeUrl) {
            // After the invite request succeeds, shares with a fixed title and text and the page's
            // address, with spaces replaced, so "a b" becomes "a%20b". Errors are ignored, as are
            // the share results.
            String url = U17NetCfg.getInvateCode(getActivity());

            GsonVolleyLoaderForObject<InvateCodeRD> invateLoader = GsonVolleyLoaderFactory.createObjectLoader(getActivity(), url, InvateCodeRD.class);
            invateLoader.load(new GsonVolleyLoaderForObject.GsonLoaderCallback<InvateCodeRD>() {
                @Override
                public void onError(int status, String error) {
                }

                @Override
                public void onSuccess(InvateCodeRD code) {
                    ShareHelper.showWaitingDialog(getActivity());
                    ShareHelper.shareCachedImage(getActivity(), getFragmentManager(), "动漫界漫画", "", "我在动漫界等你哟！", homeUrl.replaceAll(" ", "%20"), new UmengShareShell.ShareListener() {
                        @Override
                        public void onSuccess(String s) {
                        }

                        @Override
                        public void onCancel2(String platform) {

                        }

                        @Override
                        public void onError2(String platform) {
                        }
                    });
                }
            }, this);
        }

        /**
         * 开始每日任务
         */
        @JavascriptInterface
        public void startDairyTask() {
            // Opens MainActivity without any login check.
            Intent intent = new Intent(getContext(), MainActivity.class);
            getActivity().startActivity(intent);
        }

        /**
         * 维护会员体系--充值
         */
        @JavascriptInterface
        public void rechargeVipTask() {
            Intent intent = new Intent(getContext(), PayActivity.class);
            getActivity().startActivity(intent);
        }

        /**
         * Opens PayActivity with ui_tag 0 and the given comic id; no login check.
         */
        @JavascriptInterface
        public void rechargeVipTask(int id) {
            Intent intent = new Intent(getContext(), PayActivity.class);
            Bundle args = new Bundle();
            args.putInt("ui_tag", 0);
            args.putInt("open_vip_comic_id_tag", id);
            intent.putExtras(args);
            getActivity().startActivity(intent);
        }

        /**
         * 维护会员体系--绑定手机
         */
        @JavascriptInterface
        public void bindingPhoneNumberTask() {
            // Shows BindingPhoneNumberFragment in the same container that select_address uses.
            showFragment(getActivity(), R.id.fragment_container_html, BindingPhoneNumberFragment.class.getName(), null, true);
        }

        /**
         * 维护会员体系--完善个人资料
         */
        @JavascriptInterface
        public void perfectUserInfo() {
            MineSecondActivity.start(getActivity(), UserInformationFragment.class.getName());
        }

        /**
         * 维护会员体系--按类型充值
         */
        @JavascriptInterface
        public void vipRecharge(int tag) {
            // Without a user, starts login; otherwise opens the pay screen with the given value as
            // Recharge_type.
            if (U17UserCfg.getUser() == null) {
                startLogin();
            } else {
                Bundle it = new Bundle();
                it.putInt("Recharge_type", tag);
                PayActivity.launchFromFragmentWithArgs(U17HtmlFragment.this, it);
            }
        }

        /**
         * 维护会员体系--领取奖励
         */
        @JavascriptInterface
        public void receiverewards() {
            // Sets the action to "invite" and leaves lotteryId as select_address last set it.
            if (U17UserCfg.getUser() == null) {
                startLogin();
            } else {
                VipGiftFragment.action = "invite";
                showFragment(getActivity(), R.id.fragment_container_html, VipGiftFragment.class.getName(), null, true);
            }
        }
    }

    /**
     * Static, so it works from any Context. On level-up it walks the list from last to first and
     * shows one dialog per entry; with two entries, the dialog for index 1 is shown first. Load
     * errors are ignored.
     */
    public static void popLevelupDialog(final Context ctx) {

        String url = U17NetCfg.getMedalInfo(ctx);
        GsonVolleyLoaderForObject<MedalLevelRD> loader = GsonVolleyLoaderFactory.createObjectLoader(ctx, url, MedalLevelRD.class);
        loader.load(new GsonVolleyLoaderForObject.GsonLoaderCallback<MedalLevelRD>() {
            @Override
            public void onError(int status, String error) {
            }

            @Override
            public void onSuccess(MedalLevelRD medalLevel) {
                if (medalLevel.getIsLevelUp()) {
                    for (int i = medalLevel.getMedalLevelUps().size() - 1; i >= 0; i--) {
                        MedalLevelUpItem levelup = medalLevel.getMedalLevelUps().get(i);
                        final LevelupDialog dialog = new LevelupDialog(ctx, "恭喜您，升到 " + levelup.getLevel() + " 级成为 " + levelup.getPrize() + " 啦！！！");
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.showDialog();
                    }
                }
            }
        }, ctx);
    }

    /**
     * 收到刷新任务事件时重新加载网页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTaskEvent(RefreshTaskEvent refreshShelfRecordEvent) {
        // Runs on the main thread. It reloads the WebView's current page instead of calling
        // loadPage, so the network check and the invite check are skipped, but onPageStarted and
        // onPageFinished still update the loading layout.
        webView.reload();
    }
}
