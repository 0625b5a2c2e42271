/*
 * Two-button dialog with a fixed layout and fixed labels to continue or abandon a download. The
 * positive result carries jsonData in a Bundle under "json", while the negative result carries
 * none.
 */
package com.melsavio.commonui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.callback.NewDialogTwoButtonCallback;

public class NetworkTypeWarningDialog extends NewDialogTwoButton {

    private String jsonData;

    public NetworkTypeWarningDialog(Context context, String json, final NewDialogTwoButtonCallback callback) {
        super(context);
        this.jsonData = json;
        this.setCallback(callback);
    }

    /**
     * getPositiveBundle reads this field on every call, so a new value replaces the old one in
     * bundles built afterwards.
     */
    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    @Override
    protected View createContentView() {
        return View.inflate(getContext(), R.layout.dialog_network_type_warning, null);
    }

    @Override
    protected String getPositiveButtonText() {
        return "继续下载";
    }

    @Override
    protected String getNegativeButtonText() {
        return "放弃";
    }

    @Override
    public Bundle getPositiveBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("json", jsonData);
        return bundle;
    }

    @Override
    public Bundle getNegativeBundle() {
        return null;
    }

    @Override
    public void onPositiveResult(Bundle bundle) {

    }

    @Override
    public void onNegativeResult(Bundle bundle) {

    }
}
