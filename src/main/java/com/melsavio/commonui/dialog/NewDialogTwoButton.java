/*
 * Base for two-button dialogs. In onCreate the subclass supplies the body view and both button
 * texts. A click plays the click sound, then fetches the button's bundle, which is null unless
 * overridden. It hands that bundle first to the subclass result hook and then to the optional
 * callback. The negative hook dismisses the dialog by default; the positive one does nothing, so a
 * subclass or the callback must close it.
 */
package com.melsavio.commonui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.callback.NewDialogTwoButtonCallback;
import com.melsavio.utils.SoundPoolManager;

/**
 * Dialog with a subclass body above a negative (left) and a positive (right) button. A click
 * hands the button's bundle to the subclass result hook and then to the NewDialogTwoButtonCallback.
 * Only the default negative hook closes the dialog.
 */
public abstract class NewDialogTwoButton extends U17BaseDialog {

    protected TextView confirmButton;
    protected TextView cancelButton;
    /**
     * May be null; it is read at click time, so it can be set before or after the dialog shows.
     */
    protected NewDialogTwoButtonCallback twoButtonCallback;

    public NewDialogTwoButton(Context context) {
        super(context);
    }

    public void setCallback(NewDialogTwoButtonCallback callback) {
        this.twoButtonCallback = callback;
    }

    /**
     * Called once in onCreate; a null return leaves the body area empty.
     */
    protected abstract View createContentView();

    protected abstract String getPositiveButtonText();

    protected abstract String getNegativeButtonText();

    /**
     * Both are called anew on each click, and the one bundle object goes to both the hook and the
     * callback.
     */
    public Bundle getPositiveBundle() {
        return null;
    }

    public Bundle getNegativeBundle() {
        return null;
    }

    /**
     * Empty by default, so a positive click leaves the dialog open.
     */
    public void onPositiveResult(Bundle bundle) {
    }

    /**
     * Dismisses before the callback's onDialogCancel runs; an override that skips super keeps the
     * dialog open.
     */
    public void onNegativeResult(Bundle bundle) {
        dismissDialog();
    }

    public void hideDialog() {
        dismissDialog();
    }

    public void close() {
        dismissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_two_button);
        FrameLayout contentRoot = (FrameLayout) findViewById(R.id.fl_dialog_new_two_button_content);
        View content = createContentView();
        if (content != null) {
            contentRoot.addView(content);
        }
        confirmButton = (TextView) findViewById(R.id.tv_dialog_new_two_button_positive);
        cancelButton = (TextView) findViewById(R.id.tv_dialog_new_two_button_negative);
        // Texts are read once here; later changes to what the getters return do not reach the
        // buttons.
        confirmButton.setText(getPositiveButtonText());
        cancelButton.setText(getNegativeButtonText());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                Bundle bundle = getPositiveBundle();
                onPositiveResult(bundle);
                if (twoButtonCallback != null) {
                    twoButtonCallback.onDialogConfirm(bundle);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                Bundle bundle = getNegativeBundle();
                onNegativeResult(bundle);
                if (twoButtonCallback != null) {
                    twoButtonCallback.onDialogCancel(bundle);
                }
            }
        });
    }
}
