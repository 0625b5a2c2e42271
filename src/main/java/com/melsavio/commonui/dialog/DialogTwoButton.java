/*
 * Centered confirm dialog with a message and negative and positive buttons from a fixed layout.
 * onCreate sets up the window, finds the three text views and copies the protected message and
 * button texts into them. Clicks go to the callback given to setCallback, or else to the context
 * when it implements DialogTwoButtonCallback; the positive click also passes callbackArg.
 * showSafely and dismissSafely skip their work while the activity is finishing.
 */
package com.melsavio.commonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.callback.DialogTwoButtonCallback;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

public class DialogTwoButton extends Dialog {

    protected Context context;

    protected TextView messageView;
    protected TextView negativeButton;
    protected TextView positiveButton;

    protected DialogTwoButtonCallback callback;
    /**
     * Passed unchanged to onPositiveClick; stays 0 unless set by the constructor or
     * setCallbackArg.
     */
    protected int callbackArg;

    protected String message;
    protected String negativeText;
    protected String positiveText;


    public DialogTwoButton(Context context) {
        super(context);
        this.context = context;
    }


    public DialogTwoButton(Context context, int callbackArg) {
        super(context);
        this.context = context;
        this.callbackArg = callbackArg;
    }

    /**
     * The null checks let texts be pushed before onCreate has found the views; onCreate calls this
     * once they exist.
     */
    protected void updateTexts() {
        if (messageView != null) {
            messageView.setText(message);
        }
        if (negativeButton != null) {
            negativeButton.setText(negativeText);
        }
        if (positiveButton != null) {
            positiveButton.setText(positiveText);
        }
    }


    public void setCallbackArg(int callbackArg) {
        this.callbackArg = callbackArg;
    }

    public void setCallback(DialogTwoButtonCallback callback) {
        this.callback = callback;
    }

    /**
     * The context must be a BaseActivity; showing is skipped while it is finishing or when the
     * dialog is already showing.
     */
    public void showSafely() {
        if (!((BaseActivity) context).isFinishing() && !this.isShowing()) {
            this.show();
        }
    }

    public void dismissSafely() {
        if (!((BaseActivity) context).isFinishing() && this.isShowing()) {
            this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_two_button);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Uses 80% of the shorter screen side; for example, 720x1280 gives 576 pixels.
        int width = ContextUtil.getScreenWidth(getContext());
        int height = ContextUtil.getScreenHeight(getContext());
        if (width > height) {
            width = height;
        }
        layoutParams.width = (int) (width * 0.80);
        messageView = (TextView) findViewById(R.id.tv_dialog_two_button_msg);
        negativeButton = (TextView) findViewById(R.id.tv_dialog_two_button_negative);
        positiveButton = (TextView) findViewById(R.id.tv_dialog_two_button_positive);
        updateTexts();

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                // An explicit callback takes precedence over the context; with neither, the
                // negative button just closes the dialog.
                if (callback != null) {
                    callback.onNegativeClick();
                } else if (context instanceof DialogTwoButtonCallback) {
                    ((DialogTwoButtonCallback) context).onNegativeClick();
                } else {
                    dismissSafely();
                }
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                // There is no dismiss fallback here: with neither a callback nor a
                // callback-implementing context, the click only plays the sound, and closing is
                // left to the handler.
                if (callback != null) {
                    callback.onPositiveClick(callbackArg);
                } else if (context instanceof DialogTwoButtonCallback) {
                    ((DialogTwoButtonCallback) context).onPositiveClick(callbackArg);
                }
            }
        });


    }


}
