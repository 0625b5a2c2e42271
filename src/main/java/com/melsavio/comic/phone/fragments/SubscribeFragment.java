/*
 * Lists the user's subscribed comics with paging, relying on U17ToolBarRecyclerFragment and
 * supplying its layout, view ids, URL, data class and adapter through overrides. A row's auto-buy
 * control calls onAutoBuyClick, which debounces taps, checks the network and sends the edit
 * request. On success it moves the row: a newly enabled comic goes to the top, and a disabled one
 * goes before the first entry that is not enabled. Tapping a row opens SubscribeDetailFragment
 * through MineSecondActivity. A SubscribeEvent posted on EventBus reloads the list while the view
 * exists.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicListActivity;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.comic.phone.adapters.SubscribeAdapter;
import com.melsavio.comic.phone.dialog.NoNetworkDialog;
import com.melsavio.commonui.dialog.U17DetailHintDialog;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.SubscribeItem;
import com.melsavio.loader.entitys.SubscribeReturnData;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleySingleton;
import com.melsavio.utils.event.SubscribeEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscribeFragment extends U17ToolBarRecyclerFragment<SubscribeItem, SubscribeReturnData,
        SubscribeAdapter.SubscribeViewHolder, SubscribeAdapter> implements SubscribeAdapter.OnHandSubscribeListener{
    /**
     * Key under which onItemClick puts the item for SubscribeDetailFragment to read.
     */
    public static final String ARG_SUBSCRIBE_ITEM_TAG = "subscribe_item_tag";

    // 提交给订阅修改接口的操作类型
    private static final int AUTO_BUY_ON = 2;
    /**
     * Server operation codes: 1 turns auto-buy off and 2 turns it on, while the item itself stores
     * 1 or 0.
     */
    private static final int AUTO_BUY_OFF = 1;

     private MineSecondActivity activity;
    /**
     * Time of the last auto-buy click that was accepted; only those clicks update it.
     */
    private long lastClickTime;
    /**
     * Unique per instance because it joins the class name and hashCode; the toggle requests are
     * queued under it.
     */
    private String requestTag = this.getClass().getSimpleName() + hashCode();
    /**
     * Kept between clicks so that a dialog which is still showing is reused instead of stacked.
     */
    private U17DetailHintDialog hintDialog;
    public SubscribeFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscribe;
    }

    @Override
    protected void addHeader(int type, Object object) {

    }

    @Override
    protected void addFooter(int type, Object object) {

    }

    @Override
    protected void initLoadingLayout(View rootView) {
        super.initLoadingLayout(rootView);
        // Builds the empty-state view in code (icon, message, button stacked vertically) and hands
        // it to the loading layout.
        RelativeLayout mEmptyLayout = new RelativeLayout(getContext());
        mEmptyLayout.setBackgroundResource(R.color.white);
        mEmptyLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView mEmptyIcon = new ImageView(getContext());
        mEmptyIcon.setId(R.id.empty_icon);
        mEmptyIcon.setImageResource(R.mipmap.icon_loading_empty);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and converted to pixels for the layout params.
        imgParams.topMargin = ContextUtil.dip2px(getContext(), 147f);
        imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mEmptyIcon.setLayoutParams(imgParams);

        TextView mEmptyContent = new TextView(getContext());
        mEmptyContent.setText("矮油，啥也没订阅呢~");
        mEmptyContent.setId(R.id.empty_content);
        mEmptyContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R
                .dimen.common_text_12sp));
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        textParams.addRule(RelativeLayout.BELOW, R.id.empty_icon);
        textParams.topMargin = ContextUtil.dip2px(getContext(), 23f);
        mEmptyContent.setLayoutParams(textParams);


        TextView mEmptyButton = new TextView(getContext());
        mEmptyButton.setText("快去订阅频道订阅动漫吧~");
        mEmptyButton.setBackgroundResource(R.drawable.black_stroke_round_corner_bg);
        mEmptyButton.setGravity(Gravity.CENTER);
        mEmptyButton.setTextColor(getResources().getColor(R.color.black));
        mEmptyButton.setPadding(ContextUtil.dip2px(getContext(), 30f), 0, ContextUtil.dip2px(getContext(), 30f), 0);
        mEmptyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R
                .dimen.common_text_13sp));
        RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        btParams.addRule(RelativeLayout.BELOW, R.id.empty_content);
        btParams.topMargin = ContextUtil.dip2px(getContext(), 120f);
        mEmptyButton.setLayoutParams(btParams);

        mEmptyLayout.addView(mEmptyIcon);
        mEmptyLayout.addView(mEmptyContent);
        mEmptyLayout.addView(mEmptyButton);

        loadingLayout.setEmptyLayout(mEmptyLayout);
        mEmptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPoolManager.getInstance().play(getContext());
                // The button opens ComicListActivity with fixed arguments.
                ComicListActivity.start(getActivity(), 2, 8, "topic", 12, "订阅漫画");
            }
        });
    }

    @Override
    protected int getRefreshLayoutId() {
        return R.id.id_subscribe_ptr;
    }


    @Override
    protected void initToolbar(View rootView){
        super.initToolbar(rootView);
        toolbar.findViewById(R.id.btRight).setVisibility(View.GONE);
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.id_subscribe_list;
    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.id_subscribe_loading;
    }

    @Override
    protected String getRequestUrl() {
        return U17NetCfg.getSubscribeListUrl();
    }

    @Override
    protected Class<SubscribeReturnData> getDataClass() {
        return SubscribeReturnData.class;
    }

    @Override
    protected void initAdapter() {
        // Only adds the row divider; the adapter itself comes from createAdapter.
        recyclerView.addItemDecoration(ItemDecorations.with(getContext())
                .type(1, R.drawable.shape_div1).create());
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected SubscribeAdapter createAdapter() {
        return createSubscribeAdapter();
    }

    protected SubscribeAdapter createSubscribeAdapter() {
        SubscribeAdapter subscribeAdapter = new SubscribeAdapter(getActivity());
        // Registering this fragment sends the adapter's auto-buy clicks to onAutoBuyClick.
        subscribeAdapter.setOnHandSubscribeListener(this);
        return subscribeAdapter;
    }

    /**
     * 返回第一个未开启自动订阅的漫画索引
     * @return 该索引；列表为空时返回0，全部已开启时返回列表长度
     */
    private int findFirstNotAutoBuyIndex() {
        List<SubscribeItem> datas = getAdapter().getDataList();
        int size = datas.size();
        if (DataTypeUtils.isEmpty(datas)) {
            return 0;
        }
        // -1 marks that no row is off. For example, flags [1,1,0,1] give 2, and [1,1] give the
        // size, 2.
        int firstIndex = -1;
        for (int i = 0; i < size; i++) {
            SubscribeItem item = datas.get(i);
            if (item.isAutoBuy == 0) {
                firstIndex = i;
                break;
            }
        }
        return firstIndex < 0 ? size : firstIndex;
    }

    @Override
    protected void onItemClick(View view, int position) {
        // A row opens its comic's purchase details.
        if (activity != null && getAdapter().getItem(position) != null) {
            Bundle args = new Bundle();
            // This is the parcelable that SubscribeDetailFragment.onCreate reads back under the
            // same key.
            args.putParcelable(ARG_SUBSCRIBE_ITEM_TAG, getAdapter().getItem(position));
            // When the host is not a MineSecondActivity, activity is null and the tap does
            // nothing.
            activity.showFragment(SubscribeDetailFragment.class.getName(), true, args);
        }
    }


    @Override
    protected String getTitleText(){
        return "已自动订阅的漫画";
    }

    @Override
    protected int getToolbarId() {
        return R.id.tool_bar;
    }

    @Override
    protected int getSubTitleId() {
        return R.id.tvTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof MineSecondActivity) {
            activity = (MineSecondActivity) getActivity();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registration is paired with unregister in onDestroyView, so events are received only
        // while the view exists.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onDestroy() {
        // Cancels any toggle requests still queued under requestTag.
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll(requestTag);
        super.onDestroy();
    }
 @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSubscribe(SubscribeEvent event) {
        // Requests the list again through the base class using its loadMoreTag.
        requestData(loadMoreTag);
    }

    @Override
    public void onAutoBuyClick(int pos, SubscribeAdapter.SubscribeViewHolder holder) {
        // Ignores taps within 300 ms of the last accepted one. For example, after a tap at 1000
        // ms, one at 1250 ms is dropped and one at 1301 ms is accepted.
        if (System.currentTimeMillis() - lastClickTime <= 300L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        final SubscribeItem subscribeItem = getAdapter().getItem(pos);
        if (subscribeItem ==null) {
            return;
        }
        FragmentActivity context = getActivity();
        // Without a network connection, a dialog is shown and no request is sent.
        if (!ContextUtil.isNetworkAvailable(context)) {
            new NoNetworkDialog(context).show();
            return;
        }

        // The operation is chosen from the current flag: 1 sends OFF, anything else sends ON.
        final int type = subscribeItem.isAutoBuy == 1 ? AUTO_BUY_OFF : AUTO_BUY_ON;
        String comicId = subscribeItem.comicId;

        String mLoadingStr = "";
        String mSuccessStr = "";
        String mErrorStr = "";
        mLoadingStr = type == AUTO_BUY_OFF ? "正在关闭订阅漫画" : "正在开启订阅漫画";
        mSuccessStr = type == AUTO_BUY_OFF ? "关闭订阅漫画成功" : "开启订阅漫画成功";
        mErrorStr = type == AUTO_BUY_OFF ? "关闭订阅漫画失败" : "开启订阅漫画失败";
        // A dialog that is still showing is reused, so rapid toggles share one dialog.
        if (hintDialog == null || !hintDialog.isShowing()) {
            hintDialog = new U17DetailHintDialog(getActivity());
            hintDialog.show();
        }

        hintDialog.showLoading(mLoadingStr);

        final String finalMErrorStr = mErrorStr;
        final String finalMSuccessStr = mSuccessStr;
        GsonVolleyLoaderFactory.createObjectLoader(getActivity(), U17NetCfg.getSubscribeEditUrl(getActivity(), comicId, type), Object.class)
                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback() {
                    @Override
                    public void onError(int code, String message) {
                        // Skips all UI work when the activity is gone or finishing.
                        if (getActivity() ==null || getActivity().isFinishing()) {
                            return;
                        }

                        if (hintDialog != null && hintDialog.isShowing()) {
                            hintDialog.showError(finalMErrorStr);
                            // The error text is set and the dialog is dismissed at once, so the
                            // toast is what carries the failure message.
                            hintDialog.dismiss();
                        }
                        showToast(finalMErrorStr);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        if (getActivity() ==null || getActivity().isFinishing()) {
                            return;
                        }

                        // A null body returns before the item is updated, so the list and flag
                        // change only when the server sends a body.
                        if (data != null) {
                            if (hintDialog != null && hintDialog.isShowing()) {
                                hintDialog.showSuccess(finalMSuccessStr);
                            }
                        } else {
                            return;
                        }
                        subscribeItem.isAutoBuy = type == AUTO_BUY_OFF ? 0 : 1;

                        // An enabled item moves to index 0. A disabled item is removed first and
                        // then inserted at the first position that is not enabled: for [A1,B1,C0],
                        // disabling A gives [B1,A0,C0].
                        if (subscribeItem.isAutoBuy  == 1) {
                            getAdapter().getDataList().remove(subscribeItem);
                            getAdapter().getDataList().add(0,subscribeItem);
                            getAdapter().notifyDataChanged();
                        } else {
                            getAdapter().getDataList().remove(subscribeItem);
                            getAdapter().getDataList().add(findFirstNotAutoBuyIndex(), subscribeItem);
                            getAdapter().notifyDataChanged();
                        }
                        // 检测当前显示的漫画ID，重置预读对象
                        ComicDetail comicDetail = ComicPreLoadManager.getInstance().getComicDetail();
                        if (comicDetail != null && comicDetail.getComicId() == ContextUtil.parseIntSafe(comicId)) {
                            ComicPreLoadManager.getInstance().reset();
                        }
                        ComicPreLoadManager.getInstance().checkAutoBuyLocalChanged(MelsavioApp.getApp().getHandler(), ContextUtil.parseIntSafe(comicId), subscribeItem.isAutoBuy);
                    }
                }, requestTag);
        // The event name follows the detail fragment's mapping: a flag of 1 logs close, and
        // anything else logs open.
        MobclickAgent.onEvent(getActivity(), subscribeItem.isAutoBuy == 1 ? "auto_subscribe_close" : "auto_subscribe_open");
    }

    /**
     * Copies isAutoBuy into every row whose comicId matches. It does not reorder the rows or
     * notify the adapter.
     */
    public void updateSubscribeItem(SubscribeItem subscribeItem) {
        Iterator<SubscribeItem> iterator =  getAdapter().getDataList().iterator();
        while (iterator.hasNext()) {
            SubscribeItem temp = iterator.next();
            if (temp.comicId.equals(subscribeItem.comicId)) {
                temp.isAutoBuy = subscribeItem.isAutoBuy;
            }
        }
    }


    /**
     * Implemented by a host activity; SubscribeDetailFragment calls it with the changed item after
     * a successful toggle.
     */
    public interface SubscribeItemUpdate {
        void onSubscribeItemChanged(SubscribeItem subscribeItem);
    }

}
