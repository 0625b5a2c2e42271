package com.melsavio.comic.phone.dialog;

import android.content.Context;

import com.melsavio.commonui.dialog.DialogSingleButtonNormal;

/**
 * Fixed "network unavailable" notice with one button that closes it.
 */
public class NoNetworkDialog extends DialogSingleButtonNormal {

    public NoNetworkDialog(Context context) {
        super(context, "网络不可用", "当前网络不可用，请检查网络设置后重试", "知道了");
    }
}
