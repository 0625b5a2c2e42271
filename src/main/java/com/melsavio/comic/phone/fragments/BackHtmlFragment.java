package com.melsavio.comic.phone.fragments;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.melsavio.utils.SoundPoolManager;

/**
 * Toolbar web page whose back arrow first goes back in the page history and closes the screen
 * only when there is no earlier page.
 */
public class BackHtmlFragment extends U17ToolBarHtmlFragment {

    @Override
    protected void addBackListener(ActionBar actionBar, Toolbar toolbar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }
}
