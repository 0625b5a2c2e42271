/*
 * Shows the purchase details of one subscribed comic, which arrives as a parcelable argument:
 * header totals, a server-loaded list of chapter records, and a button that turns automatic buying
 * on or off. onCreate reads the argument, and onCreateView builds the views, wires the retry
 * handler and starts the chapter load; the retry handler reruns that same load. A successful
 * toggle flips the local flag and writes the new value into the shared item. It then resets the
 * reader preload state if that comic is loaded, and passes the item to the host activity when the
 * host implements SubscribeFragment.SubscribeItemUpdate.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.comic.phone.adapters.SubscribeDetailAdapter;
import com.melsavio.comic.phone.dialog.LoadingDialog;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.U17Loading.OnLayoutErrorRetryListener;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForList;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.SubscribeDetailItem;
import com.melsavio.loader.entitys.SubscribeItem;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleySingleton;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SubscribeDetailFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Same key string that SubscribeFragment uses when it puts the item into the arguments bundle.
     */
    private static final String ARG_SUBSCRIBE_ITEM_TAG = "subscribe_item_tag";
    /**
     * Stays null when the host activity is not a MineSecondActivity.
     */
    private MineSecondActivity activity;
    private View rootView;
    private TextView chapterTotalText;
    private TextView buyChapterNumText;
    private TextView costNumText;
    private RecyclerView recyclerView;
    private SubscribeDetailAdapter adapter;
    private String requestTag = "";
    /**
     * Must be present before onCreateView, because initViews and setupToolbar read its fields
     * without a null check.
     */
    private SubscribeItem subscribeItem;
    private NewU17LoadingLayout loadingLayout;
    /**
     * Local copy of whether auto-buy is on; updateAutoBuyButton chooses the label and background
     * from it.
     */
    private boolean autoBuy;

    public SubscribeDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof MineSecondActivity) {
            activity = (MineSecondActivity) getActivity();
        }
        if (getArguments() != null) {
            subscribeItem = getArguments().getParcelable(ARG_SUBSCRIBE_ITEM_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_subscribe_detail, container, false);
        // Order matters: initViews assigns loadingLayout and adapter, and both setupLoadingRetry
        // and loadChapters use them.
        initViews();
        setupLoadingRetry();
        loadChapters();
        return rootView;
    }

    public void initViews() {
        setupToolbar();

        loadingLayout = (NewU17LoadingLayout) rootView.findViewById(R.id.id_subscribe_loading_layout);
        adapter = new SubscribeDetailAdapter(getContext());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.id_subscribe_detail_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        chapterTotalText = (TextView) rootView.findViewById(R.id.id_subscribe_detail_chapter_total);
        buyChapterNumText = (TextView) rootView.findViewById(R.id.id_subscribe_detail_buy_chapter_num);
        costNumText = (TextView) rootView.findViewById(R.id.id_subscribe_detail_cost_num);
        // Header strings are built from the item's numbers, e.g. comicChapters 30 gives "共30章".
        chapterTotalText.setText("共" + subscribeItem.comicChapters + "章");
        buyChapterNumText.setText("已购买" + subscribeItem.buyChapterNum + "章");
       costNumText.setText("共消费" + subscribeItem.costNum + "漫豆");
        // Only the value 1 counts as on; 0 or any other value shows the button in the off state.
        autoBuy = subscribeItem.isAutoBuy == 1;
        autoBuyButton = (TextView) rootView.findViewById(R.id.subscribe_button);
        autoBuyButton.setOnClickListener(this);
        updateAutoBuyButton();

    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The back icon is set only when an action bar exists.
            toolbar.setNavigationIcon(R.mipmap.icon_back);
        }
        TextView toolSubTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        toolSubTitle.setText(subscribeItem.comicName);
        toolbar.findViewById(R.id.btRight).setVisibility(View.GONE);
    }


    public void setupLoadingRetry() {
        loadingLayout.setOnLayoutErrorRetryListener(new OnLayoutErrorRetryListener() {
            @Override
            public void onRetry() {
                // The error view is replaced by the loading view before the request is sent again.
                loadingLayout.showLoading();
                loadChapters();
            }
        });
    }

    private TextView autoBuyButton;

    public void loadChapters() {
        loadingLayout.showLoading();
        // The detail URL is keyed by the item's comicId.
        String url = U17NetCfg.getSubscribeDetailsUrl(getContext(), subscribeItem.comicId);
        GsonVolleyLoaderFactory.createListLoader(getActivity(), url, SubscribeDetailItem.class).load(new GsonVolleyLoaderForList.GsonListLoaderCallback<SubscribeDetailItem>() {
            @Override
            public void onError(int code, String message) {
               // A response that arrives after the fragment is detached is dropped, so nothing
               // touches the layout.
               if (isDetached())
                    return;
                loadingLayout.showError(code);
            }

            @Override
            public void onSuccess(List<SubscribeDetailItem> data) {
               if (isDetached())
                    return;
                loadingLayout.showContent();
               // The loaded chapter list is handed to the adapter as a whole, replacing its data.
               adapter.setData(data);
            }
        }, requestTag);
    }


    @Override
    public void onClick(View view) {
        SoundPoolManager.getInstance().play(getContext());
        switch (view.getId()) {
            case R.id.subscribe_button:
                // Resyncs autoBuy from the item before the request, so the negation in onSuccess
                // always lands on the state the server was asked for. The analytics event uses
                // this state from before the toggle: on logs "auto_subscribe_close".
                autoBuy = subscribeItem.isAutoBuy == 1;
                // A flag of 1 sends AUTO_BUY_OFF (1); any other flag sends AUTO_BUY_ON (2).
                toggleAutoBuy(subscribeItem.comicId, subscribeItem.isAutoBuy == 1 ? AUTO_BUY_OFF : AUTO_BUY_ON);
                MobclickAgent.onEvent(getActivity(), autoBuy ? "auto_subscribe_close" : "auto_subscribe_open");
                break;
        }
    }

    // 提交给订阅修改接口的操作类型
    private static final int AUTO_BUY_ON = 2;
    /**
     * Operation codes for the edit request. Note that OFF is 1 here, while an isAutoBuy of 1 on
     * the item means on.
     */
    private static final int AUTO_BUY_OFF = 1;

    private void toggleAutoBuy(final String comicId, final int autoBuyType) {
        String msgLoading =  autoBuyType == AUTO_BUY_OFF ? "正在关闭订阅漫画" : "正在开启订阅漫画";
        String msgSuccess =  autoBuyType == AUTO_BUY_OFF ? "关闭订阅漫画成功" : "开启订阅漫画成功";
        String msgError =  autoBuyType == AUTO_BUY_OFF ? "关闭订阅漫画失败" : "开启订阅漫画失败";
        final LoadingDialog dialog = new LoadingDialog(getContext(), msgLoading, msgSuccess, msgError);
        dialog.show();

        GsonVolleyLoaderFactory.createObjectLoader(getContext(), U17NetCfg
                .getSubscribeEditUrl(getContext(), comicId, autoBuyType), Object.class)
                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback() {
                    @Override
                    public void onError(int code, String message) {
                        // On failure only the dialog changes, so autoBuy, the item and the button
                        // keep their old state.
                        dialog.setStatus(2);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        dialog.dismiss();
                        // This negation is correct only because onClick resynced autoBuy just
                        // before starting the request.
                        autoBuy = !autoBuy;
                        // updateAutoBuyButton calls getResources, so the button is refreshed only
                        // while the fragment is attached.
                        if (isAdded()) {
                            updateAutoBuyButton();
                        }
                        // The item flag comes from the requested operation, giving 0 after OFF and
                        // 1 after ON.
                        subscribeItem.isAutoBuy = autoBuyType == AUTO_BUY_OFF ? 0 : 1;
                        // 检测当前显示的漫画ID，重置预读对象
                        ComicDetail comicDetail = ComicPreLoadManager.getInstance().getComicDetail();
                        // The preload manager stores the comic id as an int, so the string id is
                        // parsed before the two are compared.
                        if (comicDetail != null && comicDetail.getComicId() == ContextUtil.parseIntSafe(comicId)) {
                            ComicPreLoadManager.getInstance().reset();
                        }
                        // Reports the new flag for this comic to the preload manager, using the
                        // app's handler.
                        ComicPreLoadManager.getInstance().checkAutoBuyLocalChanged(MelsavioApp.getApp().getHandler(), ContextUtil.parseIntSafe(comicId), subscribeItem.isAutoBuy);
                        FragmentActivity activity = getActivity();
                        // The host is told about the change only if it implements the callback
                        // interface; otherwise the list screen is not notified here.
                        if (activity instanceof SubscribeFragment.SubscribeItemUpdate) {
                            ((SubscribeFragment.SubscribeItemUpdate) activity).onSubscribeItemChanged(subscribeItem);
                        }
                    }
                }, this);
    }

    /**
     * When auto-buy is on, the button offers to turn it off and uses the unchecked style; when it
     * is off, it offers to turn it on and uses the checked style.
     */
    private void updateAutoBuyButton() {
        if (autoBuy) {
            autoBuyButton.setText("关闭自动订阅");
            autoBuyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_base_unchecked));
        } else {
            autoBuyButton.setText("打开自动订阅");
            autoBuyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_base_checked));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the chapter-list request queued under requestTag. The toggle request is queued
        // with the fragment itself as its tag instead.
        VolleySingleton.getInstance(getContext()).getRequestQueue().cancelAll(requestTag);
    }
}
