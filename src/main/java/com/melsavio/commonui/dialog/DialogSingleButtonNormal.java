/*
 * Single-button dialog whose body shows a title and a content text. The parent's onCreate builds
 * the body through createButtonView, which keeps the inflated view in rootView. This class's
 * onCreate then finds the title and content views inside it and fills them. A click sends a Bundle
 * tagged with DIALOG_TYPE to callback when one is set, and otherwise closes the dialog.
 */
package com.melsavio.commonui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;

import java.util.Objects;

public class DialogSingleButtonNormal extends DialogSingleButton {

    private String title;
    private String content;
    private String buttonText;

    private View rootView;

    private TextView titleView;
    private TextView contentView;

    public static String DIALOG_TYPE = "dialog_single_button_normal";

    /**
     * Leaves title, content and button text null, so the views show empty text.
     */
    DialogSingleButtonNormal(Context context) {
        super(context);
    }

    public DialogSingleButtonNormal(Context context, String title, String content, String buttonText) {
        super(context);
        this.title = title;
        this.content = content;
        this.buttonText = buttonText;
    }

    /**
     * Before onCreate the views are still null, so only the fields change, and the texts appear
     * when the dialog is created.
     */
    public void updateContent(String content, String btnTxt) {
        this.content = content;
        this.buttonText = btnTxt;
        addButtonView();
        refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first: it calls createButtonView, which sets rootView before
        // findViews here reads it.
        super.onCreate(savedInstanceState);
        findViews();
        addButtonView();
    }

    @Override
    protected View createButtonView() {
        rootView = View.inflate(context, R.layout.dialog_single_button_normal, null);
        return rootView;
    }


    private void findViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_dialog_single_title);
        contentView = (TextView) rootView.findViewById(R.id.tv_dialog_single_content);
    }

    /**
     * Private to this class, so it does not override the parent's private method of the same name;
     * it only writes the title and content.
     */
    private void addButtonView() {
        if (titleView != null) {
            titleView.setText(title);
        }
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    @Override
    protected String getButtonText() {
        return buttonText;
    }

    @Override
    public void onButtonClick(Objects obj) {
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putString("key", DIALOG_TYPE);
            callback.onCallback(bundle);
        } else {
            dismissDialog();
        }
    }

    @Override
    protected Objects getClickArgs() {
        return null;
    }
}
