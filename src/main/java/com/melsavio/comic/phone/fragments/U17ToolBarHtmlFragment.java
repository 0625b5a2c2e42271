/*
 * Adds a toolbar to the HTML page fragment. onCreate reads the title and share settings from the
 * arguments. initViews lets the parent set up its views first, then makes the toolbar the
 * activity's support action bar with a back arrow, the title, an optional check-in link and an
 * optional share button. The share button shows a waiting dialog and hands the share fields to
 * ShareHelper. The share result callbacks are empty here.
 */
package com.melsavio.comic.phone.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import com.melsavio.commonui.ShareHelper;
import com.melsavio.commonui.UmengShareShell;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

public   class U17ToolBarHtmlFragment extends U17HtmlFragment implements UmengShareShell.ShareListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_u17_toolbar_html;
    }
    protected   Toolbar toolbar;
      protected   TextView titleView;
        protected TextView qiandao;
    protected String title = "";

    protected int getToolbarId() {
        return R.id.include_toolbar;
    }

    protected int getTitleViewId() {
        return R.id.toolbar_title;
    }
    /**
     * A title view id of 0 skips both the title and the check-in link. The link is set up only
     * when showQiandao was set in onCreate. It is underlined, and it opens the explanation page
     * and logs an analytics event only for a user with a non-empty token.
     */
    protected void initTitle(Toolbar toolbar) {
        if (getTitleViewId() != 0) {
            titleView = (TextView) toolbar.findViewById(getTitleViewId());
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getTitle());
            if(showQiandao){
             qiandao = (TextView) toolbar.findViewById(R.id.toolbar_qiandao);
            qiandao.setVisibility(View.VISIBLE);
            qiandao.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            qiandao.setLinksClickable(false);
            qiandao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (U17UserCfg.getUser() == null || TextUtils.isEmpty(U17UserCfg.getToken()))
                        return;
                    U17HtmlActivity.startUrlWithTitle(getActivity(), U17NetCfg.apiBaseUrl + "task/explain.jspx", "任务及签到说明");
                    MobclickAgent.onEvent(getContext(), "user_center_check_in_V3");
                }
            });
            }
        }
    }
    /**
     * Both come from the arguments in onCreate and must be set before initViews reads them.
     */
    protected boolean hasShare;
    protected boolean showQiandao;

    protected String shareCover = "";

    protected String shareUrl = "";

    protected String shareContent = "";

    protected String shareTitle = "";


    /**
     * Argument keys read in onCreate; KEY_HAS_SHARE holds a string, and only the exact value true
     * turns sharing on.
     */
    public final static String KEY_TITLE = "html_toolbar_title";
    public final static String KEY_HAS_SHARE = "html_toolbar_has_share";
    public final static String KEY_SHARE_COVER = "html_toolbar_share_cover";
    public final static String KEY_SHARE_URL = "html_toolbar_share_url";
    public final static String KEY_SHARE_CONTENT = "html_toolbar_share_content";
    public final static String KEY_SHARE_TITLE = "html_toolbar_share_title";
    private static final String TAG = "U17ToolBarHtmlFragment";

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        bindWebViewParent(rootView);
    }

    /**
     * Without sharing the button is made invisible, which keeps its space in the toolbar.
     */
    protected void initShareButton(Toolbar toolbar) {
        if (getShareButtonId() != 0) {
            View shareView = toolbar.findViewById(getShareButtonId());
            if (shareView != null) {
                if (hasShare) {
                    shareView.setVisibility(View.VISIBLE);
                    shareView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            SoundPoolManager.getInstance().play(getContext());
                            refreshUser();
                        }
                    });
                } else {
                    shareView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Requires the host activity to be an AppCompatActivity, as the cast fails otherwise. Title
     * and share button are set up only when the support action bar exists.
     */
    protected void bindWebViewParent(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(getToolbarId());
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                addBackListener(actionBar,toolbar);

                toolbar.setNavigationIcon(R.mipmap.icon_new_back);
                // 初始化标题
                initTitle(toolbar);
                initShareButton(toolbar);
            }
        }
    }

    /**
     * Only turns on the up arrow; subclasses can override it with the action bar and toolbar at
     * hand.
     */
    protected void addBackListener(final ActionBar actionBar, final Toolbar toolbar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
    }
    /**
     * Shares the page: shows a waiting dialog, then passes the share fields prepared in onCreate.
     */
    protected void refreshUser() {
        ShareHelper.showWaitingDialog(getActivity());
        ShareHelper.shareCachedImage(getActivity(), getFragmentManager(), shareTitle, shareCover, shareContent, shareUrl,
                shareListener);
    }

    @Override
    public void onSuccess(String channel) {

    }

    @Override
    public void onError2(String channel) {

    }

    @Override
    public void onCancel2(String channel) {

    }

    protected int getShareButtonId() {
        return R.id.toolbar_share;
    }

    /**
     * Never returns null; a null title is replaced by an empty string and stored.
     */
    protected String getTitle() {
        if (title != null) {
            return title;
        } else {
            title = "";
            return title;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default: empty title, no share button and no
        // check-in link.
        if (getArguments() != null) {
            String s = getArguments().getString(KEY_TITLE);
            if (s != null) {
                title = s;
            }
            // The check-in link appears only for a title that exactly equals this literal.
            if (s != null && s.equals("任务")) {
                showQiandao = true;
            }

            hasShare = getArguments().getString(KEY_HAS_SHARE) != null?(getArguments().getString(KEY_HAS_SHARE).equals("true")?true:false):false;

            // Each share field falls back when missing or empty: content and cover to a single
            // space, the URL to the page's url field and then to a fixed address, and the title to
            // the page title.
            if (hasShare) {
                shareContent = getArguments().getString(KEY_SHARE_CONTENT);
                if (shareContent == null || shareContent.equals("")) {
                    shareContent = " ";
                }
                shareUrl = getArguments().getString(KEY_SHARE_URL);
                if (shareUrl == null || shareUrl.equals("")) {
                    if (url != null && !url.equals("")) {
                        shareUrl = url;
                    } else {
                        shareUrl = "http://www.comics.example";
                    }
                }
                shareTitle = getArguments().getString(KEY_SHARE_TITLE);
                if (shareTitle == null || shareTitle.equals("")) {
                    shareTitle = title;
                }
                shareCover = getArguments().getString(KEY_SHARE_COVER);
                if (shareCover == null || shareCover.equals("")) {
                    shareCover = " ";
                }
            }

        }
    }
}
