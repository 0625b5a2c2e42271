/*
 * Shows one of four states: loading with a spinner and no buttons, a message with confirm and
 * cancel, an error whose confirm button retries, or a success note with one button. The public
 * show and set methods go through setMode, which stores the state and text and redraws through
 * applyMode. applyMode does nothing until onCreate has found the views, and onCreate then applies
 * the stored state, so a state set before showing still appears. Button taps and back reach the
 * DialogDetailHintCallback, which is held apart from the base class's CustomCallback.
 */
package com.melsavio.commonui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.utils.SoundPoolManager;

/**
 * Hint dialog of a running operation. It shows either progress, a message to confirm, an error
 * to retry, or a success message. Buttons and back go to the DialogDetailHintCallback: confirm in
 * the message state, retry in the error state (the dialog then shows progress again), cancel in
 * both. The state may be set before the dialog is shown.
 */
public class U17DetailHintDialog extends U17BaseDialog {

    /**
     * Display states; mode decides which views are visible and what the confirm button does.
     */
    private static final int MODE_LOADING = 0;
    private static final int MODE_MESSAGE = 1;
    private static final int MODE_ERROR = 2;
    private static final int MODE_SUCCESS = 3;

    private ProgressBar progressBar;
    private TextView messageView;
    private View buttonBar;
    private TextView cancelButton;
    private TextView confirmButton;

    private int mode = MODE_LOADING;
    /**
     * Text for the current mode, held here so applyMode can replay it once the views exist.
     */
    private String message = "处理中...";
    private DialogDetailHintCallback hintCallback;

    public U17DetailHintDialog(Context context) {
        super(context);
        // Outside touches do not cancel, so only back and the two buttons close the dialog.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Reached when back calls cancelDialog and cancel(). The cancel button dismisses
                // instead and calls onCancel itself, so each path reports once.
                if (hintCallback != null) {
                    hintCallback.onCancel();
                }
            }
        });
    }

    /**
     * Arguments for Activity.showDialog: "state" 0 processing, 1 failure, 2 success, and "msg".
     */
    public static Bundle createArgs(int state, String msg) {
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("msg", msg);
        return args;
    }

    public static Bundle buildArgs(int state, String msg) {
        return createArgs(state, msg);
    }

    /**
     * Overloads the base setCallback(CustomCallback); a DialogDetailHintCallback argument lands
     * here and fills hintCallback, not the base callback field.
     */
    public void setCallback(DialogDetailHintCallback callback) {
        this.hintCallback = callback;
    }

    public void setDetailHintCallback(DialogDetailHintCallback callback) {
        setCallback(callback);
    }

    public void setDialogDetailHintCallback(DialogDetailHintCallback callback) {
        setCallback(callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_detail_hint);
        progressBar = (ProgressBar) findViewById(R.id.pb_detail_hint_progress);
        messageView = (TextView) findViewById(R.id.tv_detail_hint_message);
        buttonBar = findViewById(R.id.ll_detail_hint_buttons);
        cancelButton = (TextView) findViewById(R.id.tv_detail_hint_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_detail_hint_confirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                dismiss();
                if (hintCallback != null) {
                    hintCallback.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                // In the error state the dialog stays open and returns to loading before onRetry,
                // so the retried work runs under the spinner.
                if (mode == MODE_ERROR) {
                    setMode(MODE_LOADING, "处理中...");
                    if (hintCallback != null) {
                        hintCallback.onRetry();
                    }
                } else if (mode == MODE_MESSAGE) {
                    dismiss();
                    if (hintCallback != null) {
                        hintCallback.onConfirm();
                    }
                } else {
                    dismiss();
                }
            }
        });
        // Applies whatever state was set before the views existed.
        applyMode();
    }

    private void setMode(int mode, String message) {
        this.mode = mode;
        this.message = message;
        applyMode();
    }

    private void applyMode() {
        // Null until onCreate, so earlier setMode calls only store the state.
        if (messageView == null) {
            return;
        }
        messageView.setText(message);
        progressBar.setVisibility(mode == MODE_LOADING ? View.VISIBLE : View.GONE);
        buttonBar.setVisibility(mode == MODE_LOADING ? View.GONE : View.VISIBLE);
        // Success offers a single button.
        cancelButton.setVisibility(mode == MODE_SUCCESS ? View.GONE : View.VISIBLE);
        if (mode == MODE_ERROR) {
            confirmButton.setText("重试");
        } else if (mode == MODE_SUCCESS) {
            confirmButton.setText("知道了");
        } else {
            confirmButton.setText("确定");
        }
    }

    public void showLoading(String msg) {
        setMode(MODE_LOADING, TextUtils.isEmpty(msg) ? "处理中..." : msg);
    }

    public void showProgress(String msg) {
        showLoading(msg);
    }

    public void showProcessing(String msg) {
        showLoading(msg);
    }

    public void setLoadingMessage(String msg) {
        showLoading(msg);
    }

    /**
     * A message to confirm or cancel.
     */
    public void setMessage(String msg) {
        // Unlike the other setters, no default text replaces an empty message.
        setMode(MODE_MESSAGE, msg);
    }

    /**
     * An error to retry or cancel.
     */
    public void showError(String msg) {
        setMode(MODE_ERROR, TextUtils.isEmpty(msg) ? "处理失败，请重试" : msg);
    }

    public void showFailure(String msg) {
        showError(msg);
    }

    /**
     * Without a message the dialog just closes.
     */
    public void showSuccess(String msg) {
        // If the dialog is not showing, dismissDialog does nothing and the previous state stays.
        if (TextUtils.isEmpty(msg)) {
            dismissDialog();
        } else {
            setMode(MODE_SUCCESS, msg);
        }
    }

    /**
     * Each screen overrides the buttons it uses.
     */
    public static abstract class DialogDetailHintCallback {
        public void onConfirm() {
        }

        public void onRetry() {
        }

        public void onCancel() {
        }
    }
}
