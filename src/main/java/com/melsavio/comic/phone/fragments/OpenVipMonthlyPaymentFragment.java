/*
 * Shows the first step of the monthly VIP phone payment: a toolbar, a WebView that loads a fixed
 * info page behind a loading overlay, an optional ad banner fetched from the ad endpoint, and a
 * phone number field. U17WebViewClient records any load error in webErrorCode, so onPageFinished
 * can choose between the overlay's error state and hiding it, and the overlay's retry reloads the
 * same page. Pressing next checks the user's VIP group and the number's format, then passes the
 * number to the host PayActivity. onCreate must find a PayActivity host before onCreateView runs,
 * because the toolbar setup and all messages go through it.
 */
package com.melsavio.comic.phone.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.U17Loading.OnLayoutErrorRetryListener;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.MobileVIPAD;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.GoToHelper;
import com.melsavio.utils.SoundPoolManager;

import java.util.HashMap;

public class OpenVipMonthlyPaymentFragment extends BasePayFragment implements View.OnClickListener {
    public static final int PAY_TYPE_MONTHLY = 1;

    private View rootView;

    private TextView nextButton;
    private EditText phoneNumInput;

    /**
     * Cast from the host in onCreate and null if the host is any other activity; initToolbar,
     * onClick and submitPhoneNumber call it without a check, so this fragment has to be hosted by
     * PayActivity.
     */
    private PayActivity activity;
    private WebView webView;
    //头部即时广告栏
    private U17DraweeView adImage;
    /**
     * Last ad response, kept so the banner click handler can read its type and url; it is null
     * until a load succeeds.
     */
    private MobileVIPAD adInfo;

    private View findViewInRoot(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof PayActivity) {
            activity = (PayActivity) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_open_vip_monthly_payment, container, false);
        initViews();
        setClickListeners();
        return rootView;
    }

    private void submitPhoneNumber(String message) {
        activity.submitPhoneNumber(message);
    }

    /**
     * Accepts only an 11-character, all-digit number: "12345678901" passes, while "1234567890" (10
     * digits) and "1234567890a" fail; empty input fails the first check.
     */
    private boolean isValidPhoneNumber(CharSequence phoneNumber) {
        return !TextUtils.isEmpty(phoneNumber) && (phoneNumber.length() == 11) && TextUtils.isDigitsOnly(phoneNumber);
    }

    private void initViews() {
        //初始化标题
        initToolbar();
        loadingLayout = (NewU17LoadingLayout) findViewInRoot(R.id.loading_layout);
        // Returning true consumes every touch on the root, so taps on blank areas don't fall
        // through to views stacked beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        nextButton = (TextView) findViewInRoot(R.id.id_open_vip_monthly_payment_next);
        phoneNumInput = (EditText) findViewInRoot(R.id.id_open_vip_monthly_payment_phone_num);
        // Retry shows the overlay again and reloads the same page; onPageStarted resets the error
        // flag, so a successful reload hides the overlay.
        loadingLayout.setOnLayoutErrorRetryListener(new OnLayoutErrorRetryListener() {
            @Override
            public void onRetry() {
                loadingLayout.showLoading();
                webView.loadUrl("http://m.comics.example/1.html");
            }
        });
        webView = (WebView) findViewInRoot(R.id.id_web_view);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // TEXT_AUTOSIZING is only available from KitKat, so older releases fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        U17WebViewClient u17WebViewClient = new U17WebViewClient();
        webView.setWebViewClient(u17WebViewClient);
        // The overlay is shown before the load starts, and U17WebViewClient either hides it or
        // switches it to the error view in onPageFinished.
        loadingLayout.showLoading();
        webView.loadUrl("http://m.comics.example/1.html");

        adImage = (U17DraweeView) findViewInRoot(R.id.monthly_pay_ad);
        // The banner height is a sixth of the screen width, so a screen 1080 px wide gives 180 px.
        // INVISIBLE, unlike GONE, keeps that space reserved while the ad loads, so the layout
        // doesn't shift when the ad appears.
        adImage.getLayoutParams().height = ContextUtil.getScreenWidth(activity) / 6;
        adImage.setVisibility(View.INVISIBLE);
        initAdView();
    }

    /**
     * Fetches the ad description asynchronously and shows the banner only when a result arrives
     * with its show flag set; the click listener is attached at once but does nothing until then.
     */
    private void initAdView() {
        String url = U17NetCfg.getAdUrl(getActivity());
        GsonVolleyLoaderFactory.createObjectLoader(getActivity(), url,
                MobileVIPAD.class).loadWithFlag(new GsonVolleyLoaderForObject.GsonLoaderCallback<MobileVIPAD>() {
            @Override
            public void onSuccess(MobileVIPAD result) {
                // The response can arrive after the screen has closed, so views are only touched
                // while the activity is alive and the fragment is still attached.
                if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                    adInfo = result;
                    if (adInfo != null && adInfo.isShow_ad()) {
                        adImage.setVisibility(View.VISIBLE);
                        // The image is requested at full screen width, with a fixed cache path.
                        ImageRequest imageRequest = new ImageRequest(adInfo.getAd_pic(), ContextUtil.getScreenWidth(getActivity()), "/melsavio/cache/lrucache");
                        AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder()
                                .setImageRequest(imageRequest)
                                .setTapToRetryEnabled(false)
                                .setAutoPlayAnimations(true)//启用gif动画
                                .build();
                        adImage.setController(controller);
                    } else {
                        adImage.setVisibility(View.INVISIBLE);
                    }

                }
            }

            @Override
            public void onError(int arg0, String arg1) {
                // A failed load leaves the reserved space blank instead of collapsing it.
                if (!isDetached()) {
                    adImage.setVisibility(View.INVISIBLE);
                }
            }

        }, getActivity(), false);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开启播放音效
                SoundPoolManager.getInstance().play(getContext());
                // Uses the same show-flag check as the load, so clicks before a successful
                // response, or on a hidden ad, are ignored. The ad's type picks the destination,
                // and its url is passed under the "url" key.
                if (adInfo != null && adInfo.isShow_ad()) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("url", adInfo.getUrl());
                    GoToHelper.goTo(getActivity(), adInfo.getType(), hashMap);
                }

            }
        });
    }

    //初始化标题栏
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewInRoot(R.id.tool_bar);
        // Makes the layout's toolbar the activity's action bar; the title appears in the custom
        // tvTitle view, so the built-in title is turned off.
        activity.setSupportActionBar(toolbar);
        final ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.icon_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(getContext());
                    // Hides the keyboard opened for the phone field before leaving, so it doesn't
                    // stay up over the previous screen.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(phoneNumInput.getWindowToken(), 0);
                    }
                    PayActivity payActivity = getPayActivity();
                    if (payActivity != null && !payActivity.isFinishing()) {
                        // Pops this fragment by its class name, or finishes the activity, as
                        // PayActivity decides.
                        payActivity.popBackOrFinish(OpenVipMonthlyPaymentFragment.class.getName());
                    }
                }
            });
        }
        ((TextView) (toolbar.findViewById(R.id.tvTitle))).setText("星河VIP会员支付");
        toolbar.findViewById(R.id.btRight).setVisibility(View.GONE);
    }

    private NewU17LoadingLayout loadingLayout;
    /**
     * Holds 1 while a page loads normally. onReceivedError stores WebViewClient's error codes,
     * which are negative, so a value below zero at onPageFinished means the load failed.
     */
    private int webErrorCode = 1;

    class U17WebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished also runs after a failed load, so the stored code decides whether the
            // overlay shows its error view.
            if (webErrorCode < 0) {
                loadingLayout.showError();
            } else {
                //正常打开后执行的操作
                loadingLayout.hideLoading();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reset on every new load, so an earlier failure doesn't mark a later successful page
            // as an error.
            webErrorCode = 1;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            webErrorCode = errorCode;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView follow links itself, while the overlay covers it
            // until onPageFinished.
            loadingLayout.showLoading();
            return false;
        }
    }

    private void setClickListeners() {
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SoundPoolManager.getInstance().play(getContext());
        switch (v.getId()) {
            case R.id.id_open_vip_monthly_payment_next:
                // A group value of 1 is treated as already VIP: the user gets a message and no
                // number is submitted.
                if (U17UserCfg.getUserEntity().getGroupUser() == 1) {
                    activity.showMessage("已经是VIP了，无需办理");
                } else {
                    // Only a number that passes isValidPhoneNumber reaches the host; anything else
                    // shows an input-error message.
                    if (isValidPhoneNumber(phoneNumInput.getText())) {
                        submitPhoneNumber(phoneNumInput.getText().toString());
                    } else {
                        activity.showMessage("电话号码输入错误！");
                    }
                }

                break;
            default:
                break;
        }
    }

}
