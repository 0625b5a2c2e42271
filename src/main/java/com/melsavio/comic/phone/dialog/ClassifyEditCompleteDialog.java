/*
 * Single-button notice whose button, labelled "知道了", only dismisses the dialog. It supplies its
 * own inflated button layout and provides no click arguments.
 */
package com.melsavio.comic.phone.dialog;

import android.content.Context;
import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.dialog.DialogSingleButton;

import java.util.Objects;

/**
 * 浮层
 *
 * 分类编辑提示 已完成
 */
public class ClassifyEditCompleteDialog extends DialogSingleButton {
    public ClassifyEditCompleteDialog(Context context) {
        super(context);
    }

    @Override
    protected Objects getClickArgs() {
        return null;
    }

    @Override
    public void onButtonClick(Objects objects) {
        dismissDialog();
    }

    @Override
    protected View createButtonView() {
        // Inflated with no parent, so this view carries no layout params of its own.
        return View.inflate(getContext(), R.layout.dialog_single_button_classify_edit_complete, null);
    }

    @Override
    protected String getButtonText() {
        return "知道了";
    }
}
