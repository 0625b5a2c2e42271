package com.melsavio.comic.phone.dialog;

import android.content.Context;
import android.view.View;

/**
 * Asks whether to leave the payment; "退出" runs the caller's listener, "取消" closes the dialog.
 */
public class PayExistDialog extends DownloadPayDialog {

    public PayExistDialog(Context context) {
        super(context, "确定要退出支付吗？", "退出", "取消");
        setRepeatShowOnShow(false);
        setFinishOnDismiss(false);
    }

    public void setOnExitClickListener(View.OnClickListener listener) {
        setEnterClickListener(listener);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        setEnterClickListener(listener);
    }
}
