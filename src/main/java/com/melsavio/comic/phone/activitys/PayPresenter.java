/*
 * Runs the purchase flow for coin and VIP products and for comic chapters. It asks the server for
 * an order, then hands that order to Alipay (an app intent or a PayTask on a worker thread) or to
 * the WeChat SDK, or pays with coins directly, and afterwards polls the server for the order
 * status. Results come back either as payHandler messages or through onResume, which reads the
 * status codes PayActivity holds statically and passes them to onAlipayResult or onWxPayResult.
 * Fields remember the last request and pending order so startPayment and syncOrderStatus can reuse
 * them. bindContext must run before any request, and registerWxApp (run by onViewReady) before a
 * WeChat payment.
 */
package com.melsavio.comic.phone.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.melsavio.comic.phone.pay.PayResult;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.BasePresenter;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.PayOrderResult;
import com.melsavio.loader.entitys.PayWayRD;
import com.melsavio.loader.entitys.PhoneCodeRD;
import com.melsavio.loader.entitys.RefreshPayResult;
import com.melsavio.loader.entitys.SubscribeComicReturnData;
import com.melsavio.loader.entitys.VIPMonthListResult;
import com.melsavio.loader.entitys.comic.ComicPriceRD;
import com.melsavio.utils.VolleySingleton;
import com.melsavio.utils.event.RefreshVipAutoBuyEvent;
import com.melsavio.utils.event.SubscribeEvent;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PayPresenter extends BasePresenter {

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the presenter; messages posted from the PayTask worker thread are handled
     * there.
     */
    Handler payHandler;
    private Context context;
    /**
     * Message codes for payHandler: a raw Alipay SDK result, a check toast, a successful status
     * sync, and a delayed status-sync retry.
     */
    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_CHECK_RESULT = 2;
    private static final int MSG_REFRESH_RESULT = 3;
    private static final int MSG_SYNC_RETRY = 4;
    public static final String PRODUCT_ID_COIN = "2";
    public static final String PRODUCT_ID_VIP = "1";
    /**
     * When a status sync fails with this code, needRepay is set and no retry is queued, so the
     * next startPayment creates a fresh order instead of reusing the old one.
     */
    public static final int CODE_NEED_REPAY = -21700;
    public static final int CODE_ERROR_SECONDARY = -21701;

    /**
     * Derived from the category in createOrderAndPay ("coin", "vip", anything else); it only
     * selects which analytics event names are logged.
     */
    private static final int PAY_TYPE_COIN = 1;
    private static final int PAY_TYPE_VIP = 2;
    private static final int PAY_TYPE_OTHER = 3;

    /**
     * Static, so it is shared across presenter instances; syncOrderStatus copies pendingOrderId
     * into it on each sync.
     */
    public static String orderId;

    /**
     * Set by a successful order creation or by requestPhoneCode; null or empty makes startPayment
     * create a new order (except for "coinpay"). It is also the id sent in the status and
     * month-check URLs.
     */
    private String pendingOrderId;
    /**
     * Full server order for the current payment; startPayment reads it for the alipay and wechat
     * channels, and onWxPayResult reads its pay_type.
     */
    private PayOrderResult payOrder;

    /**
     * Parameters of the last purchase request, kept so startPayment can rebuild the same order and
     * so MSG_REFRESH_RESULT can pick the reason and amount to show.
     */
    private String payChannel;
    private float coinAmount;
    private int productNum;
    private String payCategory;
    private boolean autoPay;
    private boolean useCoupon;
    private int payMode;
    private int payType;
    private static final int REQUEST_CODE_SMS = 1080;

    /**
     * Counts status syncs; MSG_SYNC_RETRY gives up when it reaches 5 and resets it then. A
     * successful sync also resets it.
     */
    private int syncRetryCount = 0;

    /**
     * Set by startPayment just before handing off to an external app and cleared on failure, on a
     * successful sync or when retries give up; onResume uses them to decide which result handler,
     * if any, to run.
     */
    private boolean wechatPaying = false;
    private boolean alipayPaying = false;
    /**
     * Set when a sync reports CODE_NEED_REPAY; startPayment then creates a new order with autoPay
     * forced off and clears the flag.
     */
    private boolean needRepay = false;

    private BaseActivity activity;
    /**
     * True after verifyAccount; it makes syncOrderStatus call refreshUserInfo instead of polling
     * the order status. createOrderAndPay, payByCoin and subscribeComic reset it.
     */
    private boolean usePhoneVerify = false;

    public PayPresenter(PayUIHandler handler) {
        super(handler);
        payHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PAY_RESULT: {
                        // PayResult parses the raw string that PayTask.pay returned on the worker
                        // thread.
                        PayResult payResult = new PayResult((String) msg.obj);
                        String resultInfo = payResult.getResultStatus();
                        String resultStatus = resultInfo;

                        // Only these two status strings lead to a server status sync; any other
                        // value is shown as a failure without contacting the server.
                        if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "9000")) {
                            syncOrderStatus();
                            if (payType == PAY_TYPE_VIP) {
                                MobclickAgent.onEvent(context, autoPay ? "v3_mine_charge_channel_zfbauto" : "v3_mine_charge_channel_zfb");
                            } else if (payType == PAY_TYPE_COIN) {
                                MobclickAgent.onEvent(context, "v3_fillmoney_zfb_sucess");
                            }

                        } else {
                            getUiHandler().showPayResultError(0, "支付失败");
                            if (payType == PAY_TYPE_COIN) {
                                MobclickAgent.onEvent(context, "v3_fillmoney_zfb_fail");
                            } else if (payType == PAY_TYPE_VIP) {
                                MobclickAgent.onEvent(context, "v3_mine_charge_channel_zfberror");
                            }
                        }
                        break;
                    }
                    case MSG_CHECK_RESULT: {
                        getUiHandler().showToast("检查结果为:" + msg.obj);
                        break;
                    }
                    // Reached only after a sync returned data. Both paying flags are cleared so
                    // onResume does not handle the same payment again. Coin purchases use reason 1
                    // and the truncated amount (12.9 gives 12); VIP purchases use reason 0, the
                    // product count and a RefreshVipAutoBuyEvent; any other category uses reason 2
                    // and amount 0.
                    case MSG_REFRESH_RESULT:
                        wechatPaying = false;
                        alipayPaying = false;
                        int reason = 0;
                        int amount = 0;
                        boolean isInstantUpdate = true;
                        RefreshPayResult result = (RefreshPayResult) msg.obj;
                        if (payCategory.equalsIgnoreCase("coin")) {
                            reason = 1;
                            amount = (int) coinAmount;
                        } else if (payCategory.equalsIgnoreCase("vip")) {
                            reason = 0;
                            amount = productNum;
                            isInstantUpdate = false;
                        } else {
                            reason = 2;
                        }
                        if (!isInstantUpdate) {
                            EventBus.getDefault().post(new RefreshVipAutoBuyEvent());
                        }
                        getUiHandler().showPayInfo(reason, amount, coinAmount, 0, false, amount, result == null ? 0 : result.giveReadCoupon, payChannel);
                        break;
                    // syncOrderStatus increments the counter before each request, so the fifth
                    // failed request leaves it at 5 and this branch gives up. Up to four retries
                    // follow the first try. msg.obj holds the server error text, or null for an
                    // empty result, which falls back to the generic message.
                    case MSG_SYNC_RETRY:
                        if (syncRetryCount >= 5) {
                            wechatPaying = false;
                            alipayPaying = false;
                            getUiHandler().showPayResultError(0, msg.obj == null ? "支付失败" : msg.obj.toString());
                            syncRetryCount = 0; // reset for next retry
                        } else {
                            syncOrderStatus();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * create order and pay
     *
     * @param activity
     * @param category
     * @param count
     * @param price
     * @param payChannel
     * @param autoPay
     * @param useCoupon
     * @param payMode
     */
    public void createOrderAndPay(final Activity activity, String category, final int count, final float price,
                                  final String payChannel, boolean autoPay, boolean useCoupon, int payMode) {
        // A direct purchase is never the phone-verify flow, so the flag is cleared before a later
        // sync runs.
        usePhoneVerify = false;
        this.payCategory = category;
        this.productNum = count;
        this.coinAmount = price;
        this.payChannel = payChannel;
        this.autoPay = autoPay;
        this.useCoupon = useCoupon;
        this.payMode = payMode;

        // Status codes are reset to the values onAlipayResult and onWxPayResult treat as
        // "waiting", so an onResume before the external app reports shows a waiting message and
        // not a stale result.
        PayActivity.setPayStatusCode(-1);
        PayActivity.setPayErrorCode(-3);
        if (category.equalsIgnoreCase("coin")) {
            payType = PAY_TYPE_COIN;
        } else if (category.equalsIgnoreCase("vip")) {
            payType = PAY_TYPE_VIP;
        } else {
            payType = PAY_TYPE_OTHER;
        }
        // The same order URL serves every channel; the channel, amount and flags all go into it.
        String url = U17NetCfg.getAlipayPayUrl(context, category, String.valueOf(count), payChannel, price, autoPay, useCoupon, payMode);
        GsonVolleyLoaderFactory.createObjectLoader(context, url, PayOrderResult.class).
                load(new GsonVolleyLoaderForObject.GsonLoaderCallback<PayOrderResult>() {
                    @Override
                    public void onError(int code, String error) {
                        // Callbacks that arrive after the screen is finishing are dropped.
                        // Otherwise the order is cleared so the next startPayment asks for a new
                        // one.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // cancel order.
                        pendingOrderId = null;
                        payOrder = null;

                        if (payType == PAY_TYPE_COIN) {
                            // Any channel other than "alipay" is logged with the WeChat failure
                            // events.
                            MobclickAgent.onEvent(context, payChannel.equals("alipay") ? "v3_fillmoney_zfb_fail" : "v3_fillmoney_wx_fail");
                        } else if (payType == PAY_TYPE_VIP) {
                            MobclickAgent.onEvent(context, payChannel.equals("alipay") ? "v3_mine_charge_channel_zfberror" : "v3_mine_charge_channel_wxerror");
                        }
                        getUiHandler().showPayResultError(code, error);
                    }

                    @Override
                    public void onSuccess(PayOrderResult result) {
                        // A result counts as an order only if it has a non-empty orderid.
                        // startPayment then finds pendingOrderId set and goes straight to the
                        // channel dispatch.
                        if (result != null && !TextUtils.isEmpty(result.orderid)) {
                            pendingOrderId = result.orderid;
                            payOrder = result;
                            startPayment(activity);
                        } else {
                            pendingOrderId = null;
                            payOrder = null;
                            getUiHandler().showPayResultError(0, "获取订单失败");
                        }

                    }
                }, context);
    }

    /**
     * bind current context to this presenter.
     *
     * @param c
     */
    public void bindContext(Context c) {
        // The context must be a BaseActivity, or the cast throws; both fields then refer to the
        // same object, and the activity field is the one the isFinishing guards check.
        this.context = c;
        this.activity = (BaseActivity) context;
    }

    /**
     * start payment process.
     */
    public void startPayment(final Activity activity) {
        // The guard checks the activity bound in bindContext, not the parameter; the parameter is
        // only passed on to create the order or launch Alipay.
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        // Retrying a payment after CODE_NEED_REPAY always drops auto-renewal and reuses the stored
        // parameters.
        if (needRepay) { // create a new order
            autoPay = false;
            createOrderAndPay(activity, payCategory, productNum, coinAmount, payChannel, autoPay, useCoupon, payMode);
            needRepay = false;
        } else if (TextUtils.isEmpty(pendingOrderId) && !payChannel.equals("coinpay")) {
            createOrderAndPay(activity, payCategory, productNum, coinAmount, payChannel, autoPay, useCoupon, payMode);
        } else {
            // alipayPaying is set only for the app-intent path (pay_type 1); the PayTask path
            // reports through MSG_PAY_RESULT instead. The && means payOrder is read only for the
            // alipay channel, so coinpay can run with no order.
            wechatPaying = "wechat".equals(payChannel);
            alipayPaying = "alipay".equals(payChannel) && payOrder.pay_type == 1;
            PayActivity.setPayErrorCode(-3);
            PayActivity.setPayStatusCode(-1);
            if (payChannel.equals("coinpay")) {
                payByCoin(coinAmount, productNum, payChannel, autoPay, payMode);
            } else if (payChannel.equals("alipay")) {
                startPay(activity, payOrder);
            } else if (payChannel.equals("wechat")) {
                sendWechatPay(payOrder.appid, payOrder.partnerid, payOrder.prepayid, payOrder.noncestr,
                        payOrder.timestamp, payOrder.sign, payOrder.orderid, payOrder.message, payOrder.pay_type);
            }
        }
    }

    /**
     * pay with alipay, through the alipay app for pay_type 1, else through the sdk.
     */
    private void startPay(final Activity activity, final PayOrderResult orderResult) {
        // The order's message is the Alipay pay string; when it is empty nothing is launched and
        // no UI callback is made.
        final String payInfo = orderResult.getMessage();
        if (!TextUtils.isEmpty(payInfo)) {
            // pay_type 1 opens the Alipay app through a URI with the pay string appended; the
            // outcome arrives later via onAlipayReturn and onResume.
            if (orderResult.pay_type == 1) {
                if (!isAlipayInstalled()) {
                    getUiHandler().showPayResultError(0, "请安装支付宝客户端");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + payInfo));
                // Checks that some installed app can handle the URI before startActivity, since
                // starting an intent nothing handles would throw.
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    getUiHandler().showPayResultError(0, "打开支付宝客户端失败");
                } else {
                    activity.startActivity(intent);
                }
                return;
            }
            // PayTask.pay blocks until the user finishes, so it runs on a new thread and its
            // result string is posted to payHandler.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(activity);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo, true);

                    Message msg = Message.obtain();
                    msg.what = MSG_PAY_RESULT;
                    msg.obj = result;
                    payHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    /**
     * send wechat pay request.
     *
     * @param appid
     * @param partnerid
     * @param prepayid
     * @param noncestr
     * @param timestamp
     * @param sig
     * @param orderno
     * @param message    web url for pay_type==1|web
     * @param pay_type
     */
    private void sendWechatPay(String appid, String partnerid, String prepayid, String noncestr,
                               String timestamp, String sig, String orderno, String message, int pay_type) {
        // wxApi is set by registerWxApp, which onViewReady runs.
        if (!wxApi.isWXAppInstalled()) {
            getUiHandler().showPayResultError(0, "请安装微信客户端");
            return;
        }
        // pay_type 1 opens the message as a web page inside WeChat; any other value sends a native
        // pay request built from the order's signing fields.
        if (pay_type == 1) {
            OpenWebview.Req webpage = new OpenWebview.Req();
            webpage.url = message;
            wxApi.sendReq(webpage);
        } else {
            PayReq req = new PayReq();
            req.appId = appid;
            req.partnerId = partnerid;
            req.prepayId = prepayid;
            // The package value is a fixed string, not taken from the order.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = noncestr;
            req.timeStamp = timestamp;
            req.sign = sig;
            wxApi.sendReq(req);
        }
    }

    /**
     * load vip months.
     *
     * @param listener
     */
    public void loadVipMonths(final VIPMonthsListResultListener listener) {
        // PayActivity.type 0 loads the activities list and 1 loads the month list; any other value
        // sends no request, and the listener is never called.
        if (PayActivity.type == 0) {
            GsonVolleyLoaderFactory.createObjectLoader(context, U17NetCfg.getVipActivitiesUrl(context), VIPMonthListResult.class)
                    .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<VIPMonthListResult>() {
                        @Override
                        public void onError(int code, String error) {
                            listener.onFailure(code, error);
                            return;
                        }

                        @Override
                        public void onSuccess(VIPMonthListResult result) {
                            listener.onSuccess(result);
                            return;
                        }
                    }, context);
        }
        if (PayActivity.type == 1) {
            GsonVolleyLoaderFactory.createObjectLoader(context, U17NetCfg.getVipMonthsUrl(context), VIPMonthListResult.class)
                    .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<VIPMonthListResult>() {
                        @Override
                        public void onError(int code, String error) {
                            listener.onFailure(code, error);
                        }

                        @Override
                        public void onSuccess(VIPMonthListResult result) {
                            listener.onSuccess(result);
                        }
                    }, context);
        }

    }

    public interface VIPMonthsListResultListener {
        void onSuccess(VIPMonthListResult result);

        void onFailure(int code, String error);
    }

    /**
     * load pay ways.
     *
     * @param payWay
     */
    public void loadPayWays(final String payWay) {
        GsonVolleyLoaderFactory.createObjectLoader(context, U17NetCfg.getMonthPayBeforeUrl(context, payWay), PayWayRD.class)
                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<PayWayRD>() {
                    @Override
                    public void onError(int code, String error) {
                        getUiHandler().showLoadError(code, error);
                    }

                    @Override
                    public void onSuccess(PayWayRD result) {
                        getUiHandler().showPayWay(result, payWay);
                    }
                }, this);
    }


    /**
     * verify phone and code.
     *
     * @param phone
     * @param code
     */
    public void verifyAccount(String phone, String code) {
        // Marks the phone-verify flow so later syncs go to refreshUserInfo; a successful
        // verification also refreshes at once.
        usePhoneVerify = true;
        GsonVolleyLoaderFactory.createObjectLoader(context, U17NetCfg.getMonthPayUrl(context, phone, code), Object.class)
                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
                    @Override
                    public void onError(int code, String error) {
                        getUiHandler().showPayMessage(code, error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        refreshUserInfo();
                    }
                }, context);
    }

    /**
     * request phone code for account verify.
     *
     * @param writePhone
     * @param phone
     * @param type
     */
    public void requestPhoneCode(String writePhone, String phone, int type) {
        GsonVolleyLoaderFactory.createObjectLoader(context, U17NetCfg.getMonthPayCodeUrl(context, writePhone, phone, type), PhoneCodeRD.class)
                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<PhoneCodeRD>() {
                    @Override
                    public void onError(int code, String error) {
                        // A failed code request leaves an empty order id, so startPayment will
                        // create a new order for non-coin channels.
                        pendingOrderId = "";
                        getUiHandler().showToast(error);
                    }

                    @Override
                    public void onSuccess(PhoneCodeRD result) {
                        // The order id from the code request is what refreshUserInfo later sends
                        // in its month-check URL.
                        pendingOrderId = result.order_id;
                    }
                }, context);
    }

    /**
     * cancel pending request.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Stopping the view cancels queued requests tagged with the bound context.
        cancelRequests();
    }

    public void cancelAutoRenew(int status) {
        String url = U17NetCfg.getUnsignUrl(context, status);
        GsonVolleyLoaderFactory.createObjectLoader(context, url, RefreshPayResult.class)
                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<RefreshPayResult>() {
                    @Override
                    public void onError(int code, String error) {
                        getUiHandler().showPayMessage(code, error);
                    }

                    @Override
                    public void onSuccess(RefreshPayResult result) {
                        // The response carries a fresh key and user record, which replace the
                        // saved ones.
                        U17UserCfg.saveKey(result.key);
                        U17UserCfg.saveUser(result.user);
                        getUiHandler().showTip("关闭自动续费成功");
                    }
                }, this);
    }

    /**
     * @param payMode
     * @param productNum
     * @param userInputCoinAmount
     * @param payChannel
     * @param isAuto
     */
    public void payByCoin(float userInputCoinAmount, final int productNum, final String payChannel, boolean isAuto, int payMode) {
        // Coin purchases complete in a single request and never go through syncOrderStatus, so the
        // result is shown directly from the response.
        usePhoneVerify = false;
        this.payChannel = payChannel;
        this.coinAmount = userInputCoinAmount;
        this.productNum = productNum;
        this.autoPay = isAuto;
        this.payMode = payMode;
        GsonVolleyLoaderForObject<RefreshPayResult> loader = GsonVolleyLoaderFactory.createObjectLoader(context, U17NetCfg.getBuyVipToCoinUrl(context, payMode), RefreshPayResult.class);
        Map<String, String> map = new HashMap<String, String>();
        map.put("product_id", PRODUCT_ID_COIN);
        // The amount is sent in hundredths, rounded to the nearest one: 12.5 gives 1250.
        int coinNum = (int) Math.round(100.0 * userInputCoinAmount);
        map.put("coin_num", "" + coinNum);
        map.put("product_num", "" + productNum);
        map.put("way", "coin");
        // The auto-renew flag is sent as "1" or "0".
        String value = isAuto ? "1" : "0";

        map.put("auto_pay", value);
        loader.loadWithHeaderPair(new GsonVolleyLoaderForObject.GsonLoaderCallback<RefreshPayResult>() {

            @Override
            public void onError(int code, String error) {
                getUiHandler().showPayResultError(code, error);
            }

            @Override
            public void onSuccess(RefreshPayResult result) {
                RefreshPayResult refreshPayResult = result;
                if (refreshPayResult != null) {
                    U17UserCfg.saveUser(result.user);
                    U17UserCfg.saveKey(result.key);

                    // A product count of zero or less is shown as reason 2, otherwise as reason 0
                    // with that count.
                    int reason = productNum <= 0 ? 2 : 0;
                    getUiHandler().showPayInfo(reason, productNum, coinAmount, 1, false, -1,
                            result.giveReadCoupon, payChannel);
                    EventBus.getDefault().post(new RefreshVipAutoBuyEvent());
                } else {
                    getUiHandler().showPayResultError(0, "支付失败!");
                }
            }
        }, context, null, map);
    }


    /**
     * get ui callback handler.
     */
    PayUIHandler getUiHandler() {
        // uiHandler comes from BasePresenter and is the handler given to the constructor; the cast
        // assumes a PayUIHandler was passed in.
        return (PayUIHandler) uiHandler;
    }

    /**
     * load comic price.
     *
     * @param cartoonId
     * @param chapterIds
     */
    public void loadComicPrice(final int cartoonId, final List<Integer> chapterIds, List<Integer> leftChapterIds, final boolean isForllup) {
        String url = U17NetCfg.getComicPriceUrl(context);
        Gson gson = new Gson();
        // Both chapter id lists are sent as JSON arrays encoded with Base64.DEFAULT, which can
        // insert line breaks in long output; subscribeComic sends its list as plain JSON instead.
        String chapterJson1 = gson.toJson(chapterIds);
        Map<String, String> params = new HashMap<String, String>();
        String encodedCartoon = Base64.encodeToString(chapterJson1.getBytes(), Base64.DEFAULT);
        params.put("chapter_ids", encodedCartoon);
        params.put("comic_id", "" + cartoonId);
        params.put("left_chapter_ids", Base64.encodeToString(gson.toJson(leftChapterIds).getBytes(), Base64.DEFAULT));
        GsonVolleyLoaderFactory.createObjectLoader(context, url, ComicPriceRD.class).loadWithHeaderPair(new GsonVolleyLoaderForObject.GsonLoaderCallback<ComicPriceRD>() {

            @Override
            public void onError(int code, String error) {
                // Only the error path passes isForllup on to the UI.
                getUiHandler().showPriceList(code, error, cartoonId, chapterIds, leftChapterIds, isForllup);
            }

            @Override
            public void onSuccess(ComicPriceRD result) {
                getUiHandler().showComicPrice(result, cartoonId, chapterIds, leftChapterIds);
            }
        }, this, null, params);

    }

    /**
     * subscribe comic with coin or reading_ticket
     *
     * @param activity
     * @param cartoonId
     * @param chapterIds
     * @param isCoin
     * @param isUsingCoupons
     */
    public void subscribeComic(final Activity activity, final int cartoonId, final List<Integer> chapterIds, final boolean isCoin,
                               final boolean isUsingCoupons) {
        usePhoneVerify = false;
        Gson gson = new Gson();
        String chapterJson = gson.toJson(chapterIds);
        Map<String, String> params = new HashMap<String, String>();
        params.put("comicId", "" + cartoonId);
        params.put("chapter", chapterJson);
        // "2" selects the coin purchase URL and "1" the other one.
        String url = U17NetCfg.getBuyChapterUrl(context, isCoin ? "2" : "1");

        GsonVolleyLoaderForObject<SubscribeComicReturnData> loader = GsonVolleyLoaderFactory.createObjectLoader(context, url, SubscribeComicReturnData.class);
        loader.loadWithHeaderPair(new GsonVolleyLoaderForObject.GsonLoaderCallback<SubscribeComicReturnData>() {

            @Override
            public void onError(int code, String error) {
                getUiHandler().showCouponList(code, error, cartoonId, chapterIds, isCoin, isUsingCoupons);
                // Analytics depend on the chapter count: more than one logs a buy-all event,
                // exactly one a single-chapter event, and an empty list logs nothing.
                if (chapterIds.size() > 1) {
                    MobclickAgent.onEvent(context, "v3_comicdetails_buyall_fail");
                } else if (chapterIds.size() == 1) {
                    MobclickAgent.onEvent(context, "v3_comicdetails_buysingle_fail");
                }
            }

            @Override
            public void onSuccess(SubscribeComicReturnData result) {
                SubscribeComicReturnData data = result;
                if (data != null) {
                    // The cached user's coin and ticket balances are updated from the response and
                    // saved; SubscribeEvent is posted even when the response is null.
                    U17UserCfg.getUser().setCoin(data.coin);
                    U17UserCfg.getUser().setReadingTicket(data.reading_ticket);
                    U17UserCfg.saveUser(U17UserCfg.getUser());
                }
                EventBus.getDefault().post(new SubscribeEvent());

                getUiHandler().showTip("");
                if (chapterIds.size() > 1) {
                    MobclickAgent.onEvent(context, "v3_comicdetails_buyall_success");
                } else if (chapterIds.size() == 1) {
                    MobclickAgent.onEvent(context, "v3_comicdetails_buysingle_success");
                }
            }
        }, activity, null, params);
    }

    /**
     * send sms.
     *
     * @param activity
     * @param numbers
     * @param body
     */
    public void sendSms(Activity activity, String numbers, String body) {
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers));
        mIntent.putExtra("sms_body", body);
        // The result comes back to the activity's onActivityResult with REQUEST_CODE_SMS.
        activity.startActivityForResult(mIntent, REQUEST_CODE_SMS);
    }

    /**
     * handle the alipay status code: 1 success, 0 fail, -1 waiting.
     *
     * @param code
     */
    public void onAlipayResult(int code) {
        // The code is the one onAlipayReturn stores in PayActivity; -1 keeps alipayPaying set, so
        // a later onResume checks again.
        switch (code) {
            case 1:
                syncOrderStatus();
                break;
            case -1:
                getUiHandler().showPayResultError(code, "等待支付中……");
                break;
            case 0:
                alipayPaying = false;
                getUiHandler().showPayResultError(code, "支付失败");
                break;
            default:
                break;
        }
    }


    /**
     * handle the wechat pay error code.
     *
     * @param result
     */
    public void onWxPayResult(int result) {
        // For a web-page payment the result code is ignored and the server status is always
        // checked.
        if (payOrder != null && payOrder.pay_type == 1) {
            syncOrderStatus();
        } else {
            switch (result) {
                case 0:
                    syncOrderStatus();
                    if (payType == PAY_TYPE_VIP) {
                        MobclickAgent.onEvent(context, autoPay ? "v3_mine_charge_channel_wxauto" : "v3_mine_charge_channel_wx");
                    } else if (payType == PAY_TYPE_COIN) {
                        MobclickAgent.onEvent(context, "v3_fillmoney_wx_sucess");
                    }
                    break;
                // -3 is the value set before payment, so it means no report has come yet;
                // wechatPaying stays set, so the next onResume checks again.
                case -3:
                    alipayPaying = false;
                    getUiHandler().showPayResultError(result, "等待支付中……");
                    break;
                case -2:
                // -2 and -1 end the WeChat payment as failed; any other code is ignored.
                case -1:
                    wechatPaying = false;
                    getUiHandler().showPayResultError(result, "支付失败");
                    if (payType == PAY_TYPE_COIN) {
                        MobclickAgent.onEvent(context, "v3_fillmoney_wx_fail");
                    } else if (payType == PAY_TYPE_VIP) {
                        MobclickAgent.onEvent(context, "v3_mine_charge_channel_wxerror");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void syncOrderStatus() {
        // A sync started after the screen is finishing is dropped, along with any retry chain.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (usePhoneVerify) {//手机验证和直接购买分开处理
            refreshUserInfo();
            return;
        }
        // The counter is raised before the request, so MSG_SYNC_RETRY sees how many requests have
        // been made.
        syncRetryCount++;
        orderId = pendingOrderId;
        String url = U17NetCfg.getAlipayStatusUrl(context, pendingOrderId);
        GsonVolleyLoaderFactory.createObjectLoader(context, url, RefreshPayResult.class).
                load(new GsonVolleyLoaderForObject.GsonLoaderCallback<RefreshPayResult>() {
                    @Override
                    public void onError(int code, String error) {
                        if (U17AppCfg.reportErrors) {
                            MobclickAgent.reportError(U17AppCfg.getAppContext(), "payment synchronize fail:pay order id:"
                                    + pendingOrderId + ",error code:" + code + ",error message:" + error);
                        }
                        // CODE_NEED_REPAY ends the chain without retry; any other error schedules
                        // a retry in 200 ms carrying the error text.
                        if (code == CODE_NEED_REPAY) {
                            needRepay = true;
                            getUiHandler().showPayResultError(code, error);
                        } else {
                            Message msg = Message.obtain();
                            msg.obj = error;
                            msg.what = MSG_SYNC_RETRY;
                            payHandler.sendMessageDelayed(msg, 200);
                        }
                    }

                    @Override
                    public void onSuccess(RefreshPayResult result) {
                        RefreshPayResult refreshPayResult = result;
                        if (refreshPayResult != null) {
                            Message msg = Message.obtain();
                            msg.obj = refreshPayResult;
                            msg.what = MSG_REFRESH_RESULT;
                            // A successful sync resets the retry count before the user data is
                            // saved and MSG_REFRESH_RESULT is posted.
                            syncRetryCount = 0;
                            U17UserCfg.saveKey(result.key);
                            U17UserCfg.saveUser(result.user);
                            payHandler.sendMessage(msg);
                        } else {
                            if (U17AppCfg.reportErrors) {
                                MobclickAgent.reportError(U17AppCfg.getAppContext(), "payment synchronize fail:pay order id :"
                                        + pendingOrderId + ",result is null");
                            }
                            // A null body is retried like an error, but with no text, so a give-up
                            // shows the generic failure message.
                            payHandler.sendEmptyMessageDelayed(MSG_SYNC_RETRY, 200);
                        }
                    }
                }, context);
    }

    IWXAPI wxApi;

    /**
     * register with wechat.
     */
    public void registerWxApp() {
        // Creates and registers the WeChat API object that sendWechatPay uses; it needs the
        // context from bindContext.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * get user information again.
     */
    public void refreshUserInfo() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String url = U17NetCfg.getMonthCheckUrl(context, pendingOrderId);
        GsonVolleyLoaderFactory.createObjectLoader(context, url, RefreshPayResult.class).load(new GsonVolleyLoaderForObject.GsonLoaderCallback<RefreshPayResult>() {
            @Override
            public void onSuccess(RefreshPayResult result) {
                if (result != null) {
                    if (result.user != null) {
                        U17UserCfg.saveUser(result.user);
                        U17UserCfg.saveKey(result.key);
                    }
                    // The phone-verify result is shown with fixed arguments and the "phone"
                    // channel, not values from the response; the user record is only saved when
                    // the response includes one.
                    getUiHandler().showPayInfo(0, 1, 15, 0, true, -1, result.giveReadCoupon, "phone");
                } else {
                    getUiHandler().showPayMessage(-1, "返回数据有误，请手动刷新用户信息！");
                }
            }

            @Override
            public void onError(int code, String error) {
                // -1002 is sent to the network-error view; every other code becomes a pay message.
                if (code == -1002) {
                    getUiHandler().showNetworkError(code, error);
                } else
                    getUiHandler().showPayMessage(code, error);
            }
        }, context);
    }

    public void clearOrder() {
        // With no pending order, the next startPayment creates a new one unless the channel is
        // "coinpay".
        pendingOrderId = null;
        payOrder = null;
    }

    public void onAlipayReturn(Intent intent) {
        Uri alipayReturnUri = intent.getData();
        // Only handled while an Alipay app payment is in progress. A missing URI or "cancel" host
        // gives 0, and a "result" host gives 1 only when trade_status is TRADE_SUCCESS, which
        // onResume then turns into a sync; other hosts leave the code unchanged.
        if (alipayPaying) {
            if (alipayReturnUri == null) {
                PayActivity.setPayStatusCode(0);
            } else {
                if (alipayReturnUri.getHost().equals("result")) {
                    String status = alipayReturnUri.getQueryParameter("trade_status");
                    if (!status.equals("TRADE_SUCCESS")) {
                        PayActivity.setPayStatusCode(0);
                    } else {
                        PayActivity.setPayStatusCode(1);
                    }

                } else if (alipayReturnUri.getHost().equals("cancel")) {
                    PayActivity.setPayStatusCode(0);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // WeChat is checked first, so if both flags were set only the WeChat result would be
        // handled.
        if (wechatPaying) {
            onWxPayResult(PayActivity.getPayErrorCode());
        } else if (alipayPaying) {
            onAlipayResult(PayActivity.getPayStatusCode());
        }
    }

    /**
     * check local apps to query installed alipay.
     *
     * @return true if installed.
     */
    private boolean isAlipayInstalled() {
        // Returns true as soon as an installed package has the Alipay client's package name.
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo p : packageInfoList) {
            if (p.packageName.equals("com.eg.android.AlipayGphone")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onViewReady() {
        // Runs registerWxApp when the view is ready, which is what makes wxApi usable.
        registerWxApp();
    }

    public void cancelRequests() {
        // Cancels every request in the shared queue that is tagged with the bound context.
        VolleySingleton.getInstance(context).getRequestQueue().cancelAll(context);
    }
}
