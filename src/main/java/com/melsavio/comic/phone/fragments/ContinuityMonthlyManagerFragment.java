/*
 * Shows the monthly auto-renew subscription screen inside a PayActivity: whether the signed-in
 * user is subscribed, through which channel, until when, and a submit button that starts or
 * cancels the subscription. Data flows one way: the stored UserEntity is mapped by
 * resolveSubscribeState into the single subscribeState code, and updateStateViews redraws every
 * view from that code. onCreateView binds views, then resolves and draws; onResume asks the server
 * for a fresh user and redraws only if the subscription fields changed. An advertising banner
 * loads on its own, and clicks on the submit button, the agreement row and the three payment rows
 * all go through the one onClick switch.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.dialog.PayConfirmDialog;
import com.melsavio.commonui.MaterialTextView;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForList;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.AD;
import com.melsavio.loader.entitys.U17Map;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.models.UserEntity;
import com.melsavio.models.UserReturnData;
import com.melsavio.utils.GoToHelper;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener, so every clickable view registered in initViews is dispatched by
 * view id in onClick.
 */
public class ContinuityMonthlyManagerFragment extends BasePayFragment implements View.OnClickListener
{

    /**
     * Codes for subscribeState; zero and negatives, each distinct, so the switch statements below
     * can tell them apart. Four describe an active subscription by channel, and two describe a
     * non-subscriber who either may pick a channel here or must go elsewhere.
     */
    public static final int SUBSCRIBE_WECHAT = 0;
    public static final int SUBSCRIBE_ALIPAY = -1;
    public static final int SUBSCRIBE_PHONE = -2;
    public static final int NOT_SUBSCRIBED_OTHER = -3;
    public static final int SUBSCRIBE_COIN = -4;
    public static final int NOT_SUBSCRIBED_PAY_CHOICE = -5;

    /**
     * Derived only by resolveSubscribeState from the stored user; every view update and the submit
     * action branch on it.
     */
    private int subscribeState;
    private U17DraweeView adView;
    private TextView statusView;
    private TextView deadlineView;
    private TextView manageMsgView;
    private TextView unsubscribeTitleView;
    private TextView unsubscribeContentView;
    private MaterialTextView submitButton;
    private RelativeLayout aliLayout;
    private RelativeLayout wxLayout;
    private RelativeLayout coinLayout;
    private CheckBox aliCheckBox;
    private CheckBox wxCheckBox;
    private CheckBox coinCheckBox;

    /**
     * Payment channel picked in the not-subscribed choice mode; holds only the literals "alipay",
     * "wechat" or "coinpay", or null before a choice, and is kept across instance-state saves.
     */
    private String payType;

    private TextView payTypeTitle;
    private LinearLayout payWaysLayout;

    private LinearLayout licenceLayout;

    private View aliLine;
    private View wxLine;
    private View coinLine;

    /**
     * Must run before reloadData, because updateStateViews dereferences every field assigned here.
     */
    private void initViews(View root)
    {
        initToolbar(root);

        adView = (U17DraweeView) root.findViewById(R.id.continue_manager_ad);

        statusView = (TextView) root.findViewById(R.id.tv_continuity_monthly_type);
        deadlineView = (TextView) root.findViewById(R.id.tv_mine_vip_deadline);
        manageMsgView = (TextView) root.findViewById(R.id.tv_continuity_monthly_manage_msg);

        unsubscribeTitleView = (TextView) root.findViewById(R.id.continuity_monthly_manger_unsubscribe_tltle);
        unsubscribeContentView = (TextView) root.findViewById(R.id.continuity_monthly_manger_unsubscribe_content);

        payTypeTitle = (TextView) root.findViewById(R.id.manager_pay_type_title);

        wxCheckBox = (CheckBox) root.findViewById(R.id.id_manager_wx_pay);
        aliCheckBox = (CheckBox) root.findViewById(R.id.id_manager_ali_pay);
        coinCheckBox = (CheckBox) root.findViewById(R.id.id_manager_coin_pay);

        wxLayout = (RelativeLayout) root.findViewById(R.id.id_manager_wx_layout);
        aliLayout = (RelativeLayout) root.findViewById(R.id.id_manager_ali_layout);
        coinLayout = (RelativeLayout) root.findViewById(R.id.id_manager_coin_layout);

        licenceLayout = (LinearLayout) root.findViewById(R.id.id_continue_manager_licence_layout);

        submitButton = (MaterialTextView) root.findViewById(R.id.mtv_continuity_monthly_manage_submit);

        payWaysLayout = (LinearLayout) root.findViewById(R.id.manager_subscribe_ways_layout);

        aliLine = root.findViewById(R.id.id_manager_ali_line);
        wxLine = root.findViewById(R.id.id_manager_wx_line);
        coinLine = root.findViewById(R.id.id_manager_coin_line);

        // The payment rows and agreement row share this fragment's onClick, which tells them apart
        // by id.
        aliLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        coinLayout.setOnClickListener(this);
        licenceLayout.setOnClickListener(this);

        submitButton.setOnClickListener(this);
    }

    /**
     * Keeps the field and the three checkboxes consistent: exactly one box is checked when t is
     * one of the three known literals, none otherwise. A null t throws here, so callers pass
     * literals.
     */
    private void selectPayType(String t)
    {
        payType = t;
        aliCheckBox.setChecked(t.equals("alipay"));
        wxCheckBox.setChecked(t.equals("wechat"));
        coinCheckBox.setChecked(t.equals("coinpay"));
    }

    /**
     * Maps the stored user's sign type to a state code: 1 phone, 2 Alipay, 3 WeChat, 4 coin. Any
     * other value falls to the group check; for example sign type 0 with group 1 gives
     * NOT_SUBSCRIBED_PAY_CHOICE, and sign type 0 with group 2 gives NOT_SUBSCRIBED_OTHER.
     */
    private void resolveSubscribeState()
    {
        final UserEntity user = U17UserCfg.getUser();

        if (user.getSignType() == 1)
        {
            subscribeState = SUBSCRIBE_PHONE;
        } else if (user.getSignType() == 2)
        {
            subscribeState = SUBSCRIBE_ALIPAY;
        } else if (user.getSignType() == 3)
        {
            subscribeState = SUBSCRIBE_WECHAT;
        } else if (user.getSignType() == 4)
        {
            subscribeState = SUBSCRIBE_COIN;
        } else
        {
            // Only group 1 gets the in-page channel choice; every other group is sent elsewhere by
            // onClick.
            if (user.getGroupUser() == 1)
            {
                subscribeState = NOT_SUBSCRIBED_PAY_CHOICE;
            } else
            {
                subscribeState = NOT_SUBSCRIBED_OTHER;
            }
        }

    }

    /**
     * Installs this layout's toolbar as the activity's action bar, so the cast assumes the host is
     * an AppCompatActivity.
     */
    private void initToolbar(View root)
    {

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.tool_bar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // The back arrow is wired only when the support action bar exists; without it the toolbar
        // keeps its default navigation.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.icon_back);

            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SoundPoolManager.getInstance().play(getContext());
                    PayActivity p = getPayActivity();

                    // Back closes the whole PayActivity rather than popping this fragment, and
                    // skips the call if the activity is already finishing.
                    if (p != null && !p.isFinishing())
                    {
                        p.finish();
                    }
                }
            });
        }

        TextView tvTitle = (TextView) root.findViewById(R.id.tvTitle);
        tvTitle.setText("连续包月管理");

        // This screen has no right-hand toolbar action.
        root.findViewById(R.id.btRight).setVisibility(View.GONE);
    }


    /**
     * Runs on each resume so a subscription changed elsewhere, such as in a payment flow, shows up
     * when the user returns.
     */
    private void refreshUserInfo()
    {

        // Only a logged-in user with a session key can be refreshed; otherwise the screen keeps
        // showing cached data.
        if (!TextUtils.isEmpty(U17UserCfg.getSessionKey()) && U17UserCfg.getUser() != null)
        {
            final String url = U17NetCfg.getAutoLoginUrl(getContext());
            GsonVolleyLoaderFactory.createObjectLoader(getContext(),
                url, UserReturnData.class).load(new GsonVolleyLoaderForObject.GsonLoaderCallback<UserReturnData>()
            {
                @Override
                public void onError(int e, String msg)
                {

                }

                @Override
                public void onSuccess(UserReturnData data)
                {
                    // A null response or a response without a user leaves the stored user and the
                    // screen unchanged.
                    if (data != null && data.getUser() != null)
                    {
                        try
                        {
                            UserEntity old = U17UserCfg.getUser();
                            UserEntity newUser = data.getUser();

                            // Only group or sign type changes trigger a save and redraw, because
                            // those two fields are the only inputs to resolveSubscribeState.
                            if (newUser.getGroupUser() != old.getGroupUser() || newUser.getSignType() != old.getSignType()
                                )
                            {
                                // The user is saved before resolveSubscribeState, which reads back
                                // from U17UserCfg rather than from the response. Any exception
                                // here skips the redraw.
                                U17UserCfg.saveSessionKey(data.getSesionkey());
                                U17UserCfg.saveUser(newUser);

                                resolveSubscribeState();
                                updateStateViews();
                            }
                        } catch (Exception e)
                        {
                        }
                    }
                }
            }, ContinuityMonthlyManagerFragment.this);

        }
    }

    /**
     * Redraws every state-dependent view from subscribeState. Each case sets visibility and text
     * for the views it uses, so a later state change overwrites values left by an earlier one.
     */
    private void updateStateViews()
    {
        // Payment rows are sorted out first; the NOT_SUBSCRIBED_PAY_CHOICE case below then checks
        // one of them through selectPayType.
        updatePayWaysVisibility();

        switch (subscribeState)
        {
            // A member who may subscribe here: shows the status, the current VIP end date and the
            // three selectable channels.
            case NOT_SUBSCRIBED_PAY_CHOICE:
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(Html.fromHtml("<font color=#444444>当前状态：</font> <font color=#999999>未开通连续包月</font>"));
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText("开通连续包月");
                payTypeTitle.setText("选择开通方式");

                deadlineView.setVisibility(View.VISIBLE);
                // VIP end time is stored in seconds; multiplying by the long literal gives
                // milliseconds in long arithmetic, so 2,000,000,000 s becomes 2,000,000,000,000 ms
                // without wrapping as an int would.
                deadlineView.setText(Html.fromHtml(String.format(getString(R.string.continuity_month_date),
                    DataTypeUtils.formatDate(U17UserCfg.getUser().getVipEndTime() * 1000L,0))));

                manageMsgView.setText(R.string.continuity_monthly_manage_vip);

                unsubscribeContentView.setVisibility(View.GONE);
                unsubscribeTitleView.setVisibility(View.GONE);
                // Each redraw of this state resets the choice to WeChat, replacing any earlier
                // pick.
                payType = "wechat";
                selectPayType(payType);
                break;

            // Coin is the only active channel with a visible submit button, which onClick turns
            // into a cancel confirmation.
            case SUBSCRIBE_COIN:
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(Html.fromHtml("<font color=#444444>当前状态：</font><font color=#600000>已开通连续包月</font>"));
                payTypeTitle.setText("已开通支付方式");

                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText("取消连续包月");

                deadlineView.setVisibility(View.VISIBLE);
                deadlineView.setText(Html.fromHtml(String.format(getString(R.string.continuity_month_date),
                    DataTypeUtils.formatDate(U17UserCfg.getUser().getVipEndTime() * 1000L,0))));
                manageMsgView.setText(Html.fromHtml(String.format(
                    getString(R.string.continuity_monthly_manager_subscribe_info),
                    DataTypeUtils.formatDate(U17UserCfg.getUser().getVipEndTime() * 1000L,0), "漫豆", "800漫豆")));

                unsubscribeContentView.setVisibility(View.GONE);
                unsubscribeTitleView.setVisibility(View.GONE);
                break;

            // Non-subscriber who cannot choose a channel here: only the message and the open
            // button remain, and the agreement row is hidden.
            case NOT_SUBSCRIBED_OTHER:
                statusView.setVisibility(View.GONE);
                deadlineView.setVisibility(View.GONE);
                licenceLayout.setVisibility(View.GONE);
                unsubscribeContentView.setVisibility(View.GONE);
                unsubscribeTitleView.setVisibility(View.GONE);

                manageMsgView.setVisibility(View.VISIBLE);
                manageMsgView.setText(R.string.continuity_monthly_manage_others);

                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText("开通连续包月");

                break;

            // Phone subscriptions cannot be changed from here, so the button is removed and the
            // unsubscribe instructions are shown instead.
            case SUBSCRIBE_PHONE:

                statusView.setVisibility(View.VISIBLE);
                statusView.setText(Html.fromHtml("<font color=#444444>当前状态：</font><font color=#600000>已开通连续包月</font>"));

                submitButton.setVisibility(View.GONE);

                deadlineView.setVisibility(View.VISIBLE);
                deadlineView.setText(Html.fromHtml(String.format(getString(R.string.continuity_month_date),
                    DataTypeUtils.formatDate(U17UserCfg.getUser().getVipEndTime() * 1000L,0))));
                manageMsgView.setText(Html.fromHtml(String.format(
                    getString(R.string.continuity_monthly_manager_subscribe_info),
                    DataTypeUtils.formatDate(U17UserCfg.getUser().getVipEndTime() * 1000L,0), "手机", "15元")));

                unsubscribeContentView.setVisibility(View.VISIBLE);
                unsubscribeTitleView.setVisibility(View.VISIBLE);

                unsubscribeContentView.setText(R.string.continuity_monthly_manage_phone_unsubscribe_phone_tips);

                break;

            // INVISIBLE rather than GONE keeps the button's space in the layout, and with no
            // active button onClick does nothing for this state.
            case SUBSCRIBE_ALIPAY:

                statusView.setVisibility(View.VISIBLE);
                statusView.setText(Html.fromHtml("<font color=#444444>当前状态：</font><font color=#600000>已开通连续包月</font>"));
                payTypeTitle.setText("已开通支付方式");

                submitButton.setVisibility(View.INVISIBLE);

                deadlineView.setText(Html.fromHtml(String.format(getString(R.string.continuity_month_date),
                    DataTypeUtils.formatDate(U17UserCfg.getUser().getVipEndTime() * 1000L,0))));
                manageMsgView.setText(Html.fromHtml(String.format(
                    getString(R.string.continuity_monthly_manager_subscribe_info),
                    DataTypeUtils.formatDate(U17UserCfg.getUser().getVipEndTime() * 1000L,0), "支付宝", "8元")));
                deadlineView.setVisibility(View.GONE);

                unsubscribeContentView.setVisibility(View.GONE);
                unsubscribeTitleView.setVisibility(View.INVISIBLE);

                unsubscribeContentView.setText(R.string.continuity_monthly_manage_phone_unsubscribe_ali_tips);

                break;

            // Same layout as the Alipay case, but the status line is hidden as well.
            case SUBSCRIBE_WECHAT:
                statusView.setVisibility(View.GONE);
                statusView.setText(Html.fromHtml("<font color=#444444>当前状态：</font><font color=#600000>已开通连续包月</font>"));
                payTypeTitle.setText("已开通支付方式");

                submitButton.setVisibility(View.INVISIBLE);

                deadlineView.setText(Html.fromHtml(String.format(getString(R.string.continuity_month_date),
                    DataTypeUtils.formatDate(U17UserCfg.getUser().getVipEndTime() * 1000L,0))));

                deadlineView.setVisibility(View.GONE);
                manageMsgView.setText(Html.fromHtml(String.format(
                    getString(R.string.continuity_monthly_manager_subscribe_info),
                    DataTypeUtils.formatDate(U17UserCfg.getUser().getVipEndTime() * 1000L, 0), "微信", "8元")));

                unsubscribeContentView.setVisibility(View.GONE);
                unsubscribeTitleView.setVisibility(View.INVISIBLE);

                unsubscribeContentView.setText(R.string.continuity_monthly_manager_subscribe_info);

                break;
        }
    }

    /**
     * Decides which payment rows appear. Subscribed by coin, WeChat or Alipay shows only that
     * channel's row, checked as a read-only marker. The choice state shows all three rows, and
     * phone or other hides the section.
     */
    private void updatePayWaysVisibility()
    {

        // True exactly for SUBSCRIBE_COIN, SUBSCRIBE_WECHAT and SUBSCRIBE_ALIPAY.
        boolean show = !(subscribeState == NOT_SUBSCRIBED_OTHER || subscribeState == SUBSCRIBE_PHONE ||
            subscribeState == NOT_SUBSCRIBED_PAY_CHOICE);

        if (show)
        {
            payWaysLayout.setVisibility(View.VISIBLE);

            // For example, with SUBSCRIBE_COIN the coin row and its divider are VISIBLE and the
            // WeChat and Alipay rows are GONE.
            coinLayout.setVisibility(subscribeState == SUBSCRIBE_COIN ? View.VISIBLE : View.GONE);
            coinLine.setVisibility(subscribeState == SUBSCRIBE_COIN ? View.VISIBLE : View.GONE);
            coinCheckBox.setChecked(subscribeState == SUBSCRIBE_COIN ? true : false);

            wxLayout.setVisibility(subscribeState == SUBSCRIBE_WECHAT ? View.VISIBLE : View.GONE);
            wxLine.setVisibility(subscribeState == SUBSCRIBE_WECHAT ? View.VISIBLE : View.GONE);
            wxCheckBox.setChecked(subscribeState == SUBSCRIBE_WECHAT ? true : false);

            aliLayout.setVisibility(subscribeState == SUBSCRIBE_ALIPAY ? View.VISIBLE : View.GONE);
            if (subscribeState == SUBSCRIBE_ALIPAY)
            {
                aliLine.setVisibility(View.VISIBLE);
            }
            aliCheckBox.setChecked(subscribeState == SUBSCRIBE_ALIPAY ? true : false);

        } else
        {

            // The checkboxes are not touched here; updateStateViews selects the default channel
            // right after this returns.
            if (subscribeState == NOT_SUBSCRIBED_PAY_CHOICE)
            {
                payWaysLayout.setVisibility(View.VISIBLE);
                coinLayout.setVisibility(View.VISIBLE);
                wxLayout.setVisibility(View.VISIBLE);
                aliLayout.setVisibility(View.VISIBLE);
            } else
            {
                payWaysLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Order matters: the state must be resolved before updateStateViews reads it. The ad request
     * runs in between and completes later on its own.
     */
    private void reloadData()
    {
        resolveSubscribeState();

        // Ad position 6 is the slot requested for this screen.
        loadAd();

        updateStateViews();
    }


    /**
     * Fills the banner with the first ad returned, or hides it on error or an empty list.
     */
    private void loadAd()
    {

        final String url = U17NetCfg.getAdLocatUrl(getActivity(), 6);
        GsonVolleyLoaderFactory.createListLoader(getActivity(),
            url, AD.class)
            .load(new GsonVolleyLoaderForList.GsonListLoaderCallback<AD>()
            {
                @Override
                public void onError(int i, String message)
                {
                    // Callbacks may arrive after the activity is closing, so views are touched
                    // only while the host is alive.
                    if (getPayActivity() != null && !getPayActivity().isFinishing())
                    {
                        adView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onSuccess(List<AD> ads)
                {
                    if (getPayActivity() != null && !getPayActivity().isFinishing())
                    {

                        // INVISIBLE rather than GONE keeps the banner's space, so the layout does
                        // not jump when there is no ad.
                        if (!DataTypeUtils.isEmpty(ads))
                        {
                            adView.setVisibility(View.VISIBLE);

                            // Only the first ad is shown; later entries are ignored.
                            final AD ad = ads.get(0);
                            ImageRequest request =
                                new ImageRequest(ad.getCover(), -1, "/melsavio/cache/lrucache");

                            AbstractDraweeController controller =
                                MelsavioApp.getImageLoaderBuilder()
                                    .setImageRequest(request)
                                    .setTapToRetryEnabled(false)
                                    .setAutoPlayAnimations(true).build();

                            adView.setController(controller);

                            adView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    SoundPoolManager.getInstance().play(getContext());
                                    String cover = ad.getCover();

                                    List<U17Map> maps = ad.getMapList();

                                    if (!DataTypeUtils.isEmpty(maps))
                                    {
                                        // Copies the ad's key/value pairs into a map for
                                        // GoToHelper; a repeated key keeps the last value, since
                                        // put replaces.
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        U17Map tmpmap;
                                        int size = maps.size();

                                        for (int i = 0; i < size; i++)
                                        {
                                            tmpmap = maps.get(i);
                                            map.put(tmpmap.getKey(), tmpmap.getVal());
                                        }

                                        // Link types 5 and 2 also receive the cover image under
                                        // the key "cover".
                                        if (ad.getLinkType() == 5 || ad.getLinkType() == 2)
                                        {
                                            map.put("cover", cover);
                                        }

                                        // An ad with no key/value pairs makes the banner tap do
                                        // nothing beyond the click sound.
                                        GoToHelper.goTo(getActivity(), ad.getLinkType(), map);
                                    }

                                }
                            });

                        } else
                        {
                            adView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }, getActivity());

    }

    /**
     * One handler for every registered view; the click sound plays before the switch, even for ids
     * not matched below.
     */
    @Override
    public void onClick(View v)
    {
        // The host is looked up once per click; submit and agreement do nothing when it is null.
        SoundPoolManager.getInstance().play(getContext());

        final PayActivity p = getPayActivity();

        switch (v.getId())
        {
            case R.id.mtv_continuity_monthly_manage_submit:

                if (p != null)
                {
                    // Coin is the only active subscription that can be cancelled here, and only
                    // after the user confirms in the dialog.
                    if (subscribeState == SUBSCRIBE_COIN)
                    {

                        final PayConfirmDialog confirmDialog = new PayConfirmDialog(p);

                        confirmDialog.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                SoundPoolManager.getInstance().play(getContext());
                                confirmDialog.dismiss();
                                // The dialog is dismissed first; cancellation itself is left to
                                // PayActivity.cancelAutoRenew.
                                p.cancelAutoRenew();
                                MobclickAgent.onEvent(ContinuityMonthlyManagerFragment.this.getActivity(), "user_center_close_continuity_monthly_V3");
                            }
                        });

                        confirmDialog.setCancelable(true);
                        confirmDialog.show();
                    } else
                    {
                        if (subscribeState == NOT_SUBSCRIBED_OTHER)
                        {
                            // Group 2 goes straight to the activity's pay page 2, and other groups
                            // open OpenVipPayFragment.
                            if (U17UserCfg.getUser().getGroupUser()==2){
                                p.showPayPage(2);
                            }else {
                                p.showFragment(OpenVipPayFragment.class.getName(), true, null);
                                MobclickAgent.onEvent(ContinuityMonthlyManagerFragment.this.getActivity(), "user_center_open_continuity_monthly_V3");
                            }
                        } else if (subscribeState == NOT_SUBSCRIBED_PAY_CHOICE)
                        {
                            // payType is empty only if no default or selection has been applied
                            // yet.
                            if (TextUtils.isEmpty(payType))
                            {
                                showToast("开通方式错误，请重新选择！");
                            } else
                            {
                                // Alipay is routed through OpenVipPayFragment with the channel in
                                // the "open_vip_pay_type" extra instead of paying directly.
                                if (payType.equalsIgnoreCase("alipay"))
                                {
                                    Bundle b = new Bundle();
                                    b.putString("open_vip_pay_type",payType);
                                    p.showFragment(OpenVipPayFragment.class.getName(), true,b);
                                    MobclickAgent.onEvent(ContinuityMonthlyManagerFragment.this.getActivity(), "user_center_open_continuity_monthly_ali_V3");
                                } else
                                {
                                    // WeChat and coin start a "sign" payment with zero values
                                    // through the activity's default flow; payType goes through as
                                    // the channel.
                                    p.payWithDefaults("sign", 0, 0.0f, payType, true, false);

                                    if (payType.equalsIgnoreCase("wechat"))
                                    {
                                        MobclickAgent.onEvent(ContinuityMonthlyManagerFragment.this.getActivity(), "user_center_open_continuity_monthly_wx_V3");
                                    } else if (payType.equalsIgnoreCase("coinpay"))
                                    {
                                        MobclickAgent.onEvent(ContinuityMonthlyManagerFragment.this.getActivity(), "user_center_open_continuity_monthly_coin_V3");
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // Opens the auto-renew agreement as an in-app page with its own toolbar and title.
            case R.id.id_continue_manager_licence_layout:
                if (p != null)
                {
                    Bundle b = new Bundle();
                    b.putString("html_url","http://m.comic.example/3.html");
                    b.putBoolean("html_has_toolbar",true);
                    b.putString("html_toolbar_title","自动续费协议");
                    p.showFragment(U17ToolBarHtmlFragment.class.getName(), true,b);
                }
                break;
            // The three rows only change the selection; nothing is paid until the submit button is
            // pressed.
            case R.id.id_manager_ali_layout:
                selectPayType("alipay");
                break;
            case R.id.id_manager_coin_layout:
                selectPayType("coinpay");
                break;
            case R.id.id_manager_wx_layout:
                selectPayType("wechat");
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates with a null parent, so the root gets no container layout params, then binds views
     * and draws from the stored user before returning.
     */
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views are bound first, then reloadData resolves the state and draws it.
        View root = View.inflate(getActivity(), R.layout.fragment_continuity_monthly_manage,
            null);
        initViews(root);
        reloadData();
        return root;
    }

    /**
     * Calls refreshUserInfo on each resume, including the first, right after onCreateView.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        refreshUserInfo();
    }

    /**
     * Saves the chosen channel under "type" so it survives recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString("type", payType);
        super.onSaveInstanceState(outState);
    }


    /**
     * Reads back the channel saved under "type"; it runs after onCreateView, so the value read
     * here replaces the default that reloadData set.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            payType = savedInstanceState.getString("type");
        }
        super.onViewStateRestored(savedInstanceState);
    }
}
