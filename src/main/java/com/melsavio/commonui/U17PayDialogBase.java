/*
 * Payment dialog that the default back-key and outside-touch cancel cannot close, yet it handles
 * the back key itself by dismissing. On every dismissal it notifies an optional
 * PayDialogDismissListener and, when finishOnDismiss is set, finishes the host BaseActivity 200 ms
 * later. It can also keep re-showing itself every 200 ms while it is showing.
 */
package com.melsavio.commonui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;

/**
 * 支付类Dialog
 */
public class U17PayDialogBase extends U17DialogBase implements DialogInterface.OnDismissListener {

    private PayDialogDismissListener dismissListener;
    /**
     * Read on each dismissal and each back press, so it can be changed while the dialog is
     * showing.
     */
    private boolean finishOnDismiss = false;
    private boolean repeatShowOnShow = false;

    public U17PayDialogBase(Context context) {
        super(context);
    }

    public U17PayDialogBase(Context context, SparseArray contents) {
        super(context,contents);
    }
    public void finishHostActivityDelayed() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getHostContext() instanceof BaseActivity) {
                    ((BaseActivity) getHostContext()).finish();
                }
            }
        },200);
    }

    public interface PayDialogDismissListener {
        void onDismissed();
    }

    public void setDismissListener(PayDialogDismissListener l) {
        this.dismissListener = l;
    }
    public void setFinishOnDismiss(Boolean bool) {
        finishOnDismiss = bool;
    }

    public void setRepeatShowOnShow(boolean repeat) {
        this.repeatShowOnShow = repeat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);
        // Registering itself here replaces any OnDismissListener set before the first show;
        // callers should use setDismissListener instead.
        this.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
        if (finishOnDismiss) {
            finishHostActivityDelayed();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // Back still dismisses even though setCancelable(false) blocks the default cancel, and
            // returning true consumes the key.
            case KeyEvent.KEYCODE_BACK:
                if (finishOnDismiss) {
                    finishHostActivityDelayed();
                }
                dismiss();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    // when requested, show() is posted again after a short delay
    @Override
    public void show() {
        if (repeatShowOnShow) {
            // Each posted call re-enters this method, so re-posting continues every 200 ms for as
            // long as the flag stays true and the dialog is still showing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (U17PayDialogBase.this.isShowing()) {
                        U17PayDialogBase.this.show();
                    }
                }
            }, 200);
        }
        super.show();
    }
}
