/*
 * Builds the payment result screen from the fragment arguments and decides where leaving it leads.
 * onCreateView wires both the toolbar back arrow and the done button to handleBackPressed, then
 * bindResult fills three text views: a summary chosen by cashier_type, a pay-method line, and a
 * reading-ticket line. The last two lines are hidden when there is nothing to show.
 * handleBackPressed checks the hosting PayActivity's return state and launch extras. It either
 * requests the pay info again with those extras or finishes the activity with RESULT_PAY_SUCCESS.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.utils.SoundPoolManager;

import java.util.Locale;

/**
 * Result page shown by PayActivity.showPayInfo after a payment went through: what was bought
 * (VIP months, a coin recharge, chapters) and the reading tickets given with it. Leaving it ends
 * the pay flow, or, when the recharge was made for a chapter purchase, goes on with that purchase.
 */
public class CashierFragment extends BasePayFragment {
    private static final int TYPE_VIP = 0;
    private static final int TYPE_COIN = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cashier, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.id_cashier_toolbar);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                handleBackPressed();
            }
        });
        view.findViewById(R.id.id_cashier_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                handleBackPressed();
            }
        });
        // Missing arguments become an empty Bundle so bindResult needs no null checks; with it the
        // type reads -1 and the generic success text shows, and both optional lines are hidden.
        bindResult(view, getArguments() == null ? new Bundle() : getArguments());
        return view;
    }

    private void bindResult(View view, Bundle args) {
        TextView detailText = (TextView) view.findViewById(R.id.id_cashier_detail);
        TextView payWayText = (TextView) view.findViewById(R.id.id_cashier_pay_way);
        TextView ticketText = (TextView) view.findViewById(R.id.id_cashier_read_ticket);

        // The -1 default sends any type other than 0 or 1, including an absent key, to the generic
        // success text.
        int type = args.getInt("cashier_type", -1);
        String detail;
        if (type == TYPE_VIP) {
            int months = args.getInt("cashier_data");
            float price = args.getFloat("cashier_price");
            detail = "成功开通VIP " + months + " 个月";
            // The price is appended only when positive, with two decimals, so 3 months at 18.0
            // reads as the months text followed by a paid amount of 18.00.
            if (price > 0) {
                detail += String.format(Locale.CHINA, "，支付 %.2f 元", price);
            }
        } else if (type == TYPE_COIN) {
            // %.0f rounds the recharge amount to whole yuan, so 30.0 prints as 30 and 29.6 as 30.
            detail = String.format(Locale.CHINA, "成功充值 %.0f 元", args.getFloat("yaoqibi_price"));
        } else {
            detail = "购买成功";
        }
        detailText.setText(detail);

        String payWay = args.getString("sign_pay_way");
        // The branches are tried in order and the first match wins: SMS flag or phone pay type,
        // then currency flag 1 or coin, then Alipay, then WeChat. A bundle with both the SMS flag
        // and currency 1 shows phone billing, and anything else hides the line.
        if (args.getBoolean("cashier_vip_sms") || PayActivity.PAY_TYPE_PHONE.equals(payWay)) {
            payWayText.setText("支付方式：话费支付");
        } else if (args.getInt("cashier_vip_currency") == 1 || PayActivity.PAY_WAY_COIN.equals(payWay)) {
            payWayText.setText("支付方式：漫豆支付");
        } else if (PayActivity.PAY_WAY_ALIPAY.equals(payWay)) {
            payWayText.setText("支付方式：支付宝");
        } else if (PayActivity.PAY_WAY_WECHAT.equals(payWay)) {
            payWayText.setText("支付方式：微信支付");
        } else {
            payWayText.setVisibility(View.GONE);
        }

        int readTicket = args.getInt("cashier_read_ticket");
        // A count of zero, negative or absent (read as 0) hides the ticket line.
        if (readTicket > 0) {
            ticketText.setText("获赠阅读券 " + readTicket + " 张");
        } else {
            ticketText.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the pay flow as a success. A recharge made for a chapter purchase (return state 2)
     * goes back to that purchase instead.
     */
    public void handleBackPressed() {
        PayActivity activity = getPayActivity();
        // Without a PayActivity host the tap does nothing.
        if (activity == null) {
            return;
        }
        Bundle extras = activity.getIntent().getExtras();
        // Return state 2 together with comic_id_tag in the launching intent's extras marks a
        // recharge made for a chapter purchase. The state is reset and the back stack cleared
        // before the pay info is requested again with the same extras.
        if (activity.getReturnState() == 2 && extras != null && extras.containsKey("comic_id_tag")) {
            activity.resetReturnState();
            activity.popAllBackStack();
            activity.requestPayInfoByArgs(extras);
            return;
        }
        // Every other case finishes the activity with RESULT_PAY_SUCCESS, including state 2 when
        // the extras lack comic_id_tag.
        activity.setResult(PayActivity.RESULT_PAY_SUCCESS);
        activity.finish();
    }
}
