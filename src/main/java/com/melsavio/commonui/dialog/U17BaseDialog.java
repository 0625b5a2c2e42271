package com.melsavio.commonui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.callback.CustomCallback;
import com.melsavio.utils.ContextUtil;

/**
 * Base of the app's centred dialogs. The window is dialogWidth wide (80% of the shorter screen
 * side when not set) and has no title. Back cancels through cancelDialog while the dialog is
 * cancelable. Results go to the CustomCallback when one is set.
 */
public class U17BaseDialog extends Dialog {

    protected Context context;
    /**
     * Window width in px; 0 uses the default. Read when the dialog starts.
     */
    protected int dialogWidth;
    protected CustomCallback callback;
    private boolean cancelable = true;

    public U17BaseDialog(Context context) {
        super(context, R.style.u17comic_dialog_theme);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setCallback(CustomCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onStart() {
        super.onStart();
        int width = dialogWidth;
        if (width <= 0) {
            int screenWidth = ContextUtil.getScreenWidth(getContext());
            int screenHeight = ContextUtil.getScreenHeight(getContext());
            width = (int) (Math.min(screenWidth, screenHeight) * 0.80);
        }
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    @Override
    public void onBackPressed() {
        if (cancelable) {
            cancelDialog();
        }
    }

    private boolean isHostAlive() {
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    /**
     * Shows the dialog unless it is showing or its activity is finishing.
     */
    public void showDialog() {
        if (isHostAlive() && !isShowing()) {
            show();
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void closeDialog() {
        dismissDialog();
    }

    /**
     * Cancels the dialog, as back does.
     */
    public void cancelDialog() {
        if (isShowing()) {
            cancel();
        }
    }
}
