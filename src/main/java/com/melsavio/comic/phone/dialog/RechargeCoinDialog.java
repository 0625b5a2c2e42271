/*
 * Lets the user buy coins without leaving the pay screen. setCoinCost stores an amount in yuan and
 * updates the text. Tapping Alipay or WeChat closes the dialog and asks the PayActivity to pay
 * that amount.
 */
package com.melsavio.comic.phone.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.commonui.U17PayDialogBase;
import com.melsavio.utils.SoundPoolManager;

/**
 * Recharges coins in place: shows the amount (in yuan, 100 coins each) and starts the payment
 * with the chosen way through the pay activity.
 */
public class RechargeCoinDialog extends U17PayDialogBase implements View.OnClickListener {

    private PayActivity payActivity;
    /**
     * Amount in yuan; zero until setCoinCost is called.
     */
    private int coinCost;
    private TextView contentView;

    public RechargeCoinDialog(PayActivity payActivity) {
        super(payActivity);
        this.payActivity = payActivity;
    }

    /**
     * coinCost is the amount in yuan; the dialog text follows it when already shown.
     */
    public void setCoinCost(int coinCost) {
        this.coinCost = coinCost;
        updateContent();
    }

    private void updateContent() {
        if (contentView != null) {
            // Example: 6 yuan shows 600 coins.
            contentView.setText("充值" + coinCost + "元，获得" + (coinCost * 100) + "漫豆");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recharge_coin);
        contentView = (TextView) findViewById(R.id.tv_recharge_coin_content);
        findViewById(R.id.tv_recharge_coin_alipay).setOnClickListener(this);
        findViewById(R.id.tv_recharge_coin_wechat).setOnClickListener(this);
        findViewById(R.id.tv_recharge_coin_cancel).setOnClickListener(this);
        // Applies the text again because setCoinCost may have run before the view existed, while
        // contentView was still null.
        updateContent();
    }

    @Override
    public void onClick(View v) {
        SoundPoolManager.getInstance().play(getContext());
        // Every button, cancel included, plays the sound and closes the dialog; only the two
        // payment views go on to pay.
        dismiss();
        int id = v.getId();
        if (id == R.id.tv_recharge_coin_alipay) {
            pay(PayActivity.PAY_WAY_ALIPAY);
        } else if (id == R.id.tv_recharge_coin_wechat) {
            pay(PayActivity.PAY_WAY_WECHAT);
        }
    }

    private void pay(String payWay) {
        // No payment is started for a cost of zero or less. The coin count is passed before the
        // yuan amount.
        if (coinCost > 0) {
            payActivity.payWithDefaults("coin", coinCost * 100, coinCost, payWay, false, false);
        }
    }
}
