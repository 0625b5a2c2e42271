/*
 * Loading dialog whose text follows setStatus through loading, success or error; success and error
 * also close the dialog after 1.5 seconds.
 */
package com.melsavio.comic.phone.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.dialog.LoadingDefaultDialog;

/**
 * Loading dialog that can switch to a success or error message; it then closes itself shortly
 * after.
 */
public class LoadingDialog extends LoadingDefaultDialog {
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_ERROR = 2;

    private static final long RESULT_SHOW_TIME = 1500;

    private final String[] statusTexts;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LoadingDialog(Context context, String loadingText, String successText, String errorText) {
        super(context, loadingText, "提示");
        // Indexed by the STATUS constants, so those must stay 0, 1 and 2 in this order.
        statusTexts = new String[]{loadingText, successText, errorText};
    }

    public void setStatus(int status) {
        // Out-of-range values are ignored, and the text changes only when the content view is
        // found.
        if (status < STATUS_LOADING || status > STATUS_ERROR) {
            return;
        }
        TextView contentView = (TextView) findViewById(R.id.loading_content);
        if (contentView != null) {
            contentView.setText(statusTexts[status]);
        }
        if (status != STATUS_LOADING) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips dismissal if the dialog was already closed during the 1.5 seconds.
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }, RESULT_SHOW_TIME);
        }
    }
}
