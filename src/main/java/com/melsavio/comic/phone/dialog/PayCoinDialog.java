package com.melsavio.comic.phone.dialog;

import android.view.View;

import com.melsavio.comic.phone.activitys.PayActivity;

/**
 * Shown when the coin balance is below the cost of the chosen months; "去充值" runs the caller's
 * listener.
 */
public class PayCoinDialog extends DownloadPayDialog {

    public PayCoinDialog(PayActivity activity, int productNum, int coinCost) {
        super(activity, "开通" + productNum + "个月会员需要" + coinCost + "漫豆，您的漫豆不足，请先充值",
                "去充值", "取消");
        setRepeatShowOnShow(false);
        setFinishOnDismiss(false);
    }

    public void setOnRechargeClickListener(View.OnClickListener listener) {
        setEnterClickListener(listener);
    }
}
