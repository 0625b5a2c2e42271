/*
 * Shows the VIP purchase screen inside PayActivity: it loads a list of month plans through the
 * activity's PayPresenter and one ad image at the same time, and switches the loading layout to
 * content only after both requests have reported back. Picking a plan row sets selectedMonths and
 * price, picking a payment row sets payType, and both feed the pay button's label. The pay button
 * checks the selection and the network, then passes months, price, payType and the auto-pay flag
 * to PayActivity.payWithDefaults. onCreate has to run first so that userEntity and payType are set
 * before onCreateView builds the views. An EventBus event re-reads the user and applies the
 * payment state again.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.activitys.PayPresenter;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import com.melsavio.comic.phone.adapters.VIPMonthsAdapter;
import com.melsavio.comic.phone.dialog.NoNetworkDialog;
import com.melsavio.comic.phone.dialog.ReadingTicketHelpDialog;
import com.melsavio.comic.phone.other.MainLoadingLayout;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.U17Loading.OnLayoutErrorRetryListener;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForList;
import com.melsavio.loader.entitys.AD;
import com.melsavio.loader.entitys.U17Map;
import com.melsavio.loader.entitys.VIPMonthItem;
import com.melsavio.loader.entitys.VIPMonthListResult;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.models.UserEntity;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.GoToHelper;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleySingleton;
import com.melsavio.utils.event.RefreshVipAutoBuyEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenVipPayFragment extends BasePayFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        PayPresenter.VIPMonthsListResultListener , VIPMonthsAdapter.OnItemSelectListener{
    /**
     * Argument key that onCreate reads to override the default payType with the caller's choice.
     */
    public static final String KEY_PAY_TYPE = "open_vip_pay_type";
    public static final String KEY_PAY_MONTH_NUM = "pay_month_num_tag";

    public static final int TYPE_ONE = 1;
    /**
     * Starting value of selectedMonths, used until a plan item from the server is applied in
     * updatePriceInfo.
     */
    public static final int DEFAULT_MONTHS = 12;
    public static final int DEFAULT_SELECTION = 1;

    private static final String PAY_ALIPAY = "alipay";
    private static final String PAY_WECHAT = "wechat";
    private static final String PAY_COINPAY = "coinpay";

    /**
     * Maps the user's signType code (1 to 4) to a display name, which is inserted into the toast
     * shown when an already-signed user taps the phone payment row.
     */
    private static final SparseArray<String> payTypeNames = new SparseArray<>();

    static {
        payTypeNames.put(1, "手机");
        payTypeNames.put(2, "支付宝");
        payTypeNames.put(3, "微信");
        payTypeNames.put(4, "漫豆");
    }

    private int readingTicketCount = 0;
    private NewU17LoadingLayout loadingLayout;
    /**
     * Both flags must be true before checkLoadingDone shows content. Each is reset to false when
     * its request is sent, so a retry waits for both fresh responses.
     */
    private boolean monthsLoaded = false;
    private boolean adLoaded = false;
    /**
     * Sent to payWithDefaults as the auto-renew choice. setPayType resets it to the opposite of
     * "user already signed", and onCheckedChanged overwrites it with the latest switch state.
     */
    private boolean autoPayEnabled;

    /**
     * Compared by value against the PAY_* constants. A string outside them falls into the last
     * branch of setPayType, which shows a cash price and turns auto-pay off.
     */
    private String payType = "wechat";
    private UserEntity userEntity;
    private TextView payTypeHint;

    private int selectedMonths = DEFAULT_MONTHS;
    private float price;
    private String payPriceText;

    private TextView payOkButton;
    private U17DraweeView adView;

    private RecyclerView monthListView;
    private VIPMonthsAdapter monthsAdapter;
    private TextView ticketGiftTitle;
    private TextView licenceView;
    private TextView autoPayLicenceView;
    private TextView userInfoView;
    private RelativeLayout aliLayout;
    private RelativeLayout wxLayout;
    private RelativeLayout coinLayout;
    private RelativeLayout phoneLayout;
    private CheckBox aliPayCheckBox;
    private CheckBox wxPayCheckBox;
    private CheckBox coinPayCheckBox;
    private CheckBox aliAutoSwitch;
    private CheckBox wxAutoSwitch;
    private CheckBox coinAutoSwitch;
    private TextView continueTipsView;
    private View rootView;
    private TextView viptime;
    /**
     * -1 means no plan chosen yet, so the first successful load takes the server's default index
     * instead.
     */
    private int selectedPosition = -1;

    /**
     * Called both on a user tap and after each load. The coin price is the cash price times 100: a
     * price of 6.0 gives "600.0" followed by the coin label, while a cash payment shows "6.0"
     * followed by the yuan label. Because price is a float, the decimal part always appears.
     */
    private void updatePriceInfo(VIPMonthItem item) {
        selectedMonths = item.month;
        price = item.price;
        if (payType.equals(PAY_COINPAY)) {
            payPriceText = price*100 + "漫豆";
        } else {
            payPriceText = price + "元";
        }
        payOkButton.setText("立即支付：" + payPriceText);
    }

    /**
     * Does nothing while the fragment is not attached to a PayActivity. userEntity is read before
     * that check, so it must already be set by onCreate or refreshAutoBuyState.
     */
    private void setPayType(String type) {
        PayActivity payActivity = getPayActivity();
        boolean isSignedVip = userEntity.getSignType() > 0;
        if (payActivity != null) {
            payType = type;
            // Exactly one payment checkbox ends up checked, the one matching type. An unknown type
            // leaves all three unchecked.
            aliPayCheckBox.setChecked(type.equals(PAY_ALIPAY));
            wxPayCheckBox.setChecked(type.equals(PAY_WECHAT));
            coinPayCheckBox.setChecked(type.equals(PAY_COINPAY));

            // A user whose signType is above 0 already has a renewal contract, so auto-pay starts
            // off for them and on for everyone else. The branch below can still change it.
            autoPayEnabled = !isSignedVip;

            if (type.equals(PAY_ALIPAY)) {
                payPriceText = price  + "元";
                if (autoPayEnabled) {
                    aliAutoSwitch.setVisibility(View.GONE);
                    // Once listeners are bound, changing a switch's checked state calls
                    // onCheckedChanged, which writes that false back into autoPayEnabled.
                    aliAutoSwitch.setChecked(false);
                } else {
                    aliAutoSwitch.setVisibility(View.GONE);
                }
                wxAutoSwitch.setVisibility(View.GONE);
                coinAutoSwitch.setVisibility(View.GONE);
            } else if (type.equals(PAY_WECHAT)) {
                if (autoPayEnabled) {
                    wxAutoSwitch.setVisibility(View.GONE);
                    wxAutoSwitch.setChecked(false);
                } else {
                   wxAutoSwitch.setVisibility(View.GONE);
                }
                aliAutoSwitch.setVisibility(View.GONE);
                coinAutoSwitch.setVisibility(View.GONE);
                payPriceText = price  + "元";

            } else if (type.equals(PAY_COINPAY)) {
                payPriceText = price*100 + "漫豆";
                if (autoPayEnabled) {
                    coinAutoSwitch.setVisibility(View.GONE);
                    coinAutoSwitch.setChecked(false);
                } else {
                    coinAutoSwitch.setVisibility(View.GONE);
                }
                aliAutoSwitch.setVisibility(View.GONE);
                wxAutoSwitch.setVisibility(View.GONE);
            } else {
                payPriceText = price  + "元";
                autoPayEnabled = false;
                coinAutoSwitch.setVisibility(View.GONE);
                aliAutoSwitch.setVisibility(View.GONE);
                wxAutoSwitch.setVisibility(View.GONE);
            }
            // The label is rebuilt here because switching between cash and coin changes the unit
            // even when the price stays the same.
            payOkButton.setText("立即支付：" + payPriceText);
        }
    }

    /**
     * Colours the whole text with the first colour, then recolours from index 5 to the end with
     * the second. The text must be at least 5 characters long, or setSpan throws for a start index
     * past the end.
     */
    private SpannableString buildPriceSpan(String text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_555555)), 0,
                spannable.length(), 0);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_888888)), 5,
                spannable.length(), 0);
        return spannable;
    }

    /**
     * Every view lookup goes through rootView, so this only works after onCreateView has inflated
     * it.
     */
    private View findViewByIdCompat(int id) {
        return rootView.findViewById(id);
    }

    private void initViews() {
        autoPayEnabled = true;
        autoPayEnabled = false;
        initToolbar();
        // The retry listener re-runs loadData, which restarts both the month request and the ad
        // request.
        loadingLayout = (MainLoadingLayout) rootView.findViewById(R.id.loading_layout);
        loadingLayout.setOnLayoutErrorRetryListener(new OnLayoutErrorRetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        ticketGiftTitle = (TextView) findViewByIdCompat(R.id.open_vip_ticket_gift_title);
        payTypeHint = (TextView) findViewByIdCompat(R.id.pay_type_hint);
        adView = (U17DraweeView) findViewByIdCompat(R.id.open_vip_ad);
        aliPayCheckBox = (CheckBox) findViewByIdCompat(R.id.id_vip_ali_pay);
        wxPayCheckBox = (CheckBox) findViewByIdCompat(R.id.id_vip_wx_pay);
        coinPayCheckBox = (CheckBox) findViewByIdCompat(R.id.id_vip_coin_pay);

        monthListView = (RecyclerView) findViewByIdCompat(R.id.pay_vip_month_list);
        monthsAdapter = new VIPMonthsAdapter(getPayActivity());
        monthListView.setAdapter(monthsAdapter);
        // A one-column vertical grid, so the plans are laid out as a single list.
        monthListView.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));
        monthsAdapter.setOnItemSelectListener(this);

        wxLayout = (RelativeLayout)findViewByIdCompat(R.id.id_open_vip_wx_layout);
        aliLayout = (RelativeLayout) findViewByIdCompat(R.id.id_open_vip_ali_layout);
        coinLayout = (RelativeLayout) findViewByIdCompat(R.id.id_open_vip_coin_layout);

        phoneLayout = (RelativeLayout) findViewByIdCompat(R.id.id_open_vip_phone_layout);

        viptime = (TextView) findViewByIdCompat(R.id.VIPtime);

        coinLayout.setVisibility(View.GONE);

        if (U17AppCfg.getInstance().isPhonePayHidden()) {
            phoneLayout.setVisibility(View.GONE);
        } else {
            phoneLayout.setVisibility(View.GONE);
        }

        payOkButton = (TextView) findViewByIdCompat(R.id.open_vip_pay_ok);
        userInfoView = (TextView) findViewByIdCompat(R.id.open_vip_user_info);
        licenceView = (TextView) findViewByIdCompat(R.id.open_vip_u17_licence);
        autoPayLicenceView = (TextView) findViewByIdCompat(R.id.open_vip_auto_pay_licence);
        // These values are read from userEntity before the null check below, so a user entity must
        // be present when the views are built.
        int level = userEntity.getVip_level();
        int status =  userEntity.getVipStatus();

        if (userEntity != null && status != 0 ) {
            userInfoView.setText(userEntity.getNickname()) ;

                // The end time comes from the user held in U17UserCfg at this moment, not from the
                // userEntity field, and is read as seconds.
                viptime.setText("VIP"+level + ":" +getStrTime(String.valueOf(U17UserCfg.getUserEntity().getVipEndTime()))  + "到期");

        }else {
            userInfoView.setText(userEntity.getNickname()) ;
            viptime.setText("您当前还不是VIP哦~");
        }


        aliAutoSwitch = (CheckBox) findViewByIdCompat(R.id.id_vip_ali_pay_auto_switch);
        wxAutoSwitch = (CheckBox) findViewByIdCompat(R.id.id_vip_wx_pay_auto_switch);
        coinAutoSwitch = (CheckBox) findViewByIdCompat(R.id.id_vip_coin_pay_auto_switch);
        continueTipsView = (TextView) findViewByIdCompat(R.id.id_pay_vip_continue_tips);

        View coinLine = findViewByIdCompat(R.id.id_vip_coin_pay_line);
        View aliLine = findViewByIdCompat(R.id.id_vip_ali_pay_line);
        coinLine.setVisibility(View.VISIBLE);
        aliLine.setVisibility(View.VISIBLE);
        // The switches are given their starting state here, before bindListeners runs, so these
        // setChecked calls do not reach onCheckedChanged.
        aliAutoSwitch.setVisibility(View.VISIBLE);
        aliAutoSwitch.setChecked(autoPayEnabled);
        wxAutoSwitch.setVisibility(View.VISIBLE);
        wxAutoSwitch.setChecked(autoPayEnabled);
        coinAutoSwitch.setVisibility(View.VISIBLE);
        // Runs after the switches and pay button have been looked up, because setPayType writes to
        // all of them.
        setPayType(payType);
        loadData();
    }

    private void loadData() {
        // The loading view is shown even if the activity is finishing and the method then returns
        // without sending anything.
        loadingLayout.showLoadingView();
        PayActivity payActivity = getPayActivity();
        if (payActivity == null || payActivity.isFinishing()) {
            return;
        }
        //every time we send request, set monthsLoaded state to false
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll(payActivity);
        monthsLoaded = false;
        payActivity.getPayPresenter().loadVipMonths(this);
        // The ad request runs in parallel with the month request. Whichever callback arrives last
        // triggers checkLoadingDone.
        loadAds();
    }

    private void initToolbar() {
        PayActivity payActivity = getPayActivity();
        if (payActivity != null) {
            Toolbar toolBar = (Toolbar) findViewByIdCompat(R.id.tool_bar);
            payActivity.setSupportActionBar(toolBar);
            ActionBar actionBar = payActivity.getSupportActionBar();
            if (null != actionBar) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                toolBar.setNavigationIcon(R.mipmap.icon_back);
                toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SoundPoolManager.getInstance().play(getContext());
                        PayActivity activity = getPayActivity();
                        // If this fragment is the only back-stack entry left, leaving would end
                        // the payment flow, so the user is asked to confirm through the cancel
                        // dialog. Otherwise the fragment is popped.
                        if (getFragmentManager().getBackStackEntryCount() <= 1) {
                            if (activity != null && !activity.isFinishing()) {
                                activity.showCancelPayDialog();
                            }
                        } else {
                            if (activity != null && !activity.isFinishing()) {
                                activity.popBackOrFinish(OpenVipPayFragment.class.getName());
                            }
                        }
                    }
                });
            }

            TextView tittle =  (TextView) toolBar.findViewById(R.id.tvTitle);
            tittle.setText("我的VIP");
            toolBar.findViewById(R.id.vip_buy_instr).setVisibility(View.VISIBLE);
            toolBar.findViewById(R.id.btRight).setVisibility(View.GONE);
            toolBar.findViewById(R.id.vip_buy_instr).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    U17HtmlActivity.startUrlWithTitle(getContext(), U17NetCfg.apiBaseUrl + "other/vipbuyinstr.jspx", "VIP说明");

                }
            });

        }
    }

    /**
     * Converts a Unix timestamp in seconds to a date string by multiplying by 1000 for Date's
     * milliseconds. For example, "86400" becomes 86400000 ms, one day after the epoch, formatted
     * in the device's default time zone. The pattern keeps a space on each side, and a non-numeric
     * string makes Long.valueOf throw NumberFormatException.
     */
    public static String getStrTime(String cc_time) {
        String re_StrTime =null;
        SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd ");
        long  lcc_time = Long.valueOf(cc_time);
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));
        return re_StrTime;
    }

    /**
     * Runs after initViews, so only later changes made by the user or by setPayType are reported
     * to onCheckedChanged and onClick.
     */
    private void bindListeners() {
        aliLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        coinLayout.setOnClickListener(this);
        aliAutoSwitch.setOnCheckedChangeListener(this);
        wxAutoSwitch.setOnCheckedChangeListener(this);
        coinAutoSwitch.setOnCheckedChangeListener(this);
        payOkButton.setOnClickListener(this);
        licenceView.setOnClickListener(this);
        autoPayLicenceView.setOnClickListener(this);
    }

    private void loadAds() {
        adLoaded = false;
        // Fetches the ad list for position 1. Only the first entry is ever shown.
        String adUrl = U17NetCfg.getAdLocatUrl(getActivity(), 1);
        GsonVolleyLoaderFactory.createListLoader(getActivity(), adUrl, AD.class)
                .load(new GsonVolleyLoaderForList.GsonListLoaderCallback<AD>() {
                    @Override
                    public void onError(int errorCode, String message) {
                        if (getPayActivity() == null || getPayActivity().isFinishing()) {
                            return;
                        }
                        // A failed ad request still counts as done, so a missing ad never keeps
                        // the screen stuck on loading; the ad view is just hidden.
                        adLoaded = true;
                        adView.setVisibility(View.GONE);
                        checkLoadingDone();
                    }

                    @Override
                    public void onSuccess(List<AD> listData) {
                        if (getPayActivity() == null || getPayActivity().isFinishing()) {
                            return;
                        }
                        if (!DataTypeUtils.isEmpty(listData)) {
                            adView.setVisibility(View.VISIBLE);
                            final AD ad = listData.get(0);
                            ImageRequest imageRequest = new ImageRequest(ad.getCover(), -1, "/melsavio/cache/lrucache");
                            AbstractDraweeController draweeController = MelsavioApp.newDraweeControllerBuilder().setImageRequest(imageRequest)
                                    .setTapToRetryEnabled(false)
                                    .setAutoPlayAnimations(true)
                                    .build();
                            adView.setController(draweeController);
                            adView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SoundPoolManager.getInstance().play(getContext());
                                    String coverUrl = ad.getCover();
                                    List<U17Map> mapList = ad.getMapList();
                                    // A tap only navigates when the ad carries key/value pairs.
                                    // For a duplicate key the later value wins in the HashMap.
                                    // Link types 5 and 2 also get the cover URL added under
                                    // "cover".
                                    if (!DataTypeUtils.isEmpty(mapList)) {
                                        HashMap<String, String> children = new HashMap<>();
                                        int size = mapList.size();
                                        for (int i = 0; i < size; i++) {
                                            U17Map map = mapList.get(i);
                                            children.put(map.getKey(), map.getVal());
                                        }
                                        if (ad.getLinkType()==5 || ad.getLinkType()==2){
                                            children.put("cover", coverUrl);
                                        }
                                        GoToHelper.goTo(getActivity(), ad.getLinkType(), children);
                                    }

                                }
                            });
                        } else {
                            adView.setVisibility(View.GONE);
                        }
                        adLoaded = true;
                        checkLoadingDone();
                    }
                }, getActivity());

    }

    /**
     * The loadingLayout null check covers callbacks that might arrive before initViews has
     * assigned it.
     */
    private void checkLoadingDone() {
        if (monthsLoaded && adLoaded && loadingLayout != null) {
            loadingLayout.showContentView();
        }
    }

    @Override
    public void onItemSelected(int position, VIPMonthItem item) {
        // Remembering the index lets a reload keep the user's choice if it is still inside the new
        // list.
        selectedPosition = position;
        updatePriceInfo(item);
    }

    @Override
    public void onFailure(int errorCode, String message) {
        if (getPayActivity() == null || getPayActivity().isFinishing()) {
            return;
        }
        // Showing the error view with this code exposes the retry listener set in initViews, which
        // calls loadData again.
        monthsLoaded = false;
        loadingLayout.showErrorView(errorCode);
    }

    @Override
    public void onSuccess(VIPMonthListResult listResult) {
        if (getPayActivity() == null || getPayActivity().isFinishing()) {
            return;
        }
        // The result is rejected as a whole when it is null or when its default index points at a
        // plan that is not available (is_able false). An out-of-range default index does not
        // trigger this check.
        if (listResult == null || (listResult.selected >= 0 && listResult.selected < listResult.months.size() &&
                !listResult.months.get(listResult.selected).is_able)) {
            monthsLoaded = false;
            loadingLayout.showErrorView(-1);
            return;
        }

        // The earlier choice is kept only when it is still a valid index. Otherwise the server
        // default is used, which then has to be a valid index for the get call below.
        if (selectedPosition < 0 || selectedPosition >= listResult.months.size()) {
            selectedPosition = listResult.selected;
        }
        monthsLoaded = true;
        checkLoadingDone();
        readingTicketCount = listResult.reading_ticket;
        continueTipsView.setVisibility(View.VISIBLE);
        wxAutoSwitch.setText(R.string.str_continue_pay_tips);
        aliAutoSwitch.setText(R.string.str_continue_pay_tips);
        coinAutoSwitch.setText(R.string.str_continue_pay_coin_tips);
        if (readingTicketCount != 0) {
            ticketGiftTitle.setVisibility(View.VISIBLE);
            ticketGiftTitle.setText("赠阅读券" + readingTicketCount + "张");
            payTypeHint.setVisibility(View.VISIBLE);
            ticketGiftTitle.setOnClickListener(this);
        } else {
            ticketGiftTitle.setVisibility(View.GONE);
            payTypeHint.setVisibility(View.GONE);
        }
        // The price and button label come from selectedPosition, and the list data is set before
        // any highlight.
        updatePriceInfo(listResult.months.get(selectedPosition));
        monthsAdapter.setData(listResult.months);
        monthsAdapter.setSelectedPosition(selectedPosition);
        PayActivity activity = (PayActivity) getActivity();
        // Set last, so the highlighted row the adapter keeps is PayActivity.position, which can
        // differ from the selectedPosition used for the price above.
        monthsAdapter.setSelectedPosition(PayActivity.position);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PayActivity getPayActivity = getPayActivity();
        if (getPayActivity != null) {
            getPayActivity.resetReturnState();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // All three auto switches share this listener, so whichever changed last decides the flag.
        autoPayEnabled = b;
    }

    @Override
    public void onClick(View view) {
        SoundPoolManager.getInstance().play(getContext());
        switch (view.getId()) {
            case R.id.id_open_vip_wx_layout:
               setPayType(PAY_WECHAT);
                break;
            case R.id.id_open_vip_ali_layout:
                setPayType(PAY_ALIPAY);
                break;
            case R.id.id_open_vip_coin_layout:
                setPayType(PAY_COINPAY);
                break;
            case R.id.id_open_vip_phone_layout:
                // A user with an active renewal contract gets a toast naming the contract's method
                // from payTypeNames instead of the monthly phone payment fragment.
                boolean isSignedVip = userEntity.getSignType() > 0;
                if (isSignedVip) {
                    showToast(String.format("您已经开通了%s自动续费,无需开通手机包月", payTypeNames.get(userEntity.getSignType())));
                } else {
                    PayActivity fragmentsActivity = getPayActivity();
                    if (fragmentsActivity != null) {
                        fragmentsActivity.showFragment(OpenVipMonthlyPaymentFragment.class.getName(), true, null);
                    }
                }
                break;
            case R.id.open_vip_pay_ok:
                // selectedMonths is above 0 from the start through DEFAULT_MONTHS, so this only
                // stops the payment when a server item has set it to 0 or less.
                if (selectedMonths <= 0) {
                    showToast("请从新选择开通时长");
                    return;
                }
                if (TextUtils.isEmpty(payType)) {
                    showToast("请选择支付方式");
                    return;
                }
                if (!ContextUtil.isNetworkConnected(getActivity())){
                    new NoNetworkDialog(getActivity()).show();
                    return;
                }

                // Adds a purchase marker to the activity's non-empty source tag once. Both
                // suffixes contain "1", so a second tap sees "1" and adds nothing. For example,
                // "home" becomes "home,1openVip" for a user whose group is not 1. A tag that
                // already contains "1" for another reason is left as it is.
                if (!TextUtils.isEmpty(((BaseActivity) getActivity()).from) && !((BaseActivity) getActivity()).from.contains("1")) {
                    if (U17UserCfg.getUserEntity().getGroupUser() == 1) {
                        ((BaseActivity) getActivity()).from += ",1rechargeVip";
                    } else {
                        ((BaseActivity) getActivity()).from += ",1openVip";
                    }
                }

                PayActivity fragmentsActivity = getPayActivity();
                if (fragmentsActivity != null) {
                    // The last argument is passed as a fixed false. The price is the cash value
                    // even for coin payment; only the label shows the ×100 amount.
                    fragmentsActivity.payWithDefaults("vip", selectedMonths,
                            price, payType, autoPayEnabled, false);
                }
                break;
            case R.id.open_vip_ticket_gift_title:
                ReadingTicketHelpDialog helpDialog = new ReadingTicketHelpDialog(getActivity());
                helpDialog.show();
                break;
            case R.id.open_vip_u17_licence:
                PayActivity payActivity = getPayActivity();
                if (payActivity != null) {
                    Bundle args = new Bundle();
                    // Opens the service agreement page inside the pay activity as another
                    // back-stack fragment, with its own toolbar and title.
                    args.putString("html_url", U17NetCfg.apiBaseUrl + "other/agreement.jspx");
                    args.putBoolean("html_has_toolbar", true);
                    args.putString("html_toolbar_title", "动漫界收费服务协议");
                    payActivity.showFragment(U17ToolBarHtmlFragment.class.getName(), true,
                            args);
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is read here, before onCreateView, because initViews and setPayType need it.
        userEntity = U17UserCfg.getUserEntity();
        if (getArguments() != null && getArguments().containsKey(KEY_PAY_TYPE)) {
            payType = getArguments().getString(KEY_PAY_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_open_vip_pay, viewGroup, false);
        // Registration here is paired with unregistration in onDestroyView, so events only arrive
        // while the view hierarchy exists.
        EventBus.getDefault().register(this);
        initViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAutoBuyState(RefreshVipAutoBuyEvent event) {
        // Skips events that arrive while the fragment is leaving, when its views may no longer be
        // usable.
        if (isDetached() || isRemoving()) {
            return;
        }
        // The user is re-read because the renewal state (signType) may have changed, and
        // setPayType derives the auto-pay default from it.
        userEntity = U17UserCfg.getUserEntity();
        setPayType(payType);//刷新checkbox的状态
    }
}
