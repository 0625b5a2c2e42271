/*
 * Shows a full-width dialog anchored at the bottom of the screen, with a status line, an optional
 * note and enter and cancel buttons whose texts come from the constructor. It keeps the base
 * dialog's theme and show rule but swaps in its own layout and click handling. The enter button
 * dismisses the dialog and then calls the listener set through setDialogClickListener, while
 * cancel only dismisses.
 */
package com.melsavio.commonui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.utils.SoundPoolManager;

public class U17DialogBottomBase extends U17DialogBase {

    private TextView cancelView, enterView, statusView, noteView;
    private String statusText, enterText, cancelText, noteText;
    /**
     * Null or empty texts leave the layout's own text in place; the note view is made visible only
     * when noteText is non-empty.
     */
    public U17DialogBottomBase(Context context, String statusText, String entertText, String cancelText, String NoteText) {
        super(context);
        this.statusText = statusText;
        this.enterText = entertText;
        this.cancelText = cancelText;
        this.noteText = NoteText;
    }

    public void setDialogClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Only the enter button reports to clickListener, passing R.id.tvEnter as the which
        // argument.
        SoundPoolManager.getInstance().play(getContext());
        switch (v.getId()) {
            case R.id.tvEnter:
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(this, R.id.tvEnter);
                }
                break;
            case R.id.tvCancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate first inflates its own layout, with no contents to populate here, and
        // the next call replaces that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base_bottom);

        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        //去除padding
        View parent = window.getDecorView();
        // Clearing the decor view's padding, together with the MATCH_PARENT width below, lets the
        // dialog span the whole screen width.
        parent.setPadding(0, 0, 0, 0);

        //设置动画
        window.setWindowAnimations(R.style.animation_bottom_dialog);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        cancelView = (TextView) findViewById(R.id.tvCancel);
        enterView = (TextView) findViewById(R.id.tvEnter);
        statusView = (TextView)findViewById(R.id.tvComicStatus);
        noteView = (TextView)findViewById(R.id.id_content_note);
        if (!TextUtils.isEmpty(statusText)) {
            statusView.setText(statusText);
        }
        if (!TextUtils.isEmpty(enterText)) {
            enterView.setText(enterText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        if (!TextUtils.isEmpty(noteText)) {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(noteText);
        }
        // The listeners are attached here, so button clicks reach onClick only after the dialog
        // has been created.
        cancelView.setOnClickListener(this);
        enterView.setOnClickListener(this);
    }
}
