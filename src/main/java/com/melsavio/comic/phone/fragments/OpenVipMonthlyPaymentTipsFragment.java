/*
 * Shows the second step of the monthly VIP payment, for the phone number and pay way passed in the
 * fragment arguments. The pay way's scheme picks the UI: "1" shows a verification-code field with
 * a get-code button, and any other value shows the SMS number and text to send. The get-code
 * button starts a countdown of about two minutes, driven by countdownHandler, and asks PayActivity
 * to send a code. Next either sends the SMS through the pay presenter or starts the signed payment
 * with the entered code.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.loader.entitys.PayWayRD;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.StringUtil;

public class OpenVipMonthlyPaymentTipsFragment extends BasePayFragment implements View.OnClickListener {
    private View rootView;

    private TextView nextButton;
    private TextView sendToText;
    private TextView payText;
    private TextView getCodeButton;
    private EditText codeInput;
    private TextView phoneText;
    private LinearLayout messageLayout;
    private RelativeLayout codeLayout;
    private TextView tipsText;

    private PayActivity activity;

    private View findViewInRoot(int id) {
        return rootView.findViewById(id);
    }

    private String phoneNum;
    private PayWayRD payWay;
    /**
     * Seconds left on the get-code button. 120 is the idle value, and onClick only starts a new
     * request when countdown equals it.
     */
    private int countdown = 120;
    /**
     * Each message shows the current count, decrements it and reposts itself one second later; at
     * zero it resets to 120 and restores the label. A tap shows 120 and leaves 119, then messages
     * show 119, 118 … 2. The message that shows 1 drops the count to 0 and restores the label at
     * once, so the button stays locked for about 119 seconds.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getCodeButton != null) {
                getCodeButton.setText(countdown + "秒");
                if (--countdown != 0) {
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    countdown = 120;
                    getCodeButton.setText("获取验证码");
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are required, because initViews reads payWay.scheme without a null check.
        phoneNum = getArguments().getString("phone_num_tag");
        payWay = getArguments().getParcelable("pay_way_tag");
        if (getActivity() instanceof PayActivity) {
            activity = (PayActivity) getActivity();
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending countdown messages so the handler stops reposting once the fragment is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_open_vip_monthly_payment_tips, container, false);
        initViews();
        setClickListeners();
        return rootView;
    }

    private void initViews() {
        //初始化标题
        initToolbar();
        // Consuming every touch keeps taps from reaching views stacked beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        messageLayout = (LinearLayout) findViewInRoot(R.id.id_pay_way_message_layout);
        tipsText = (TextView) findViewInRoot(R.id.tips);
        codeLayout = (RelativeLayout) findViewInRoot(R.id.id_pay_way_code_layout);
        nextButton = (TextView) findViewInRoot(R.id.id_open_vip_monthly_payment_tips_next);
        phoneText = (TextView) findViewInRoot(R.id.id_open_vip_monthly_tips_phone);
        sendToText = (TextView) findViewInRoot(R.id.id_phone_pay_send_to);
        payText = (TextView) findViewInRoot(R.id.id_phone_pay_text);
        getCodeButton = (TextView) findViewInRoot(R.id.id_phone_pay_get_code);
        codeInput = (EditText) findViewInRoot(R.id.id_phone_pay_code_input);
        phoneText.setText(phoneNum);
        // Scheme "1" is the verification-code flow; any other scheme is an SMS flow, whose target
        // number and message text are shown to the user.
        if (payWay.scheme.equals("1")) {
            messageLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
        } else {
            messageLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.GONE);
            sendToText.setText(payWay.spnumber);
            payText.setText(payWay.sms_msg);
        }

        String tips = StringUtil.toHalfWidth(getResources().getString(R.string.phone_pay_tips));
        tipsText.setText(tips);

    }

    //初始化标题栏
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewInRoot(R.id.tool_bar);
        activity.setSupportActionBar(toolbar);
        final ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.icon_back);
        }
        ((TextView) (toolbar.findViewById(R.id.tvTitle))).setText("星河VIP会员支付");
        toolbar.findViewById(R.id.btRight).setVisibility(View.GONE);
    }

    private void setClickListeners() {
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SoundPoolManager.getInstance().play(getContext());
        switch (v.getId()) {
            case R.id.id_open_vip_monthly_payment_tips_next:
                // The SMS flow goes straight to sending the message; the code flow needs the code
                // typed into codeInput.
                if (!payWay.scheme.equals("1")) {
                    //点击去支付后的操作
                    activity.getPayPresenter().sendSms(getActivity(), payWay.spnumber, payWay.sms_msg);
                } else {
                    // An empty code is rejected with a tip before any payment call.
                    if (!TextUtils.isEmpty(codeInput.getText().toString())) {
                        activity.startSignedPay(phoneNum, codeInput.getText().toString());
                    } else {
                        showTip("输入的验证码为空!");
                    }
                }
                break;
            case R.id.id_phone_pay_get_code:
                // Starts only when idle, so taps during a running countdown neither restart it nor
                // request another code. The button shows 120 at once, and the first handler
                // message follows a second later.
                if (countdown == 120) {
                    getCodeButton.setText(120 + "秒");
                    --countdown;
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    // Asks the host to request a code for this number and scheme.
                    activity.confirmPing(phoneNum, payWay.scheme);
                }
                break;
        }
    }

}
