/*
 * Shows the user's vouchers as a paged, pull-to-refresh list. The generic U17RecyclerFragment
 * superclass does the loading and rendering from the URL, data class, layout and view ids returned
 * here, while this class adds the toolbar, item-click routing and dialog handling. EventBus
 * registration spans onCreateView to onDestroyView, and pay, subscribe and refresh events call
 * refreshLayout.autoRefresh only while the fragment is visible to the user. onCallback handles
 * results from the voucher activation dialog and the single-button success dialog, which share the
 * dsbNormal and flag fields across calls.
 */
package com.melsavio.comic.phone.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.ComicListActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import com.melsavio.comic.phone.adapters.CouponAdapter;
import com.melsavio.comic.phone.other.MainLoadingLayout;
import com.melsavio.comic.phone.viewholders.CouponViewHolder;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.callback.CustomCallback;
import com.melsavio.commonui.dialog.DialogExchangeVoucherActivate;
import com.melsavio.commonui.dialog.DialogSingleButtonNormal;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.commonui.recyclerView.VerticalItemDecoration;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.entitys.CouponItem;
import com.melsavio.loader.entitys.CouponReturnData;
import com.melsavio.loader.entitys.VoucherExchangeEntity;
import com.melsavio.models.UserEntity;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.event.NeedRefreshDataEvent;
import com.melsavio.utils.event.PayEvent;
import com.melsavio.utils.event.RefreshUserData;
import com.melsavio.utils.event.SubscribeEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponFragment  extends U17RecyclerFragment<CouponItem,CouponReturnData,CouponViewHolder,CouponAdapter> implements CustomCallback {
    /**
     * Activation dialog whose result arrives in onCallback, which dismisses it before showing the
     * success dialog.
     */
    private DialogExchangeVoucherActivate devActivate;
    /**
     * Argument key read in onCreate to set the inherited page field.
     */
    public static final String index = "tag_index";
    /**
     * Success dialog, created on the first activation result and reused afterwards through
     * updateContent.
     */
    private DialogSingleButtonNormal dsbNormal;
    /**
     * Copied from the activated entity's is_jump; it picks the success button label and decides
     * whether NeedRefreshDataEvent is posted.
     */
    protected boolean flag = false;
    private ArrayList<CustomTabEntity> customTabEntityArrayList;

    /**
     * Parent for the red dot added by setRedCircle; it is only set in initView, so setRedCircle
     * must run after onViewCreated.
     */
    private RelativeLayout relativeLayout;
    /**
     * Red dot view, null until the first setRedCircle call; later calls only make it visible
     * again.
     */
    private View view;

    private void initView(View view) {
        relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_user_message_parent);
        initData(view);
    }

    /**
     * Casts the host to AppCompatActivity, so the fragment must live in one; the toolbar gets a
     * back arrow, a fixed title and a right-hand text that opens the rules page at apiBaseUrl plus
     * coupon/explain.jspx.
     */
    private void initData(View rootView) {
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.include_toolbar);
        if (toolbar != null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationIcon(R.mipmap.icon_back);

                TextView toolBarText = (TextView) toolbar.findViewById(R.id.toolbar_title);
                toolBarText.setText("优惠券");

                TextView rightTooBarText = (TextView) toolbar.findViewById(R.id.toolbar_subTitle);
                rightTooBarText.setText("兑换说明");
                rightTooBarText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        U17HtmlActivity.startUrlWithTitle(getActivity(), U17NetCfg.apiBaseUrl
                                + "coupon/explain.jspx","优惠券使用规则");
                    }
                });
            }
        }
    }

    protected CouponAdapter createCouponAdapter(){
        return new CouponAdapter(getActivity());
    }



    /**
     * Places a dot left of the tab label centred in the right half of the screen; e.g. width
     * 1080px, 30px dot, 15px gap, label 117px: space=(540-117)/2=211.5,
     * leftMargin=(int)(211.5-30-15)+540=706, and a 120px tab gives topMargin=(120-30)/2=45.
     */
    public void setRedCircle() {
        if (view == null) {
            int circleSize = ContextUtil.dpToPx(getActivity(), 10);

            view = new View(getActivity());
            view.setBackgroundResource(R.drawable.circle_red);

            RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(circleSize, circleSize);

            int marginTop = (getResources().getDimensionPixelSize(R.dimen.tabLayout_height) - circleSize) / 2;

            Paint paint = new Paint();
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_text_13sp));
            float xs = paint.measureText("优惠券");
            float space = (ContextUtil.getScreenWidth(getActivity()) / 2 - xs) / 2.0F;
            int leftMargin = (int) (space - circleSize - ContextUtil.dpToPx(getActivity(), 5)) + ContextUtil.getScreenWidth(getActivity()) / 2;

            circleParams.topMargin = marginTop;
            circleParams.leftMargin = leftMargin;
            circleParams.addRule(RelativeLayout.BELOW, R.id.toolbar_div);
            view.setLayoutParams(circleParams);
            relativeLayout.addView(view);

        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_user_message;
    }

    @Override
    protected void addHeader(int viewType, Object data) {

    }

    @Override
    protected void onItemClick(View v, int position) {
        // getItem may return null, and a finishing activity must not start new screens.
        CouponItem couponItem = getAdapter().getItem(position);
        if (couponItem!=null && !getActivity().isFinishing()){
            int action_type = couponItem.getAction_type();
            // Only positive action types act, and only when a user is signed in; types outside 1
            // to 4 do nothing.
            if(action_type>0 &&U17UserCfg.getUser()!=null){
                switch (action_type){
                    case 1:
                        ComicDetailActivity.startWithFrom(getActivity(),couponItem.getComic_id(),"", -1, "coupon");
                        break;
                    case 2:
                    {
                        Bundle args = new Bundle();
                        args.putInt("ui_tag", 0);
                        args.putString("from", "coupon");
                        // Type 2 hands the fragment itself to PayActivity, while type 3 passes the
                        // activity; both tag the launch with from=coupon and differ in ui_tag.
                        PayActivity.launchFromFragmentWithArgs(this, args);
                    }
                        break;
                    case 3:
                    {
                        Bundle args = new Bundle();
                        args.putInt("ui_tag", 3);
                        args.putString("from", "coupon");
                        PayActivity.launchWithArgs(getActivity(), args);
                    }
                        break;
                    case 4:
                        ComicListActivity.startWithFrom(getActivity(),2, 8,"topic", 12,"订阅漫画", "coupon");
                        break;
                }

            }
        }
    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.comicListLoadingLayout;
    }

    @Override
    protected void addFooter(int viewType, Object data) {

    }
    @Override
    protected int getRefreshLayoutId() {
        return R.id.comicListPtr;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.comicListRecyclerView;
    }

    @Override
    protected String getRequestUrl(){
        return U17NetCfg.getMyVoucherUrl(getActivity());
    }

    @Override
    protected Class<CouponReturnData> getDataClass() {
        return CouponReturnData.class;
    }

    @Override
    protected void initAdapter() {
        // Adds a divider drawable for items of view type 1 on top of the superclass's adapter
        // setup.
        VerticalItemDecoration mVerticalItemDecoration =
                ItemDecorations.verticalBuilder(getActivity())
                        .setTypeDrawable(1, R.drawable.shape_user_message_recycler_verticaldecoration).build();
        getRecyclerView().addItemDecoration(mVerticalItemDecoration);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected CouponAdapter createAdapter() {
        return createCouponAdapter();
    }

    @Override
    protected void onDataRendered() {
        // Saves the current newest-coupon timestamp so the comparison in onViewCreated sees
        // nothing newer until the global value grows.
        SPHelper.put("sp_user_ner_coupon_create_time", U17AppCfg.newCouponTimeStamp);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void needFreshData(NeedRefreshDataEvent needRefreshDataEvent){
        // The visibility check keeps a hidden page from reloading on every broadcast.
        if(getUserVisibleHint()){
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two checks are independent; the second closes the host activity whenever request 0
        // returns a result other than 1, and super still runs last.
        if (requestCode == 4097
                && resultCode == 291) {
            ComicPreLoadManager.getInstance().reset();
        }
        if (requestCode == 0 && resultCode != 1) {
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isFirstPageRequest() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no signed-in user the login screen is started from this fragment, leaving num1
        // unset.
        UserEntity userEntity = U17UserCfg.getUser();
        if(userEntity!=null){
            num1 = userEntity.getUserId();
        }else{
            LoginActivity.startLogin(this);
        }
        Bundle mBundle = getArguments();
        if(mBundle != null){
            page = mBundle.getInt(index);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so each created view registers exactly
        // once.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView(view);
        if (U17AppCfg.newCouponTimeStamp > SPHelper.get("sp_user_ner_coupon_create_time", 0L)) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(PayEvent payEvent) {
        if (getUserVisibleHint()) {
            refreshLayout.autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribeSuccess(SubscribeEvent subscribeEvent){
        if (getUserVisibleHint()){
            refreshLayout.autoRefresh();
        }
    }
    private int num1;

    @Override
    public void onCallback(Bundle data) {
        if (data != null) {
            EventBus.getDefault().post(new RefreshUserData());
            String key = data.getString("key");

            if ("dialog_exchange_voucher_activate".equals(key)) {
                // A missing entity leaves both dialogs as they are.
                VoucherExchangeEntity entity = data.getParcelable("entity");
                if (entity != null) {
                    flag = entity.is_jump();
                    devActivate.dismissDialog();
                    //弹出成功窗口
                    String msg = "好哒";
                    if (flag) {
                        msg = "去看看";
                    }

                    // The fragment is set as callback, so the dialog's button press comes back
                    // here with DIALOG_TYPE as the key.
                    if (dsbNormal == null) {
                        dsbNormal = new DialogSingleButtonNormal(getActivity(), "恭喜您", entity.getMsg(), msg);

                        dsbNormal.setCallback(this);
                    } else {
                        dsbNormal.updateContent(entity.getMsg(), msg);
                    }

                    if (flag) {
                        // This fragment is also registered, so its own needFreshData receives the
                        // event and refreshes the list while visible.
                        EventBus.getDefault().post(new NeedRefreshDataEvent());
                        getLayoutId();
                    }
                    dsbNormal.show();
                }
            }

            if (DialogSingleButtonNormal.DIALOG_TYPE.equals(key)) {
                if (!flag) {
                    dsbNormal.dismissDialog();
                } else {
                    dsbNormal.dismissDialog();
                }
            }
        }
    }

    @Override
    protected NewU17LoadingLayout getLoadingLayout(View decorView) {
        // The view found by getLoadingLayoutId must be a MainLoadingLayout, or the cast throws
        // ClassCastException.
        return (MainLoadingLayout)decorView.findViewById(getLoadingLayoutId());
    }
}
