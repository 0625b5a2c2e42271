/*
 * Builds the about-us screen with version text, an update check, a rating entry and a feedback
 * entry. onCreateView inflates the layout, binds tvVersion through ButterKnife, finds the feedback
 * view, then runs initViews, bindListeners and updateRemind in that order, because each step uses
 * views set by the one before. updateRemind fetches the newest version info and shows whether the
 * installed version matches it. Clicks are sent through one onClick that throttles manual update
 * checks, opens the rating fragment through the host activity, or opens the feedback screen.
 */
package com.melsavio.comic.phone.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.comic.phone.other.UpdateVersion;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.UpdateInfo;
import com.melsavio.loader.entitys.UpdateRD;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

public class AboutUsFragment extends BaseFragment implements View.OnClickListener {
    private static final boolean DEBUG_MODE = false;

    private LinearLayout checkUpdateLayout;
    private LinearLayout markLayout;
    private TextView feedBack;

    @Bind(R.id.tvVersion)
    public TextView tvVersion;

    private MineSecondActivity mineActivity;

    private View rootView;
    /**
     * Time of the last manual update check in milliseconds; starting at 0 lets the first click
     * through.
     */
    private long lastCheckTime = 0L;
    private TextView updateRemind;

    /**
     * Set in initViews and read later by updateRemind's callbacks, so initViews has to run first.
     */
    private String versionName;

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.icon_back);
        }

        ((TextView) toolbar.findViewById(R.id.tvTitle)).setText("关于我们");
        toolbar.findViewById(R.id.btRight).setVisibility(View.GONE);
    }

    private void checkUpdate() {
        new UpdateVersion(getActivity()).checkVersion(false);
    }

    public void initViews() {
        initToolbar();
        String channelName = U17AppCfg.getChannel(getActivity());
        checkUpdateLayout = (LinearLayout) rootView
                .findViewById(R.id.id_check_update);

        markLayout = (LinearLayout) rootView.findViewById(R.id.id_mark);

        //提取版本名称
        versionName = U17AppCfg.getVersionName(getContext());

        tvVersion.setText(getString(R.string.tv_version_name) + versionName);
        updateRemind = (TextView) rootView.findViewById(R.id.update_remind);

        // Google版隐藏 版本更新 按钮
        if (channelName.equalsIgnoreCase("google")) {
            checkUpdateLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.id_check_update_div).setVisibility(View.GONE);
        }

    }

    /**
     * feedBack must already be found in onCreateView, otherwise setting its listener here fails.
     */
    public void bindListeners() {
        checkUpdateLayout.setOnClickListener(this);

        markLayout.setOnClickListener(this);

        feedBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SoundPoolManager.getInstance().play(getContext());
        switch (v.getId()) {
            case R.id.id_check_update:
                // 10秒间隔请求检查
                if ((System.currentTimeMillis() - lastCheckTime < 10000)
                        && !DEBUG_MODE) {
                    Toast.makeText(getActivity(), "操作过于频繁，请稍后再试",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // The time is recorded before the network test, so a click made while offline also
                // starts the 10 second wait.
                lastCheckTime = System.currentTimeMillis();

                if (ContextUtil.isNetworkConnected(getActivity())) {
                    // 检查版本更新
                    checkUpdate();
                } else {
                    Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.id_mark:
                //去评分
                mineActivity.showFragment(ToScore.class.getName(), true, null);
                break;
            case R.id.iv_tails_feedback1:
                //意见反馈,接入阿里百川
                FeedbackAPI.openFeedbackActivity();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof MineSecondActivity)
            mineActivity = (MineSecondActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_about_us, container, false);

        // Binding must come before initViews, which writes to tvVersion.
        ButterKnife.bind(this,rootView);

        feedBack = (TextView) rootView.findViewById(R.id.iv_tails_feedback1);

        initViews();
        bindListeners();
        updateRemind();

        return rootView;
    }

    /**
     * 检查是否有新版本
     */
    private void updateRemind() {
        // The loader's outcome decides the remind text: any error shows the current version plus a
        // toast, and a null response or missing update info leaves the text unchanged.
        Context context = getActivity();

        String url = U17NetCfg.getNewVersionUrl(context);
        GsonVolleyLoaderFactory.createObjectLoader(context, url, UpdateRD.class).loadWithFlag(new GsonVolleyLoaderForObject.GsonLoaderCallback<UpdateRD>() {
            @Override
            public void onError(int i, String s) {
                updateRemind.setVisibility(View.VISIBLE);
                updateRemind.setText("当前是 " + versionName
                        + " 版本");
                Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(UpdateRD rd) {
                if (rd != null && rd.getUpdateInfo() != null) {
                    UpdateInfo info = rd.getUpdateInfo();
                    // Version names are compared as exact strings, so any difference shows the
                    // new-version text; e.g. local "4.2.0" and server "4.2.1" shows 4.2.1 as new.
                    if (versionName.equals(info.getName())) {
                        updateRemind.setVisibility(View.VISIBLE);
                        updateRemind.setText("已是最新 "
                                + info.getName() + " 版本");
                    } else {
                        updateRemind.setVisibility(View.VISIBLE);
                        updateRemind.setText("有新版本 "
                                + info.getName() + " 版本");
                    }

                }

            }
        }, this, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets tvVersion to null, so it must not be used after the view is destroyed.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
