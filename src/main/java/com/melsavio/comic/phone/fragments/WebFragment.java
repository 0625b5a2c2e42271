/*
 * Hosts a WebView that loads the URL passed under URL_ARG_KEY and mirrors its progress in a
 * loading layout. onCreate reads the URL, onCreateView inflates the layout and configures the
 * WebView, and onViewCreated starts the first load; onDestroyView stops and destroys the WebView.
 * The nested WebViewClient records the last error code while a page loads and, when it finishes,
 * shows either the error state or the content. A retry from the error state resets the code and
 * loads again.
 */
package com.melsavio.comic.phone.fragments;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.U17Loading.OnLayoutErrorRetryListener;
import com.melsavio.utils.ContextUtil;

public class WebFragment extends BaseFragment {

    public static final String URL_ARG_KEY = "webUrl";
    private View rootView;
    private WebView webView;
    protected NewU17LoadingLayout loadingLayout;
    String url = "";
    /**
     * Holds DEFAULT_STATE while no error is known and a negative WebView error code after one;
     * onPageFinished reads it.
     */
    private int errorCode = DEFAULT_STATE;
    public static final int DEFAULT_STATE = 1;

    /**
     * The loading layout is bound first because the clients and the retry path call into it.
     */
    private void initWebView() {
        initLoadingLayout();
        webView = (WebView) findViewById(R.id.webView);
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // setDisplayZoomControls exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        // back key navigates the web history first
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back press while history exists is consumed; any other key, or back on
                // the first page, returns false so the host handles it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Works only after onCreateView has set rootView.
     */
    public View findViewById(int resId) {
        return rootView.findViewById(resId);
    }

    protected void initLoadingLayout() {
        loadingLayout = (NewU17LoadingLayout) findViewById(R.id.html_LoadingLayout);
        loadingLayout.setOnLayoutErrorRetryListener(new OnLayoutErrorRetryListener() {
            @Override
            public void onRetry() {
                errorCode = DEFAULT_STATE;
                loadPageOrShowError();
            }
        });
    }

    protected void loadPageOrShowError() {
        // An empty or missing URL only shows a toast and leaves the loading layout as it was;
        // without a network the no-network state is shown and nothing loads.
        if (TextUtils.isEmpty(url))
            Toast.makeText(getContext(), "请传入网址", Toast.LENGTH_SHORT).show();
        else if (ContextUtil.isNetworkConnected(getContext())) {
            loadingLayout.showLoading();
            webView.loadUrl(url);
        } else {
            Toast.makeText(getContext(), "没有网络", Toast.LENGTH_SHORT).show();
            loadingLayout.showNoNetwork();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set; a missing key yields null, which loadPageOrShowError treats as
        // empty.
        url = getArguments().getString(URL_ARG_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web, container, false);
        initWebView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadPageOrShowError();
    }

    @Override
    public void onDestroyView() {
        // Stopping and destroying before super releases the WebView along with the view; it must
        // not be used after this.
        webView.stopLoading();
        webView.destroy();
        super.onDestroyView();
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            // Resetting here keeps an error from an earlier page from marking a later successful
            // one.
            errorCode = DEFAULT_STATE;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // WebView error codes are negative
            if (errorCode < 0) {
                loadingLayout.showError();
            } else
                loadingLayout.showContent();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Stores the code in the outer field, which the parameter of the same name shadows.
            WebFragment.this.errorCode = errorCode;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading every link in the same WebView and returning true keeps navigation inside
            // this fragment, and onPageStarted then resets errorCode for the new page.
            view.loadUrl(url);
            return true;
        }
    }

    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    }

}
