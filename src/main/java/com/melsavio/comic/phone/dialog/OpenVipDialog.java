package com.melsavio.comic.phone.dialog;

import android.app.Activity;
import android.view.View;

/**
 * Shown for a VIP chapter the user may not read; "开通会员" runs the caller's listener.
 */
public class OpenVipDialog extends DownloadPayDialog {

    public OpenVipDialog(Activity activity) {
        super(activity, "本话为会员章节，开通会员后即可阅读", "开通会员", "取消");
        setRepeatShowOnShow(false);
        setFinishOnDismiss(false);
    }

    public void setOnOpenVipClickListener(View.OnClickListener listener) {
        setEnterClickListener(listener);
    }
}
