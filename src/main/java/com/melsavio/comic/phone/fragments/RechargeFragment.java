/*
 * Shows a coin recharge screen hosted by PayActivity. It starts two requests together, one for
 * preset recharge items and one for an ad banner, and lets the user either pick an item or type or
 * step an amount, choose the "alipay" or "wechat" pay type, and then hand the amount to
 * PayActivity.payWithDefaults. The float mRechargeCoinNum holds the current amount; item
 * selection, the plus and minus buttons, the amount field's text watcher and the list callback all
 * write it. The loading overlay is hidden only once both requests have reported finished. Writing
 * the amount field fires the text watcher, so code that writes the field must set the amount,
 * price label and item flag after that write.
 */
package com.melsavio.comic.phone.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.adapters.RechargeAdapter;
import com.melsavio.comic.phone.dialog.NoNetworkDialog;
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
import com.melsavio.loader.entitys.comic.RechargeItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.models.UserEntity;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.GoToHelper;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleySingleton;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself both as the click handler for the pay button, amount controls and pay-type
 * rows, and as the RechargeAdapter's item-select listener, so every way of changing the amount
 * passes through this class.
 */
public class RechargeFragment extends BasePayFragment implements View.OnClickListener, RechargeAdapter.OnItemSelectListener {

    /**
     * Argument key for the starting recharge amount; onCreate reads it with getInt, so only whole
     * amounts can be passed in.
     */
    public static final String COIN_COST_TAG = "coin_cost_tag";

    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;
    private View mContentView;

    private U17DraweeView mAdView;
    private TextView mListTitle;
    private View mListDivider;
    private ImageView mPlus;
    private ImageView mMinus;

    private TextView mUserName;
    private TextView mAccountBalance;
    private TextView coinNumText;
    private EditText mCoinNumInput;

    /**
     * Set false when each load starts and true when it ends; checkLoadingFinished hides the
     * overlay only when this and mIsListFinish are both true.
     */
    private boolean mIsAdFinish = false;//广告图拉取结束
    /**
     * True only when the current amount came from a list item, either chosen by the user or
     * preselected on load; it is forwarded to payWithDefaults and picks which analytics event the
     * pay click sends.
     */
    private boolean isRechargeItemSelected1 = false;//金额选择为列表中
    /**
     * Starts as "wechat", and initViews applies it to the checkboxes, so a pay type is selected
     * before the user touches anything.
     */
    private String payType = "wechat";
    /**
     * Every write path keeps it between 0 and 9999: the plus button caps at 9999, the minus button
     * stops at 1, and the text watcher sets it to 0 for empty or invalid input.
     */
    private float mRechargeCoinNum = 10.0F;//充值金额（元）

    private TextView open_vip_pay_ok;
    private NewU17LoadingLayout loading_layout;
    private CheckBox mAliPayCB;
    private CheckBox mWeiXinCB;
    private RechargeAdapter mAdapter;
    private RecyclerView mRechargeRecyclerView;
    private boolean mIsListFinish = false;
    /**
     * Read once in onCreate for the name and balance labels; the pay click checks the current user
     * again instead of using this field.
     */
    private UserEntity mU17UserEntity;
    private RelativeLayout mRelativeLayout_alipayauto;
    private RelativeLayout mRelativeLayout_wx;
    private RelativeLayout mRelativePhoneLayout;
    private TextView mCoinNumHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If arguments exist but lack COIN_COST_TAG, Bundle.getInt returns 0, which replaces the
        // 10.0 default; the empty-list branch of loadRechargeItems later turns a non-positive
        // amount back into 10.
        Bundle args = getArguments();
        if (args != null) {
            mRechargeCoinNum = args.getInt(COIN_COST_TAG);
            from = args.getString("from");
        }
        mU17UserEntity = U17UserCfg.getCurrentUser();
    }

    /**
     * Only valid after onCreateView has set mContentView; every view lookup in initViews and
     * setupToolbar goes through it.
     */
    private View findView(int id) {
        return mContentView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: initViews starts the network loads, and bindListeners then
        // attaches the text watcher. The callbacks arrive later, so the watcher is already in
        // place when they write the amount field.
        mContentView = inflater.inflate(R.layout.fragment_coin_recharge, container, false);
        initViews();
        bindListeners();
        return mContentView;
    }

    private void initViews() {
        setupToolbar();
        loading_layout = (NewU17LoadingLayout) findView(R.id.loading_layout);
        mAdView = (U17DraweeView) findView(R.id.pay_recharge_ad);
        mRechargeRecyclerView = (RecyclerView) findView(R.id.pay_recharge_list);
        mListTitle = (TextView) findView(R.id.pay_recharge_list_title);
        mListDivider = findView(R.id.pay_recharge_list_divider);

        mAliPayCB = (CheckBox) findView(R.id.id_vip_ali_pay);
        mWeiXinCB = (CheckBox) findView(R.id.id_vip_wx_pay);
        mRelativeLayout_wx = (RelativeLayout) findView(R.id.id_open_vip_wx_layout);
        mRelativeLayout_alipayauto = (RelativeLayout) findView(R.id.id_open_vip_ali_layout);
        mRelativePhoneLayout = (RelativeLayout) findView(R.id.id_open_vip_phone_layout);


        mCoinNumInput = (EditText) findView(R.id.open_vip_recharge_amount_num);
        mMinus = (ImageView) findView(R.id.open_vip_recharge_amount_num_minus);
        mPlus = (ImageView) findView(R.id.open_vip_recharge_amount_num_plus);
        mUserName = (TextView) findView(R.id.pay_recharge_user_name);
        mAccountBalance = (TextView) findView(R.id.pay_recharge_account_balance);
        coinNumText = (TextView) findView(R.id.open_vip_recharge_coin_num);


        // Hides the auto-recharge switch and the two separator lines, which are not used on this
        // screen.
        findView(R.id.id_vip_ali_pay_auto_switch).setVisibility(View.GONE);//取消自动充值
        findView(R.id.id_vip_coin_pay_line).setVisibility(View.GONE);
        findView(R.id.id_vip_ali_pay_line).setVisibility(View.GONE);
        mCoinNumHint = (TextView) findView(R.id.recharge_coin_way_hint);
        open_vip_pay_ok = (TextView) findView(R.id.open_vip_pay_ok);

        // Syncs the two checkboxes with the initial payType before any click, so one of them shows
        // as checked at once.
        selectPayType(payType);
        mRelativePhoneLayout.setVisibility(View.GONE);

        // Builds the label from a 5-character prefix plus the nickname; buildUserNameSpan relies
        // on that prefix length to colour the two parts.
        mUserName.setText(buildUserNameSpan("当前账号：" + mU17UserEntity.getNickname()));
        mAccountBalance.setText(buildBalanceSpan());
        // On retry after an error, the whole load is run again, including the ad, not only the
        // list that failed.
        loading_layout.setOnLayoutErrorRetryListener(new OnLayoutErrorRetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        loadData();
    }

    /**
     * Shared by the first load and the retry listener, so cancelling first keeps a retry from
     * overlapping requests left over from the earlier attempt.
     */
    private void loadData() {

        /*取消所有请求（加载失败重试时也会调用）*/
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll(RechargeFragment.this.getActivity());
        loadRechargeItems();
        loadAd();
    }

    /**
     * 加载广告位数据
     */
    private void loadAd() {
        // Reset first so a retry waits for this new ad response, not for the one an earlier
        // attempt already reported.
        mIsAdFinish = false;
        // Requests ad location 2 and uses only the first entry of the returned list.
        String adLocationUrl = U17NetCfg.getAdLocatUrl(getActivity(), 2);
        GsonVolleyLoaderFactory
                .createListLoader(getActivity(), adLocationUrl, AD.class)
                .load(new GsonVolleyLoaderForList.GsonListLoaderCallback<AD>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        // Callbacks can arrive after the activity is closing, so view work happens
                        // only while it is alive. An ad failure just hides the banner and counts
                        // as finished, so it never blocks the overlay or shows the error screen.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            mIsAdFinish = true;
                            mAdView.setVisibility(View.GONE);
                            checkLoadingFinished();
                        }
                    }

                    @Override
                    public void onSuccess(List<AD> adEntityList) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            // A null or empty list takes the else branch, which hides the banner;
                            // in both branches the ad is then marked finished.
                            if (!DataTypeUtils.isEmpty(adEntityList)) {
                                mAdView.setVisibility(View.VISIBLE);
                                final AD ad = adEntityList.get(0);

                                // The ad cover is loaded through an ImageRequest that uses the
                                // cache path given here, then set on the drawee view with a
                                // controller that plays animations automatically and has
                                // tap-to-retry turned off.
                                ImageRequest imageRequest = new ImageRequest(ad.getCover(), -1, "/melsavio/cache/lrucache");
                                AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder()
                                        .setImageRequest(imageRequest)
                                        .setTapToRetryEnabled(false)
                                        .setAutoPlayAnimations(true)
                                        .build();
                                mAdView.setController(controller);

                                mAdView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SoundPoolManager.getInstance().play(getContext());

                                        String imgUrl = ad.getCover();
                                        List<U17Map> mapList = ad.getMapList();
                                        // A click does nothing unless the ad has key/value pairs;
                                        // these are copied into a map, and a later duplicate key
                                        // overwrites an earlier one.
                                        if (!DataTypeUtils.isEmpty(mapList)) {
                                            HashMap<String, String> paramsMap = new HashMap<String, String>();
                                            for (int i = 0, size = mapList.size(); i < size; i++) {
                                                U17Map map = mapList.get(i);
                                                paramsMap.put(map.getKey(), map.getVal());
                                            }
                                            // For link types 5 and 2 only, the cover URL is added
                                            // to the parameters under "cover" before
                                            // GoToHelper.goTo opens the target.
                                            if (ad.getLinkType() == 5
                                                    || ad.getLinkType() == 2) {
                                                paramsMap.put("cover", imgUrl);
                                            }
                                            GoToHelper.goTo(getActivity(), ad.getLinkType(), paramsMap);
                                        }
                                    }
                                });
                            } else {
                                mAdView.setVisibility(View.GONE);
                            }
                            mIsAdFinish = true;
                            checkLoadingFinished();
                        }
                    }
                }, getActivity());
    }

    /**
     * 加载完成
     */
    private void checkLoadingFinished() {
        // The null check covers a callback that arrives before the loading layout has been looked
        // up.
        if (mIsListFinish && mIsAdFinish && loading_layout != null)
            loading_layout.hideLoading();
    }

    /**
     * 列表选择数据回调
     *
     * @param position 点击位置
     * @param item     data
     */
    @Override
    public void onItemSelected(int position, RechargeItem item) {
        // Order matters here. showAmount(0) writes "0" into the field, and the text watcher then
        // sets the amount to 0 and the item flag to false. The three lines after it must run next
        // to replace those with the item's price and true. Because the watcher leaves the adapter
        // selection alone when the amount is 0, the clicked item stays highlighted.
        showAmount(0);
        mRechargeCoinNum = item.getPrice();
        String price = "立即支付：" + item.getPrice() + " 元";
        open_vip_pay_ok.setText(price);
        hideKeyboard(getActivity(), mCoinNumInput);
        isRechargeItemSelected1 = true;
    }

    /**
     * Hides the soft keyboard using the amount field's window token; if the input manager or view
     * is null it does nothing.
     */
    private void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            try {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        SoundPoolManager.getInstance().play(getContext());

        // Every click first plays the tap sound, then the view id picks the action.
        switch (view.getId()) {
            case R.id.open_vip_pay_ok:
                // The pay action runs a chain of checks in this order: logged in, a pay type set,
                // network connected, hosting PayActivity present, amount above zero. The first
                // check that fails shows a message or the no-network dialog and stops.
                if (U17UserCfg.getCurrentUser() == null) {
                    showToast("请您登录后再来");
                } else {
                    if (TextUtils.isEmpty(payType)) {
                        showToast("请选择支付方式");
                        return;
                    }
                    if (!ContextUtil.isNetworkConnected(getActivity())) {
                        NoNetworkDialog dialog = new NoNetworkDialog(getActivity());
                        dialog.show();
                        return;
                    }
                    PayActivity activity = getPayActivity();
                    if (activity != null) {
                        if (mRechargeCoinNum <= 0) {
                            showToast("请输入正确的充值数量");
                            return;
                        }
                        // The second argument is the amount times 100, the same figure shown in
                        // the coin label; for example, 10 becomes 1000. The float amount, pay
                        // type, a false flag and the item flag follow.
                        activity.payWithDefaults("coin",
                                (int) (mRechargeCoinNum * 100), mRechargeCoinNum,
                                payType, false, isRechargeItemSelected1);

                        // Three analytics events follow: pay type, amount as text, and whether the
                        // amount came from a list item or was entered by hand.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("payType", payType);
                        MobclickAgent.onEvent(getContext(), "my_fillmoney_recharge_type_click_V3", map);

                        HashMap<String, String> map1 = new HashMap<>();
                        map1.put("Amount", "" + mRechargeCoinNum);
                        MobclickAgent.onEvent(getContext(), "my_fillmoney_recharge_count_click_V3", map1);

                        MobclickAgent.onEvent(getContext(), isRechargeItemSelected1 ? "v3_fillmoney_appoint_click" : "v3_fillmoney_other_click");
                    }
                }
                break;
            case R.id.open_vip_recharge_amount_num_minus:

                // Any manual change to the amount clears the list highlight first.
                if (mAdapter != null)
                    mAdapter.setSelectedPosition(-1);
                String number = mCoinNumInput.getText().toString().trim();
                // Stops when the field is empty. Otherwise the step works on mRechargeCoinNum, not
                // on the field text, so after an item pick (field shows "0") minus goes from the
                // item price, for example 30 to 29.
                if (TextUtils.isEmpty(number)) {
                    return;
                }
                // Amounts of 1 or less are not decreased, which keeps the minus button from
                // producing an amount below 1.
                if (mRechargeCoinNum > 1) {
                    mRechargeCoinNum -= 1;
                    // showAmount fires the text watcher, which parses the new value back into the
                    // amount and clears the item flag.
                    showAmount(mRechargeCoinNum);
                    String price = "立即支付：" + mRechargeCoinNum + " 元";
                    open_vip_pay_ok.setText(price);
                } else {
                    showToast("充值金额不能小于1");
                }
                break;
            // Tapping the amount field only clears the list highlight; the amount changes later
            // through the text watcher.
            case R.id.open_vip_recharge_amount_num:
                if (mAdapter != null)
                    mAdapter.setSelectedPosition(-1);
                break;
            case R.id.open_vip_recharge_amount_num_plus:
                if (mAdapter != null)
                    mAdapter.setSelectedPosition(-1);
                // Adds 10 and caps at 9999; for example, 9995 becomes 10005, which is set to 9999
                // with a warning.
                mRechargeCoinNum += 10;
                if (mRechargeCoinNum > 9999) {
                    mRechargeCoinNum = 9999;
                    showToast("充值金额不能大于9999");
                }
                showAmount(mRechargeCoinNum);
                String price = "立即支付：" + mRechargeCoinNum + " 元";
                open_vip_pay_ok.setText(price);
                break;
            // Each pay-type row sets its type through selectPayType and sends its own analytics
            // event.
            case R.id.id_open_vip_ali_layout:
                selectPayType("alipay");
                MobclickAgent.onEvent(getContext(), "v3_fillmoney_zfb_click");
                break;
            case R.id.id_open_vip_wx_layout:
                selectPayType("wechat");
                MobclickAgent.onEvent(getContext(), "v3_fillmoney_wx_click");
                break;

        }
    }

    /**
     * Checks the box that matches the type and unchecks the other; a type other than these two
     * strings would leave both unchecked.
     */
    private void selectPayType(String type) {
        payType = type;
        mAliPayCB.setChecked(type.equals("alipay"));
        mWeiXinCB.setChecked(type.equals("wechat"));
    }

    /**
     * 绑定点击监听与输入框内容改变监听
     */
    private void bindListeners() {
        // The pay-type rows, not the checkboxes, get the click handler, so tapping anywhere in a
        // row changes the pay type.
        mRelativeLayout_alipayauto.setOnClickListener(this);
        mRelativeLayout_wx.setOnClickListener(this);
        open_vip_pay_ok.setOnClickListener(this);
        mMinus.setOnClickListener(this);
        mPlus.setOnClickListener(this);
        mCoinNumInput.setOnClickListener(this);
        // Runs on every edit of the amount field, including setText calls made by this class, so
        // it is the one place where typed text becomes mRechargeCoinNum.
        mCoinNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field sets the amount to 0 with no message, so clearing the field never
                // shows a warning.
                String num = s.toString().trim();
                if (TextUtils.isEmpty(num)) {
                    mRechargeCoinNum = 0;
                } else {
                    // The first pattern accepts only digits; the second finds leading zeros so
                    // they can be stripped.
                    String regex = "^\\d+$";
                    Pattern p = Pattern.compile(regex);
                    String regex02 = "^0+\\d*$";
                    Pattern p02 = Pattern.compile(regex02);
                    Matcher m = p.matcher(num);
                    Matcher m02 = p02.matcher(num);
                    if (m.find()) {
                        try {
                            // Integer.parseInt throws for digit strings too long for an int, for
                            // example "99999999999"; that case shows a message and sets the amount
                            // to 0.
                            mRechargeCoinNum = Integer.parseInt(num);
                        } catch (NumberFormatException e) {
                            showToast("输入金额异常");
                            mRechargeCoinNum = 0;
                        }
                        if (mRechargeCoinNum > 9999) {
                            // Putting "9999" back in the field fires this watcher again; on that
                            // second pass 9999 is within range and has no leading zero, so the
                            // nested call ends there.
                            mCoinNumInput.setText("9999");
                            mRechargeCoinNum = 9999;
                            showToast("充值金额不能大于9999");
                            mCoinNumInput.setSelection(("" + (int) mRechargeCoinNum).length());
                        } else {
                            // Strips leading zeros: "007" is rewritten as "7", which fires the
                            // watcher once more with clean text. A lone "0" has length 1 and is
                            // left as typed.
                            if (m02.find() && num.length() > 1) {
                                mCoinNumInput.setText("" + (int) mRechargeCoinNum);
                                mCoinNumInput.setSelection(("" + (int) mRechargeCoinNum).length());
                            }
                        }
                    } else {
                        // Any non-digit input, such as "1.5" or "-3", sets the amount to 0 and
                        // shows a message, so the pay button will refuse it.
                        mRechargeCoinNum = 0;
                        showToast("请输入正确的充值数量");
                    }
                }


                // A highlight is cleared only for a non-zero amount; this keeps the item
                // highlighted when showAmount(0) runs during item selection.
                if (mRechargeCoinNum != 0 && mAdapter != null) {
                    mAdapter.setSelectedPosition(-1);
                }

                // Always cleared, so any edit, even one made by code, marks the amount as not from
                // the list; callers that select an item set the flag back to true afterwards.
                isRechargeItemSelected1 = false;

                String price = "立即支付：" + mRechargeCoinNum + " 元";
                open_vip_pay_ok.setText(price);
                // For example, 25 becomes "2500.0 coins" text, since the float product keeps its
                // ".0"; buildCoinSpan colours all of it except the last 3 characters.
                coinNumText.setText(buildCoinSpan((mRechargeCoinNum * 100) + " 漫豆"));

            }
        });
    }

    /**
     * Writes the whole-number part into the field, moves the cursor to the end and updates the
     * coin label. Writing the field also triggers the text watcher, which overwrites
     * mRechargeCoinNum and clears the item flag.
     */
    private void showAmount(float amount) {
        mCoinNumInput.setText("" + (int) amount);
        mCoinNumInput.setSelection(("" + (int) amount).length());
        coinNumText.setText(buildCoinSpan((amount * 100) + " 漫豆"));

    }

    /**
     * 创建toolbar
     */
    private void setupToolbar() {
        // Does nothing when the fragment is not hosted by a PayActivity, and then no back handler
        // is installed either.
        PayActivity activity = getPayActivity();
        if (activity != null) {
            Toolbar toolbar = (Toolbar) findView(R.id.tool_bar);
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationIcon(R.mipmap.icon_back);
            }
            TextView textView = (TextView) toolbar.findViewById(R.id.tvTitle);
            textView.setText("充值漫豆");
            View menuReport = toolbar.findViewById(R.id.btRight);
            menuReport.setVisibility(View.GONE);
            // With one back-stack entry or none, back asks PayActivity to show the cancel-payment
            // dialog; with more entries it pops back through popBackOrFinish with this class's
            // name.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(getContext());
                    PayActivity payActivity = getPayActivity();
                    int count = getFragmentManager().getBackStackEntryCount();
                    if (count <= 1) {
                        if (payActivity != null && !payActivity.isFinishing()) {
                            payActivity.showCancelPayDialog();
                        }
                    } else {
                        if (payActivity != null && !payActivity.isFinishing()) {
                            payActivity.popBackOrFinish(RechargeFragment.class.getName());
                        }
                    }
                }
            });
        }
    }

    /**
     * The first 5 characters, the label prefix built in initViews, are coloured darker and the
     * nickname lighter; the fixed index relies on that prefix length.
     */
    private SpannableString buildUserNameSpan(String userName) {
        SpannableString spannableString = new SpannableString(userName);
        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.text_color_555555));
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.text_color_888888));
        spannableString.setSpan(span1, 0, 5, 0);
        spannableString.setSpan(span2, 5, spannableString.length(), 0);
        return spannableString;
    }

    private SpannableString buildPriceSpan(String price) {
        SpannableString spannableString = new SpannableString(price);
        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.text_color_FF6000));
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.text_color_555555));
        spannableString.setSpan(span1, 0, spannableString.length() - 1, 0);
        spannableString.setSpan(span2, spannableString.length() - 1, spannableString.length(), 0);
        return spannableString;
    }

    /**
     * Expects text ending in a 3-character unit suffix (a space and two characters), which
     * showAmount and the text watcher always add.
     */
    private SpannableString buildCoinSpan(String numCoin) {
        SpannableString spannableString = new SpannableString(numCoin);
        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.text_color_FF6000));
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.text_color_888888));
        spannableString.setSpan(span1, 0, spannableString.length() - 3, 0);
        spannableString.setSpan(span2, spannableString.length() - 3, spannableString.length(), 0);
        return spannableString;
    }

    /**
     * The balance text is a 3-character label, two spaces and the coin count; the first span
     * covers only the label, and the spaces and number take the second colour.
     */
    private SpannableString buildBalanceSpan() {
        String balance = "剩余:  " + mU17UserEntity.getCoin();
        SpannableString spannableString = new SpannableString(balance);
        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.text_color_555555));
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.text_color_888888));
        spannableString.setSpan(span1, 0, 3, 0);
        spannableString.setSpan(span2, 3, balance.length(), 0);
        return spannableString;
    }

    /**
     * Shows the overlay and clears the finished flag on every load or retry; the flag is set again
     * only by the success path.
     */
    private void loadRechargeItems() {
        mIsListFinish = false;
        loading_layout.showLoading();

        String url = U17NetCfg.getVipRechargeUrl(getActivity());
        GsonVolleyLoaderFactory.createListLoader(getActivity(), url, RechargeItem.class).load(new GsonVolleyLoaderForList.GsonListLoaderCallback<RechargeItem>() {
            @Override
            public void onError(int type, String errorMsg) {
                // Also checks isDetached, because the callback may arrive after the fragment has
                // left its activity.
                if (getPayActivity() != null && !getPayActivity().isFinishing() && !isDetached()) {
                    mIsListFinish = false;
                    loading_layout.showError(type);
                }
            }

            @Override
            public void onSuccess(List<RechargeItem> rechargeItemList) {
                if (getPayActivity() != null && !getPayActivity().isFinishing() && !isDetached()) {
                    if (!DataTypeUtils.isEmpty(rechargeItemList)) {
                        mRechargeRecyclerView.setVisibility(View.VISIBLE);
                        mListTitle.setVisibility(View.VISIBLE);
                        mListDivider.setVisibility(View.VISIBLE);

                        // A new adapter is built on every successful load, so a retry replaces the
                        // old one and its selection; items are shown in a three-column grid.
                        mAdapter = new RechargeAdapter(getActivity(), rechargeItemList);
                        mAdapter.setOnItemSelectListener(RechargeFragment.this);
                        GridLayoutManager layoutManager3Column = new GridLayoutManager(getContext(), 3);
                        mRechargeRecyclerView.setLayoutManager(layoutManager3Column);
                        mRechargeRecyclerView.setAdapter(mAdapter);
                        boolean hasCheckedItem = false;
                        RechargeItem first = rechargeItemList.get(0);
                        RechargeItem uncheckedItem = first;

                        // Looks for the first item the server marks as selected and falls back to
                        // the first item. Despite its name, uncheckedItem holds whichever item was
                        // chosen.
                        for (RechargeItem item : rechargeItemList) {
                            if (item.isSelected()) {
                                uncheckedItem = item;
                                hasCheckedItem = true;
                                break;
                            }
                        }
                        mCoinNumHint.setVisibility(View.VISIBLE);
                        // The index of the item that supplies the price is marked here.
                        // The price below comes from the item itself.
                        mAdapter.setSelectedPosition(rechargeItemList.indexOf(uncheckedItem));
                        // Same order as onItemSelected: the field is zeroed first, which lets the
                        // watcher reset the amount and flag, and the item's price and flag are
                        // written after it.
                        showAmount(0);
                        mRechargeCoinNum = uncheckedItem.getPrice();
                        String price = "立即支付：" + uncheckedItem.getPrice() + " 元";
                        open_vip_pay_ok.setText(price);
                        isRechargeItemSelected1 = true;
                        mIsListFinish = true;
                        checkLoadingFinished();


                    } else {//不可见列表
                        // With an empty or null list, the list, its title, divider and hint are
                        // hidden, and only manual entry remains.
                        mRechargeRecyclerView.setVisibility(View.GONE);
                        mListTitle.setVisibility(View.GONE);
                        mListDivider.setVisibility(View.GONE);
                        mCoinNumHint.setVisibility(View.GONE);
                        // With no list, the amount passed in the arguments is kept; a missing or
                        // non-positive amount falls back to 10 yuan. This branch also marks
                        // the list as finished.
                        if (mRechargeCoinNum <= 0) {
                            mRechargeCoinNum = 10;
                        }
                        // Writing the amount into the field fires the watcher, which sets the item
                        // flag to false, which is right here because no list item exists.
                        showAmount(mRechargeCoinNum);
                        String price = "立即支付：" + mRechargeCoinNum + " 元";
                        open_vip_pay_ok.setText(price);
                        mIsListFinish = true;
                        checkLoadingFinished();
                    }
                }
            }
        }, getActivity());
    }
}
