/*
 * Shows the web page from getActivity2Url inside a toolbar web fragment.
 */
package com.melsavio.comic.phone.fragments;

import com.melsavio.comic.phone.R;
import com.melsavio.configs.U17NetCfg;

public class SignFragment extends U17ToolBarHtmlFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sign;
    }

    @Override
    protected String getUrl() {
        return U17NetCfg.getActivity2Url(getActivity());
    }

    @Override
    protected void onFirstShow() {
        // On first showing, the web view's cache and history are cleared.
        webView.clearCache(true);
        webView.clearHistory();
    }
}
