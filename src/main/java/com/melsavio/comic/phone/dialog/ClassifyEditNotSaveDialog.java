/*
 * Two-button prompt with its own content layout. It forwards the base class's two results to an
 * optional NewDialogTwoButtonCallback: the positive result goes to onDialogConfirm and the
 * negative result to onDialogCancel. Both result bundles are null, so the callback receives no
 * extra data.
 */
package com.melsavio.comic.phone.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.callback.NewDialogTwoButtonCallback;
import com.melsavio.commonui.dialog.NewDialogTwoButton;

/**
 * 浮层
 *
 * 分类编辑提示 未保存
 */
public class ClassifyEditNotSaveDialog extends NewDialogTwoButton {
    private NewDialogTwoButtonCallback callback;

    public ClassifyEditNotSaveDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        return View.inflate(getContext(), R.layout.dialog_two_button_classify_edit_not_save, null);
    }

    @Override
    protected String getNegativeButtonText() {
        // This negative-side label ("立即保存") is delivered through onNegativeResult to
        // onDialogCancel, so a callback must treat the cancel call as this button's action.
        return "立即保存";
    }

    @Override
    protected String getPositiveButtonText() {
        return "放弃编辑";
    }

    @Override
    public void onPositiveResult(Bundle bundle) {
        // When no callback is set, the clicks have no effect beyond what the base class does
        // itself.
        if (callback != null)
            callback.onDialogConfirm(bundle);
    }

    @Override
    public void onNegativeResult(Bundle bundle) {
        if (callback != null)
            callback.onDialogCancel(bundle);
    }

    @Override
    public Bundle getNegativeBundle() {
        return null;
    }

    @Override
    public Bundle getPositiveBundle() {
        return null;
    }

    /**
     * Read at result time, so it can be set after the dialog is created.
     */
    public void setCallback(NewDialogTwoButtonCallback callback) {
        this.callback = callback;
    }
}
