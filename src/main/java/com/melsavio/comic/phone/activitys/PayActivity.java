/*
 * Hosts the app's payment flows in one activity: opening VIP membership, buying comic chapters,
 * recharging coins and managing monthly renewal. onCreate reads a UI tag from the launch extras
 * and either adds a fragment to R.id.id_fragment_content or opens a dialog. A PayPresenter created
 * with this activity does the network work. The PayUIHandler methods implemented here
 * (showComicPrice, showTip, showPayMessage and others) turn results into dialogs, fragments or a
 * finished activity. Fragments are added and looked up with their class name as tag, so
 * showFragment, onKeyDown and showPayResultError share that rule. The caller gets the outcome
 * through setResult with one of the RESULT_PAY_* codes.
 */
package com.melsavio.comic.phone.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.dialog.DownloadPayDialog;
import com.melsavio.comic.phone.dialog.PayCoinDialog;
import com.melsavio.comic.phone.dialog.PayExistDialog;
import com.melsavio.comic.phone.dialog.RechargeCoinDialog;
import com.melsavio.comic.phone.dialog.SubscribeChapterDialog;
import com.melsavio.comic.phone.fragments.CashierFragment;
import com.melsavio.comic.phone.fragments.ContinuityMonthlyManagerFragment;
import com.melsavio.comic.phone.fragments.OpenVipMonthlyPaymentTipsFragment;
import com.melsavio.comic.phone.fragments.OpenVipPayFragment;
import com.melsavio.comic.phone.fragments.PayWaitingFragment;
import com.melsavio.comic.phone.fragments.RechargeFragment;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.BasePresenter;
import com.melsavio.commonui.dialog.FrozenUserDialog;
import com.melsavio.commonui.dialog.U17DetailHintDialog;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.PayWayRD;
import com.melsavio.loader.entitys.comic.ComicPriceRD;
import com.melsavio.models.FrozenDayData;
import com.melsavio.models.UserEntity;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PayActivity extends BaseActivity implements PayUIHandler {

    public static final String TAG = PayActivity.class.getSimpleName();

    // 调试用
    private static final boolean DEBUG = false;

    /**
     * Request code used by launchWithArgs and launchFromFragmentWithArgs, so callers can match it
     * in onActivityResult together with one of the RESULT_PAY_* codes below.
     */
    public static final int REQUEST_CODE_PAY = 0x1001;

    /**
     * Passed to setResult: success comes from showTip and from the cashier branch of onKeyDown,
     * and failure comes from the error dialogs. Aborted is sent only by showCouponList's cancel,
     * for codes outside its failure list.
     */
    public static final int RESULT_PAY_SUCCESS = 0x123;
    public static final int RESULT_PAY_FAILED = 0x124;
    public static final int RESULT_PAY_ABORTED = 0x125;

    /** 付费类型: 会员 */
    public static final int UI_TAG_OPEN_VIP = 0;
    /** 付费类型: 购买章节 */
    public static final int UI_TAG_CHAPTER = 1;
    /** 付费类型: 充值漫豆 */
    public static final int UI_TAG_RECHARGE_COIN = 2;

    /** 支付方式: 支付宝支付 */
    public static final String PAY_WAY_ALIPAY = "alipay";
    /** 支付方式: 微信支付 */
    public static final String PAY_WAY_WECHAT = "wechat";
    /** 支付方式: 漫豆支付 */
    public static final String PAY_WAY_COIN = "coinpay";
    /** 支付方式: 运营商支付 */
    public static final String PAY_TYPE_PHONE = "phone";

    /** 充值类型：充值vip */
    public static final int RECHARGE_TYPE_VIP = 1;
    /** 充值类型：充值漫豆 */
    public static final int RECHARGE_TYPE_COIN = 0;

    /**
     * Static, so the values outlive any single PayActivity instance; they are written and read
     * only through the static setters and getters below, starting from -1 and -3.
     */
    private static int sPayStatusCode = -1;
    private static int sPayErrorCode = -3;

    /**
     * Sentinel default for getInt lookups: in requestPayInfoByArgs a missing chapter_id_tag yields
     * NO_VALUE instead of 0, which tells "no single chapter" apart from a real id.
     */
    public static final int NO_VALUE = -1;

    /** 手机号码使用的key键 */
    public static final String KEY_PHONE_NUM = "phone_num_tag";
    /**
     * Key under which showPayWay stores the PayWayRD parcelable for
     * OpenVipMonthlyPaymentTipsFragment, next to the phone number under KEY_PHONE_NUM.
     */
    public static final String KEY_PAY_WAY = "pay_way_tag";

    /** 存储的跳转漫豆充值页 */
    public static int type = RECHARGE_TYPE_VIP;
    /** 用于开通vip通道启动 */
    public static int position = 0;

    /**
     * Launch extra that picks the branch in onCreate; besides the three UI_TAG_* constants,
     * onCreate also handles the raw values 3 to 7, and anything unknown falls to the open-VIP
     * page.
     */
    public static final String KEY_UI_TAG = "ui_tag";
    /**
     * This key and KEY_RETURN_FRAGMENT hold returnState and returnFragmentClassName in
     * onSaveInstanceState; onCreate reads them back only when savedInstanceState is not null.
     */
    public static final String KEY_RETURN_CODE = "return_code";
    public static final String KEY_RETURN_FRAGMENT = "return_fragment_class_name_key";

    /**
     * Captured in onCreate and used for every lookup and transaction here, while popBackOrFinish
     * and popAllBackStack work on the inherited baseFragmentManager.
     */
    private FragmentManager fragmentManager;

    /**
     * Created either by the recharge-coin branch of onCreate or lazily by showProgressState, which
     * reuses an existing instance.
     */
    private RechargeCoinDialog rechargeCoinDialog;
    /**
     * Shared by several flows: a new dialog is created only when none is on screen, otherwise the
     * showing one gets a new message and callback.
     */
    private U17DetailHintDialog detailHintDialog;
    /**
     * Replaced only when no frozen-user dialog is currently showing, so repeated calls do not
     * stack dialogs.
     */
    private FrozenUserDialog frozenUserDialog;

    /**
     * Debug-only lifecycle trace. It starts as "onCreate ", lifecycle methods append to it only
     * while it is non-empty and U17AppCfg.DEBUG is set, and popBackOrFinish adds it to its error
     * report.
     */
    private String stateLog = "";
    /**
     * Analytics suffix chosen in showCancelPayDialog from whichever of the recharge or open-VIP
     * fragments is visible, then appended to from.
     */
    private String backSuffix;

    /** 章节购买页面使用的参数 */
    private int comicId = 0;
    /**
     * Values set in this class: 0 via resetReturnState, 1 when pay() sends the user to recharge
     * coins, 2 when a chapter purchase finds the coin balance too low; other classes read it
     * through getReturnState.
     */
    private int returnState = 0;
    /**
     * Fragment class name that goes with returnState; only pay() sets it to a non-empty value
     * (OpenVipPayFragment).
     */
    private String returnFragmentClassName = "";

    /** pay界面的启动标识符 */
    private int uiTag = 0;
    /** 用于error back button pressed event時 */
    private boolean payFromDialog = false;

    /**
     * Finishes the activity when a dialog carrying this listener is dismissed; the isFinishing
     * check avoids asking to finish twice.
     */
    private DialogInterface.OnDismissListener finishOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!PayActivity.this.isFinishing()) {
                PayActivity.this.finish();
            }
        }
    };

    /**
     * Whole recharge units of 100 that cover the shortfall, by integer division of (payment + 100
     * - coin) / 100. E.g. payment 350 with 120 coins gives 330 / 100 = 3, the value showComicPrice
     * hands to showProgressState.
     */
    private int calcPayAmount(int payment, UserEntity userInfo) {
        return (payment + 100 - userInfo.getCoin())/100;
    }

    /**
     * Opens the open-VIP page, the same fragment onCreate shows for UI_TAG_OPEN_VIP.
     */
    public static void launch(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_UI_TAG, UI_TAG_OPEN_VIP);
        launchWithArgs(context, bundle);
    }

    /**
     * Also stores the comic id under open_vip_comic_id_tag; onCreate copies it into the static
     * position field.
     */
    public static void launchOpenVip(Context context, int comicId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_UI_TAG, UI_TAG_OPEN_VIP);
        bundle.putInt("open_vip_comic_id_tag", comicId);
        launchWithArgs(context, bundle);
    }

    /**
     * From an Activity the call uses startActivityForResult with REQUEST_CODE_PAY, so the caller
     * receives a RESULT_PAY_* code. Any other Context needs FLAG_ACTIVITY_NEW_TASK to start an
     * activity and gets no result back.
     */
    public static void launchWithArgs(Context context, Bundle bundle) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtras(bundle);
        if (context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, REQUEST_CODE_PAY);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Same as launch, but the result goes to the given fragment.
     */
    public static void launchFromFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_UI_TAG, UI_TAG_OPEN_VIP);
        launchFromFragmentWithArgs(fragment, bundle);
    }

    /**
     * Fragment counterpart of launchOpenVip, passing the comic id under the same key.
     */
    public static void launchOpenVipFromFragment(Fragment fragment, int comicId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_UI_TAG, UI_TAG_OPEN_VIP);
        bundle.putInt("open_vip_comic_id_tag", comicId);
        launchFromFragmentWithArgs(fragment, bundle);
    }

    /**
     * Starting through the fragment routes the result to that fragment's onActivityResult rather
     * than only to its host activity.
     */
    public static void launchFromFragmentWithArgs(Fragment fragment, Bundle bundle) {
        Intent intent = new Intent(fragment.getActivity(), PayActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, REQUEST_CODE_PAY);
    }

    /**
     * Static state: any code in the process can record a status here that later instances or
     * callers read through getPayStatusCode.
     */
    public static void setPayStatusCode(int payStatusCode) {
        sPayStatusCode = payStatusCode;
    }

    public static void setPayErrorCode(int payErrorCode) {
        sPayErrorCode = payErrorCode;
    }

    public static int getPayStatusCode() {
        return sPayStatusCode;
    }

    public static int getPayErrorCode() {
        return sPayErrorCode;
    }

    /**
     * Does nothing while finishing and never opens a second dialog while one is visible. A time of
     * zero or less picks the constructor without a time; showPayPage always passes -1.
     */
    private void showFrozenUserDialog(int time) {
        if (isFinishing()) {
            return;
        }
        if (frozenUserDialog == null || !frozenUserDialog.isShowing()) {
            if (time <= 0) {
                frozenUserDialog = new FrozenUserDialog(this);
            } else {
                frozenUserDialog = new FrozenUserDialog(this, time);
            }
            frozenUserDialog.show();
        }
    }

    /**
     * Opens CashierFragment with the price data. Type 0 sends comic id, price, VIP currency and
     * SMS flag; type 1 sends only the yaoQibi price. Any other type carries just from, type, read
     * tickets and the pay way.
     */
    @Override
    public void showPayInfo(int type, int comicId, float cost, int vipCurrency, boolean reSMS, float yaoQibi, int readTicket, String payWay) {
        if (isFinishing()) {
            return;
        }
        if (isLoadingDialogShowing()) {
            dismissLoadingDialog();
        }
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putInt("cashier_type", type);
        bundle.putInt("cashier_read_ticket", readTicket);
        if (type == 0) {
            bundle.putInt("cashier_data", comicId);
            bundle.putFloat("cashier_price", cost);
            bundle.putInt("cashier_vip_currency", vipCurrency);
            bundle.putBoolean("cashier_vip_sms", reSMS);
        } else if (type == 1) {
            bundle.putFloat("yaoqibi_price", yaoQibi);
        }
        bundle.putString("sign_pay_way", payWay);
        showFragment(CashierFragment.class.getName(), true, bundle);
    }

    /**
     * Failure path: toasts msg or a fixed failure text, sets RESULT_PAY_FAILED and finishes 300 ms
     * later through a Handler on the calling thread's looper; the toast call comes before the
     * finish.
     */
    @Override
    public void showPayMessage(int requestCode, String msg) {
        if (isFinishing()) {
            return;
        }
        if (isLoadingDialogShowing()) {
            dismissLoadingDialog();
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "支付失败";
        }
        showToast(msg);
        setResult(RESULT_PAY_FAILED);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PayActivity.this.finish();
            }
        }, 300);
    }

    /**
     * Puts msg into the shared hint dialog. Confirming repeats requestPayInfo with the same comic,
     * chapters and biz items; cancelling sets RESULT_PAY_FAILED and finishes after 300 ms.
     */
    @Override
    public void showPriceList(int requestCode, String msg, final int comicId, final List<Integer> chapterIds, final List<Integer> bizItemIds, final boolean auto) {
        if (isFinishing()) {
            return;
        }
        if (isLoadingDialogShowing()) {
            dismissLoadingDialog();
        }
        if (detailHintDialog == null || !detailHintDialog.isShowing()) {
            detailHintDialog = new U17DetailHintDialog(this);
            detailHintDialog.show();
        }
        detailHintDialog.setMessage(msg);
        detailHintDialog.setDetailHintCallback(new U17DetailHintDialog.DialogDetailHintCallback() {
            @Override
            public void onConfirm() {
                requestPayInfo(comicId, chapterIds, bizItemIds, auto);
            }

            @Override
            public void onCancel() {
                setResult(RESULT_PAY_FAILED);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PayActivity.this.finish();
                    }
                }, 300);
            }
        });
    }

    /**
     * Works like showPriceList, but confirming retries startPay rather than the price lookup, and
     * the message falls back to a fixed text when empty.
     */
    @Override
    public void showCouponList(final int requestCode, String msg, final int comicId, final List<Integer> chapterIds, final boolean isASC, final boolean autoPay) {
        if (isFinishing()) {
            return;
        }
        if (isLoadingDialogShowing()) {
            dismissLoadingDialog();
        }
        if (detailHintDialog == null || !detailHintDialog.isShowing()) {
            detailHintDialog = new U17DetailHintDialog(this);
            detailHintDialog.show();
        }
        detailHintDialog.setMessage(TextUtils.isEmpty(msg) ? "购买失败" : msg);
        detailHintDialog.setDetailHintCallback(new U17DetailHintDialog.DialogDetailHintCallback() {
            @Override
            public void onConfirm() {
                startPay(comicId, chapterIds, isASC, autoPay);
            }

            @Override
            public void onCancel() {
                // Only these three request codes are reported as a failed payment; any other code
                // reports RESULT_PAY_ABORTED to the caller.
                if (requestCode == -30001
                        || requestCode == -30002
                        || requestCode == -21601) {
                    setResult(RESULT_PAY_FAILED);
                } else {
                    setResult(RESULT_PAY_ABORTED);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PayActivity.this.finish();
                    }
                }, 300);
            }
        });
    }

    /**
     * Loads prices for the chapters. Without a logged-in user the activity finishes at once. With
     * autoPay the progress text goes into the hint dialog (reused if showing) instead of the modal
     * loading dialog. payFromDialog stays true until the next showFragment.
     */
    public void requestPayInfo(int comicId, List<Integer> chapterIds, List<Integer> bizItemIds, boolean autoPay) {
        if (U17UserCfg.getUserEntity() == null) {
            finish();
            return;
        }
        payFromDialog = true;
        if (autoPay) {
            if (detailHintDialog == null || !detailHintDialog.isShowing()) {
                detailHintDialog = new U17DetailHintDialog(this);
                detailHintDialog.show();
            }
            detailHintDialog.setLoadingMessage("正在获取支付信息,请稍后……");
        } else {
            showLoadingDialog("等待中", "正在获取支付信息,请稍后……");
        }
        getPayPresenter().loadComicPrice(comicId, chapterIds, bizItemIds, autoPay);
    }

    /**
     * Buys the chapters through the presenter. Any loading dialog is closed first, then the same
     * hint-dialog or loading-dialog choice as in requestPayInfo is made by autoPay. Called from
     * showComicPrice and from showCouponList's retry.
     */
    public void startPay(int comicId, List<Integer> chapterIds, boolean isASC, boolean autoPay) {
        if (isLoadingDialogShowing()) {
            dismissLoadingDialog();
        }
        if (autoPay) {
            if (detailHintDialog == null || !detailHintDialog.isShowing()) {
                detailHintDialog = new U17DetailHintDialog(this);
                detailHintDialog.show();
            }
            detailHintDialog.setLoadingMessage("正在购买中,请稍后……");
        } else {
            showLoadingDialog("支付中", "正在购买中,请稍后……");
        }
        getPayPresenter().subscribeComic(this, comicId, chapterIds, isASC, autoPay);
    }

    /**
     * Unlike the other error callbacks, this one leaves the activity open and the result unset; it
     * only drops the loading dialog and toasts msg.
     */
    @Override
    public void showLoadError(int type, String msg) {
        if (isFinishing()) {
            return;
        }
        dismissLoadingDialog();
        showToast(msg);
    }

    /**
     * Sends the stored comicId, which pay() resets to 0 after each payment.
     */
    public void confirmPing(String phoneNum, String code) {
        getPayPresenter().requestPhoneCode(phoneNum, code, comicId);
    }

    /**
     * Builds a fresh hint dialog each time instead of reusing detailHintDialog. Confirm asks the
     * presenter to refresh user info; cancel sets RESULT_PAY_FAILED and finishes after 300 ms. The
     * message is set after show().
     */
    @Override
    public void showNetworkError(int requestCode, String msg) {
        if (isFinishing()) {
            return;
        }
        if (isLoadingDialogShowing()) {
            dismissLoadingDialog();
        }
        U17DetailHintDialog dialog = new U17DetailHintDialog(this);
        dialog.setDetailHintCallback(new U17DetailHintDialog.DialogDetailHintCallback() {
            @Override
            public void onConfirm() {
                getPayPresenter().refreshUserInfo();
            }

            @Override
            public void onCancel() {
                setResult(RESULT_PAY_FAILED);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PayActivity.this.finish();
                    }
                }, 300);
            }
        });
        dialog.show();
        if (TextUtils.isEmpty(msg)) {
            msg = "支付失败";
        }
        dialog.setMessage(msg);
    }

    /**
     * Pops the top entry of the inherited baseFragmentManager. If popping throws, the activity
     * finishes instead. In debug builds with a named source, the fragment name, uiTag,
     * payFromDialog and the lifecycle trace are first sent through MobclickAgent.reportError.
     */
    public void popBackOrFinish(String fragmentName) {
        try {
            baseFragmentManager.popBackStack();
        } catch (Exception ex) {
            if (U17AppCfg.DEBUG && !TextUtils.isEmpty(fragmentName)) {
                String msg = "src:" + fragmentName + ",ui tag:" + uiTag + ",payFromDialog:" + payFromDialog;
                if (!TextUtils.isEmpty(stateLog)) {
                    msg += ",activity:" + stateLog + "\r\n";
                }
                MobclickAgent.reportError(MelsavioApp.getApp(), msg);
            }
            finish();
        }

    }

    /**
     * Hands the error to the PayWaitingFragment with status -1. If that fragment is missing or not
     * added, the error is dropped.
     */
    @Override
    public void showPayResultError(int requestCode, String msg) {
        if (isFinishing()) {
            return;
        }
        if (isLoadingDialogShowing()) {
            dismissLoadingDialog();
        }
        Fragment fragment = fragmentManager.findFragmentByTag(PayWaitingFragment.class.getName());
        if (fragment == null || !(fragment instanceof PayWaitingFragment) || !fragment.isAdded()) {
            return;
        }
        PayWaitingFragment payWaitingFragment = (PayWaitingFragment) fragment;
        payWaitingFragment.setPayStatusWithCode(-1, requestCode, msg);
    }

    /**
     * Success path: closes the loading and hint dialogs, sets RESULT_PAY_SUCCESS, schedules finish
     * in 300 ms and toasts message or a default success text.
     */
    @Override
    public void showTip(String message) {
        if (isFinishing()) {
            return;
        }
        if (isLoadingDialogShowing()) {
            dismissLoadingDialog();
        }
        if (detailHintDialog != null && detailHintDialog.isShowing()) {
            detailHintDialog.dismiss();
        }
        setResult(RESULT_PAY_SUCCESS);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PayActivity.this.finish();
            }
        }, 300);
        if (TextUtils.isEmpty(message)) {
            message = "支付成功";
        }
        showToast(message);
    }

    /**
     * Shows a loading dialog while the presenter loads the pay ways for phoneNum;
     * submitPhoneNumber only forwards here.
     */
    public void fetchPayWays(String phoneNum) {
        showLoadingDialog("获取支付方式", "获取支付方式中,请稍后……");
        getPayPresenter().loadPayWays(phoneNum);
    }

    public void submitPhoneNumber(String phoneNum) {
        fetchPayWays(phoneNum);
    }

    /**
     * Type 2 queries the frozen-day URL and shows the frozen-user dialog both on a non-null result
     * and on any error; a null success result shows nothing. Any other type opens
     * OpenVipPayFragment.
     */
    public void showPayPage(int type) {
        if (type == 2) {
            GsonVolleyLoaderFactory.createObjectLoader(this, U17NetCfg.getFrozenDayUrl(this), FrozenDayData.class).load(new GsonVolleyLoaderForObject.GsonLoaderCallback<FrozenDayData>() {
                @Override
                public void onSuccess(FrozenDayData result) {
                    if (result != null) {
                        showFrozenUserDialog(-1);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    showFrozenUserDialog(-1);
                }
            }, this);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("from", from);
            showFragment(OpenVipPayFragment.class.getName(), true, bundle);
        }

    }

    /**
     * Fragments are keyed by class name. A missing one is instantiated, given data and added; a
     * hidden one gets data as its new arguments and is shown. One that is already visible is left
     * as is and data is ignored. commitAllowingStateLoss lets the transaction run even after
     * onSaveInstanceState.
     */
    public void showFragment(String fragmentClassName, Boolean addToBackStack, Bundle data) {
        if (isFinishing()) {
            return;
        }
        // Reaching a fragment ends the dialog-driven state that popBackOrFinish reports.
        payFromDialog = false;
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentClassName);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, fragmentClassName);
            if (data != null) {
                fragment.setArguments(data);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction().add(R.id.id_fragment_content, fragment, fragmentClassName);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commitAllowingStateLoss();
        } else {
            if (fragment.isHidden()) {
                if (data != null) {
                    fragment.setArguments(data);
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction().show(fragment);
                if (addToBackStack) {
                    transaction.addToBackStack(null);
                }
                transaction.commitAllowingStateLoss();
            }
        }
        if (!TextUtils.isEmpty(stateLog) && !TextUtils.isEmpty(fragmentClassName) && U17AppCfg.DEBUG) {
            stateLog = stateLog.concat("show fragment: " + fragmentClassName);
        }
    }

    /**
     * Replaces any loading dialog with a payment one and asks the presenter to verify the account
     * for phoneNum and code.
     */
    public void startSignedPay(String phoneNum, String code) {
        if (isLoadingDialogShowing()) {
            dismissLoadingDialog();
        }
        showLoadingDialog("支付中", "正在购买中，请稍后……");
        getPayPresenter().verifyAccount(phoneNum, code);
    }

    /**
     * getPayPresenter casts the inherited presenter field back to PayPresenter, so it depends on
     * this method supplying that type.
     */
    @Override
    public BasePresenter createPresenter() {
        PayPresenter payPresenter = new PayPresenter(this);
        payPresenter.bindContext((Context) this);
        return payPresenter;
    }

    public void attachPresenterView() {
        getPayPresenter().attachView(this);
        // "继续支付": the pending order is paid again, or a new one made after CODE_NEED_REPAY.
        getPayPresenter().startPayment(this);
    }

    public PayPresenter getPayPresenter() {
        return (PayPresenter)presenter;
    }

    /**
     * Only adds to the debug trace; the configuration itself gets the default handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!TextUtils.isEmpty(stateLog) && U17AppCfg.DEBUG) {
            stateLog = stateLog.concat("onConfigurationChanged ");
        }
    }

    /**
     * Chooses the first screen. Recharge_type sets the static type (0 for coin, anything else
     * VIP). A fresh start without extras shows the open-VIP page; with extras, uiTag picks the
     * flow. After recreation only the return state and debug trace are read back, and the fragment
     * manager restores the fragments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        fragmentManager = getSupportFragmentManager();
        stateLog = "onCreate ";

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("Recharge_type")) {
            int rechargeType = bundle.getInt("Recharge_type");
            if (rechargeType == 0) {
                type = PayActivity.RECHARGE_TYPE_COIN;
            } else {
                type = PayActivity.RECHARGE_TYPE_VIP;
            }
        }

        from = getIntent().getStringExtra("from");
        if (savedInstanceState == null) {
            if (bundle == null) {
                bundle = new Bundle();
                bundle.putString("from", from);
                showFragment(OpenVipPayFragment.class.getName(), true, bundle);
            } else {
                if (TextUtils.isEmpty(from)) {
                    from = bundle.getString("from");
                }
                // Falls back to UI_TAG_OPEN_VIP when the extras carry no tag.
                uiTag = bundle.getInt(KEY_UI_TAG, UI_TAG_OPEN_VIP);
                // Stored in the static position field, so the value stays for later launches until
                // another launch overwrites it.
                if (bundle.containsKey("open_vip_comic_id_tag")) {
                    position = bundle.getInt("open_vip_comic_id_tag");
                }
                switch (uiTag) {
                    case UI_TAG_RECHARGE_COIN:
                        payFromDialog = true;
                        // The dialog is shown 200 ms later through the app's Handler; the coin
                        // cost defaults to 100 when coin_cost_tag is absent.
                        rechargeCoinDialog = new RechargeCoinDialog(this);
                        rechargeCoinDialog.setCoinCost(bundle.getInt("coin_cost_tag", 100));
                        MelsavioApp.getApp().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PayActivity.this.rechargeCoinDialog.show();
                            }
                        }, 200);
                        break;
                    case UI_TAG_CHAPTER:
                        payFromDialog = true;
                        // comicId is kept for confirmPing and pay(). The single chapter_id_tag (0
                        // if missing) becomes the product list and the full chapter list goes in
                        // as biz items; showComicPrice then takes its UI_TAG_CHAPTER branch.
                        comicId = bundle.getInt("comic_id_tag");
                        int chapterId = bundle.getInt("chapter_id_tag");
                        ArrayList<Integer> chapterIds = bundle.getIntegerArrayList("total_chapters_ids_tag");
                        ArrayList<Integer> products = new ArrayList<>();
                        products.add(chapterId);
                        requestPayInfo(comicId, products, chapterIds, false);
                        break;
                    // Opens the recharge page directly.
                    case 3:
                        Bundle phoneBundle = new Bundle();
                        phoneBundle.putString("from", from);
                        showFragment(RechargeFragment.class.getName(), true, phoneBundle);
                        break;
                    // Requests prices for all chapters with no biz items, leaving the comicId
                    // field untouched; showComicPrice answers uiTag 4 with a DownloadPayDialog.
                    case 4:
                        payFromDialog = true;
                        int payComicId = bundle.getInt("comic_id_tag");
                        List<Integer> chapterIds1 = bundle.getIntegerArrayList("total_chapters_ids_tag");
                        requestPayInfo(payComicId, chapterIds1, null, false);
                        break;
                    // Asks through a DownloadPayDialog first. Enter opens OpenVipPayFragment and
                    // clears finish-on-dismiss before dismissing; cancel sets it before
                    // dismissing.
                    case 5:
                        payFromDialog = true;
                        final DownloadPayDialog dialog = new DownloadPayDialog(this,
                                "主人选择的是VIP章节呢，开通后就能下载啦~",
                                "我要VIP",
                                "不嘛");
                        dialog.setEnterClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SoundPoolManager.getInstance().play(PayActivity.this);

                                Bundle bundle1 = new Bundle();
                                bundle1.putString("from", PayActivity.this.from);
                                showFragment(OpenVipPayFragment.class.getName(), true, bundle1);

                                dialog.setFinishOnDismiss(false);
                                dialog.dismiss();
                            }
                        });
                        dialog.setCancelClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SoundPoolManager.getInstance().play(PayActivity.this);
                                dialog.setFinishOnDismiss(true);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        break;
                    case 6:
                        // The fragment gets no arguments, and from is set only after it has been
                        // added.
                        showFragment(ContinuityMonthlyManagerFragment.class.getName(), true, null);
                        from = "continue_month";
                        break;
                    case 7:
                        // Auto-buy flow: requestPayInfoByArgs requests with autoPay true, and
                        // showComicPrice buys directly when the coins suffice.
                        requestPayInfoByArgs(bundle);
                        break;
                    // Also the path for any unknown tag.
                    case UI_TAG_OPEN_VIP:
                    default:
                        bundle = new Bundle();
                        bundle.putString("from", from);
                        showFragment(OpenVipPayFragment.class.getName(), true, bundle);
                        break;
                }
            }
        } else {
            // Outside debug builds the trace stays "onCreate ".
            if (U17AppCfg.DEBUG) {
                stateLog = savedInstanceState.getString("state");
            }

            // uiTag is not saved, so after recreation it stays 0 and showComicPrice matches none
            // of its branches.
            returnState = savedInstanceState.getInt(KEY_RETURN_CODE);
            returnFragmentClassName = savedInstanceState.getString(KEY_RETURN_FRAGMENT);
        }
        // Reached on all three start paths: fresh without extras, fresh with extras, and
        // recreated.
        getPayPresenter().onViewReady();
    }

    /**
     * Resets return state, stores comicId and requests with autoPay true. E.g. chapter_id_tag 12
     * gives the list [12]; if it is absent, NO_VALUE selects the whole total_chapters_ids_tag
     * list, which is null when that key is missing too.
     */
    public void requestPayInfoByArgs(Bundle bundle) {
        resetReturnState();
        int payComicId = bundle.getInt("comic_id_tag");
        comicId = payComicId;
        int chapterId = bundle.getInt("chapter_id_tag", NO_VALUE);
        ArrayList<Integer> chapterIds;
        // 单个章节优先，否则使用全部章节
        if (chapterId != NO_VALUE) {
            chapterIds = new ArrayList<>();
            chapterIds.add(chapterId);
        } else {
            chapterIds = bundle.getIntegerArrayList("total_chapters_ids_tag");
        }
        requestPayInfo(payComicId, chapterIds, null, true);
    }

    /**
     * Only adds to the debug trace after the default teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(stateLog) && U17AppCfg.DEBUG) {
            stateLog = stateLog.concat("onDestroy ");
        }
    }

    /**
     * Back key order: a visible CashierFragment handles back itself after RESULT_PAY_SUCCESS is
     * set. ContinuityMonthlyManagerFragment with exactly one back-stack entry finishes. A visible
     * PayWaitingFragment logs an event and pops. One or no entries asks through the cancel dialog;
     * anything else gets default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment activePadFragment = fragmentManager.findFragmentByTag(PayWaitingFragment.class.getName());
            Fragment cashierFragment = fragmentManager.findFragmentByTag(CashierFragment.class.getName());
            Fragment cmFragment = fragmentManager.findFragmentByTag(ContinuityMonthlyManagerFragment.class.getName());
            if (cashierFragment != null && cashierFragment.isVisible()) {
                setResult(RESULT_PAY_SUCCESS);
                ((CashierFragment)cashierFragment).handleBackPressed();
                return true;
            }
            if (cmFragment != null) {
                int size = fragmentManager.getBackStackEntryCount();
                if (size == 1) {
                    finish();
                    return true;
                }
            }
            if (activePadFragment != null && activePadFragment.isVisible()) {
                if (activePadFragment instanceof PayWaitingFragment) {
                    PayWaitingFragment wFragment = (PayWaitingFragment) activePadFragment;
                    String type = wFragment.getType();
                    if (from != null) {
                        // Removes the launch marker so the event path ends with the back suffix.
                        // E.g. "home,1openVip" becomes "home", and with type "vip" and a group
                        // user other than 1 the string becomes "home,1openvipPayBack". If both
                        // markers occur, only ,1rechargeVip is removed.
                        if (from.contains(",1rechargeVip")) {
                            from = from.replace(",1rechargeVip", "");
                        } else if (from.contains(",1openVip")) {
                            from = from.replace(",1openVip", "");
                        }
                    }
                    String suffix = "";
                    if ("vip".equals(type)) {
                        if (U17UserCfg.getUserEntity().getGroupUser() == 1) {
                            suffix = ",1chong" + type + "PayBack";
                        } else {
                            suffix = ",1open" + type + "PayBack";
                        }
                    } else if ("coin".equals(type)) {
                        suffix = ",1" + type + "WaitBack";
                    }
                    ArrayList<String> arrayList = ContextUtil.parseCommaList((from == null ? "" : from) + suffix);
                    if (arrayList != null && arrayList.size() > 0) {
                        // Sent with value 1 here, while showCancelPayDialog sends 0 for its list.
                        MobclickAgent.onEvent(this, arrayList, 1, arrayList.get(0));
                    }
                    // Finishes instead if the pop throws.
                    popBackOrFinish(PayWaitingFragment.class.getName());
                }
                return true;
            }
            // Consumes the key, so the activity stays until the user confirms in the dialog.
            if (fragmentManager.getBackStackEntryCount() <= 1) {
                showCancelPayDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes the intent to the presenter's onAlipayReturn; this runs only when the existing
     * instance is reused rather than a new one created.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getPayPresenter().onAlipayReturn(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!TextUtils.isEmpty(stateLog) && U17AppCfg.DEBUG) {
            stateLog = stateLog.concat("onRestart ");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(stateLog) && U17AppCfg.DEBUG) {
            stateLog = stateLog.concat("onResume ");
        }
    }

    /**
     * returnState and its fragment name are saved so onCreate can restore them after recreation;
     * the trace is saved only in debug builds.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_RETURN_CODE, returnState);
        outState.putString(KEY_RETURN_FRAGMENT, returnFragmentClassName);
        if (!TextUtils.isEmpty(stateLog) && U17AppCfg.DEBUG) {
            stateLog = stateLog.concat("onSaveInstanceState ");
            outState.putString("state", stateLog);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!TextUtils.isEmpty(stateLog) && U17AppCfg.DEBUG) {
            stateLog = stateLog.concat("onStop ");
        }
    }

    /**
     * Starts a payment. For category vip (any case), analytics events record length, way and
     * auto-pay. Coin payment checks the balance first; otherwise PayWaitingFragment is shown and
     * the presenter either pays by coin or creates an order. comicId is cleared afterwards.
     */
    public void pay(String category, int productNum, final float payment, String payWay, boolean autoPay, boolean hasTicket, boolean addToBackStack) {
        if (isLoadingDialogShowing()) {
            dismissLoadingDialog();
        }
        if (category.equalsIgnoreCase("vip")) {
            MobclickAgent.onEvent(this, "pay_vip_length_" + productNum);
            if (payWay.equals(PayActivity.PAY_WAY_ALIPAY)) {
                MobclickAgent.onEvent(this, "pay_vip_way_ali");
            } else if (payWay.equals(PayActivity.PAY_WAY_WECHAT)) {
                MobclickAgent.onEvent(this, "pay_vip_way_wx");
            } else if (payWay.equals(PayActivity.PAY_WAY_COIN)) {
                MobclickAgent.onEvent(this, "pay_vip_way_coin");
            }
            if (autoPay) {
                MobclickAgent.onEvent(this, "pay_vip_auto_pay_v3");
            }
            MobclickAgent.onEvent(this, "pay_open_vip_v3");
        }

        if (payWay.equals(PayActivity.PAY_WAY_COIN)) {
            // 漫豆不足时先去充值
            if (100.0 * payment > (float) U17UserCfg.getUserEntity().getCoin()) {
                final PayCoinDialog payCoinDialog = new PayCoinDialog(this, productNum, (int)(100.0 * payment));
                payCoinDialog.setOnRechargeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundPoolManager.getInstance().play(PayActivity.this);
                        payCoinDialog.dismiss();

                        Bundle bundle = new Bundle();
                        // coin_cost_tag carries (int)payment, e.g. 15 for 15.0. returnState 1 with
                        // OpenVipPayFragment records where the flow returns after recharging.
                        bundle.putInt("coin_cost_tag", (int)payment);
                        bundle.putString("from", from);
                        returnState = 1;
                        returnFragmentClassName = OpenVipPayFragment.class.getName();
                        showFragment(RechargeFragment.class.getName(), true, bundle);
                    }
                });
                payCoinDialog.show();
                return;
            }

            // The coin path always puts PayWaitingFragment on the back stack; the order path
            // follows addToBackStack.
            Bundle bundle = new Bundle();
            bundle.putString("key_message", "支付中……");
            bundle.putFloat("key_cost", payment);
            bundle.putString("key_type", category);
            bundle.putInt("key_num", productNum);
            bundle.putString("key_way", payWay);
            bundle.putString("from", from);
            showFragment(PayWaitingFragment.class.getName(),
                    true, bundle);
            getPayPresenter().payByCoin(payment, productNum, payWay, autoPay, comicId);
            // comicId applies to one payment only.
            comicId = 0;
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("key_message", "支付中……");
            bundle.putFloat("key_cost", payment);
            bundle.putString("key_type", category);
            bundle.putInt("key_num", productNum);
            bundle.putString("key_way", payWay);
            bundle.putString("from", from);
            showFragment(PayWaitingFragment.class.getName(), addToBackStack, bundle);
            getPayPresenter().createOrderAndPay(this, category, productNum, payment, payWay, autoPay, hasTicket, comicId);
            comicId = 0;
        }
    }

    /**
     * Does nothing without a logged-in user; otherwise passes the user's sign type to the
     * presenter.
     */
    public void cancelAutoRenew() {
        if (U17UserCfg.getUserEntity() != null) {
            showLoadingDialog("关闭自动续费", "正在关闭自动续费中，请稍后……");
            getPayPresenter().cancelAutoRenew(U17UserCfg.getUserEntity().getSignType());
        }
    }

    /**
     * Asks the presenter to refresh the user info, the same call the network-error dialog's
     * confirm makes.
     */
    public void refreshPayInfo() {
        getPayPresenter().refreshUserInfo();
    }

    public int getReturnState() {
        return returnState;
    }

    public String getReturnFragmentClassName() {
        return returnFragmentClassName;
    }

    public void resetReturnState() {
        returnState = 0;
        returnFragmentClassName = "";
    }

    /**
     * Pops synchronously, one entry per pass, until the back stack is empty.
     */
    public void popAllBackStack() {
        while (baseFragmentManager.getBackStackEntryCount() != 0) {
            baseFragmentManager.popBackStackImmediate();
        }
    }

    public void setReturnState(int state) {
        returnState = state;
    }

    /**
     * Reuses or creates the recharge dialog, sets state as its coin cost (the calcPayAmount result
     * from showComicPrice), makes it cancelable and shows it after 200 ms through a Handler on the
     * calling thread's looper.
     */
    @Override
    public void showProgressState(int state) {
        if (rechargeCoinDialog == null) {
            rechargeCoinDialog = new RechargeCoinDialog(this);
        }
        rechargeCoinDialog.setCoinCost(state);
        rechargeCoinDialog.setCancelable(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PayActivity.this.rechargeCoinDialog.show();
            }
        }, 200);
    }

    /**
     * Asks the presenter to sync the order status.
     */
    public void queryPayState() {
        getPayPresenter().syncOrderStatus();
    }

    /**
     * Both fragments are looked up when the dialog is built, but their visibility is checked at
     * click time. Exit picks a suffix (a visible recharge fragment wins over open-VIP), rewrites
     * from, sends an event and finishes. Cancelling the dialog leaves the activity open.
     */
    public void showCancelPayDialog() {
        final Fragment fragment = fragmentManager.findFragmentByTag(OpenVipPayFragment.class.getName());
        final Fragment rechargeFragment = fragmentManager.findFragmentByTag(RechargeFragment.class.getName());
        final PayExistDialog dialog = new PayExistDialog(this);
        dialog.setOnExitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(PayActivity.this);
                dialog.dismiss();
                if (rechargeFragment != null && rechargeFragment.isVisible()) {
                    backSuffix = ",1coinBack";
                } else if (fragment != null && fragment.isVisible()) {
                    if (U17UserCfg.getUserEntity().getGroupUser() == 1) {
                        backSuffix = ",1chongVipBack";
                    } else {
                        backSuffix = ",1openVipBack";
                    }
                }
                if (!TextUtils.isEmpty(backSuffix)) {
                    if (from != null) {
                        if (from.contains(",1rechargeVip")) {
                            from = from.replace(",1rechargeVip", "");
                        } else if (from.contains(",1openVip")) {
                            from = from.replace(",1openVip", "");
                        }
                    }
                    // E.g. from null with the recharge fragment visible gives ",1coinBack"; the
                    // change to from stays for the rest of the activity's life.
                    from = (from == null ? "" : from) + backSuffix;
                    ArrayList<String> eventArray = ContextUtil.parseCommaList(from);
                    if (eventArray != null && eventArray.size() > 0) {
                        MobclickAgent.onEvent(PayActivity.this, eventArray, 0, eventArray.get(0));
                    }
                }
                PayActivity.this.finish();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Same as pay with addToBackStack true.
     */
    public void payWithDefaults(String cat, int num, float sum, String payWay, boolean autoPay, boolean hasTicket) {
        pay(cat, num, sum, payWay, autoPay, hasTicket, true);
    }

    /**
     * Branches on uiTag. Tag 7 buys at once or opens recharge, tag UI_TAG_CHAPTER opens
     * SubscribeChapterDialog, and tag 4 opens a DownloadPayDialog. Other values only close the
     * loading dialog.
     */
    @Override
    public void showComicPrice(ComicPriceRD comicPriceRD, final int comicId, final List<Integer> chapterIds, List<Integer> bizItemIds) {
        if (isFinishing()) {
            return;
        }
        UserEntity userInfo = U17UserCfg.getUserEntity();
        if (isLoadingDialogShowing()) {
            dismissLoadingDialog();
        }
        if (uiTag == 7) {
            // Not enough coins: the hint dialog closes, returnState becomes 2 and the recharge
            // dialog shows the units from calcPayAmount.
            if (userInfo.getCoin() < comicPriceRD.payment_amount) {
                if (detailHintDialog != null && detailHintDialog.isShowing()) {
                    detailHintDialog.dismiss();
                }
                returnState = 2;
                showProgressState(calcPayAmount(comicPriceRD.payment_amount, userInfo));
            } else {
                resetReturnState();
                startPay(comicId, chapterIds, true, true);
            }
        } else if (uiTag == UI_TAG_CHAPTER) {
            resetReturnState();
            SubscribeChapterDialog subDialog = new SubscribeChapterDialog(this);
            // The launch extras are extended with the price fields before being handed to the
            // dialog.
            Bundle bundle = getIntent().getExtras();
            bundle.putInt("price_tag", comicPriceRD.chapterPrice);
            bundle.putInt("chapter_payment_amount_tag", comicPriceRD.payment_amount);
            bundle.putInt("chapter_original_price_tag", comicPriceRD.chapterOriginalPrice);
            bundle.putInt("total_chapters_amount_tag", comicPriceRD.comicPrice);
            bundle.putInt("total_chapters_original_amount_tag", comicPriceRD.comicOriginalPrice);
            // Tickets cover the purchase only if there is one per chapter, e.g. 3 tickets for 2
            // chapters gives true and 1 ticket gives false.
            bundle.putBoolean("is_use_reading_ticket", comicPriceRD.userTicket >= chapterIds.size());
            bundle.putInt("user_reading_ticket_num", comicPriceRD.userTicket);
            bundle.putInt("total_chapters_amount_with_ticket_tag", comicPriceRD.comicPriceWithTicket);
            subDialog.readArguments(bundle);
            subDialog.show();
            // Appends chapter_pay_dialog only once, so repeated price results do not grow from.
            if (from == null || !from.contains("chapter_pay_dialog")) {
                from = from == null ? "chapter_pay_dialog" : from + ",chapter_pay_dialog";
            }
        } else if (uiTag == 4) {
            // true when the balance is below the price; the enter button then leads to recharging
            // instead of paying.
            boolean isAutoBuy = U17UserCfg.getUserEntity().getCoin() < comicPriceRD.payment_amount;
            String ticketStr = "";
            // The ticket count shown is the smaller of tickets held and chapters chosen: 2 tickets
            // for 3 chapters shows 2, and 5 tickets shows 3. A zero payment omits the coin part,
            // and the comma appears only when both parts are present.
            if (comicPriceRD.userTicket != 0) {
                if (comicPriceRD.userTicket < chapterIds.size()) {
                    ticketStr = comicPriceRD.userTicket+"张阅读券";
                } else {
                    ticketStr = chapterIds.size()+"张阅读券";
                }
            }
            String coinStr = "";
            if (comicPriceRD.payment_amount != 0) {
                coinStr = comicPriceRD.payment_amount + "漫豆";
            }
            ticketStr = "您选择了订阅章节，使用"+
                    ticketStr+
                    (!TextUtils.isEmpty(ticketStr) && !TextUtils.isEmpty(coinStr) ? "," : "") +
                    coinStr +
                    "解锁姿势，即可免费下载或阅读";
            final boolean finalIsAutoBuy = isAutoBuy;
            final DownloadPayDialog dialog = new DownloadPayDialog(this,
                    ticketStr,
                    isAutoBuy ? "去充值" : "去支付",
                    "不嘛");
            dialog.setEnterClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(PayActivity.this);

                    if (finalIsAutoBuy) {
                        returnState = 2;
                        showFragment(RechargeFragment.class.getName(), true, null);
                    } else {
                        resetReturnState();
                        // is_auto_bug from the extras (false if absent) goes in as isASC, and
                        // autoPay is false, so the modal loading dialog is used.
                        boolean autoBug = getIntent().getExtras().getBoolean("is_auto_bug", false);
                        startPay(comicId, chapterIds, autoBug, false);
                    }

                    dialog.setFinishOnDismiss(false);
                    dialog.dismiss();
                }
            });
            dialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(PayActivity.this);
                    dialog.setFinishOnDismiss(true);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * A non-null PayWayRD opens OpenVipMonthlyPaymentTipsFragment with the phone number and pay
     * ways; null only toasts, leaving the current page.
     */
    @Override
    public void showPayWay(PayWayRD payWay, String phoneNumber) {
        if (isFinishing()) {
            return;
        }
        dismissLoadingDialog();
        if (payWay != null) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_PHONE_NUM, phoneNumber);
            bundle.putParcelable(KEY_PAY_WAY, payWay);
            showFragment(OpenVipMonthlyPaymentTipsFragment.class.getName(), true, bundle);
        } else {
            showToast("获取失败");
        }
    }

}
