package com.melsavio.comic.phone.dialog;

import android.view.View;

import com.melsavio.comic.phone.activitys.PayActivity;

/**
 * Confirms turning off the coin auto-renewal; "确定" runs the caller's listener.
 */
public class PayConfirmDialog extends DownloadPayDialog {

    public PayConfirmDialog(PayActivity activity) {
        super(activity, "确定要关闭自动续费吗？关闭后到期将不再自动续费会员。", "确定", "取消");
        setRepeatShowOnShow(false);
        setFinishOnDismiss(false);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        setEnterClickListener(listener);
    }
}
