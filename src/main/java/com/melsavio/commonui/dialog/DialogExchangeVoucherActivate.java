/*
 * A two-button dialog that asks for a voucher code and sends a redeem request. onCreate looks up
 * the title and input views from the inflated layout and fills in the title and hint.
 * onPositiveResult reads the code from the bundle that getPositiveBundle builds. An empty code or
 * a missing network connection stops it with a toast. Otherwise it locks the dialog, requests the
 * redeem URL and, on success, hands the result entity to the callback. Either outcome unlocks the
 * dialog again.
 */
package com.melsavio.commonui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.comic.phone.R;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.VoucherExchangeEntity;
import com.melsavio.utils.ContextUtil;

public class DialogExchangeVoucherActivate extends NewDialogTwoButton {

    public static final String DIALOG_KEY = "dialog_exchange_voucher_activate";
    public static final String VOUCHER_CODE_KEY = "voucher_code";

    private Context context;

    private TextView titleView;
    private EditText inputView;

    private String title;
    private String hint;

    private View contentView;

    public DialogExchangeVoucherActivate(Context context, String title, String hint) {
        super(context);
        this.context = context;
        this.title = title;
        this.hint = hint;
    }

    @Override
    protected View createContentView() {
        // contentView is assigned only here, and findViews reads it.
        contentView = View.inflate(context, R.layout.dialog_edittext_two_button, null);
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViews();

        fillFields();
    }

    private void findViews() {
        // Both views come from the inflated layout, so they are null until onCreate has run.
        titleView = (TextView) contentView.findViewById(R.id.tv_dialog_editText_two_button_title);
        inputView = (EditText) contentView.findViewById(R.id.et_dialog_editText_two_button_input);
    }

    private void fillFields() {
        titleView.setText(title);
        inputView.setHint(hint);
    }

    private void showExchanging() {
        // Both buttons are disabled so the request cannot be sent twice or the dialog closed from
        // a button while it is in flight.
        titleView.setText("兑换中......");
        confirmButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    private void showReady() {
        titleView.setText(title);
        confirmButton.setEnabled(true);
        cancelButton.setEnabled(true);
        // Undoes the setCancelable(false) that onPositiveResult applied before the request.
        setCancelable(true);

    }

    @Override
    public void onPositiveResult(Bundle data) {

        // The bundle comes from getPositiveBundle; if it holds no code, this is null, and
        // TextUtils.isEmpty treats null and an empty string alike.
        String voucherCode = data.getString(VOUCHER_CODE_KEY);

        if (TextUtils.isEmpty(voucherCode)) {
            Toast.makeText(context, "请输入兑换码！", Toast.LENGTH_SHORT).show();
            return;
        }

        // 查看网络状态
        boolean isNetworkConnected = ContextUtil.isNetworkConnected(context);
        if (!isNetworkConnected) {
            Toast.makeText(context, context.getResources().getText(R.string.info_no_net_work), Toast.LENGTH_SHORT).show();
            return;
        }

        // Locked before the request starts; only showReady, called from both request outcomes,
        // unlocks it.
        showExchanging();
        // 使兑换对话框不可关闭
        setCancelable(false);

        // The entered code is passed unchanged to the URL builder.
        String redeemUrl = U17NetCfg.getRedeemUrl(context, voucherCode);
        GsonVolleyLoaderForObject<VoucherExchangeEntity> loadVoucherExchageTask = GsonVolleyLoaderFactory.createObjectLoader(
            context,
            redeemUrl,
            VoucherExchangeEntity.class
        );
        loadVoucherExchageTask.load(
            new GsonVolleyLoaderForObject.GsonLoaderCallback<VoucherExchangeEntity>() {


                @Override
                public void onSuccess(VoucherExchangeEntity voucherExchangeEntity) {
                    showReady();
                    // With no callback the result entity is dropped, but the dialog is still
                    // unlocked above.
                    if (callback != null) {
                        Bundle bundle = new Bundle();
                        // The "key" entry tells the receiver which dialog produced the bundle.
                        bundle.putString("key", DIALOG_KEY);
                        bundle.putParcelable("entity", voucherExchangeEntity);
                        callback.onCallback(bundle);
                    }
                }


                @Override
                public void onError(int code, String msg) {
                    // The input is kept, so the user can correct the code and try again.
                    showReady();
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            },
            context

        );
    }

    /**
     * Only the field changes; the visible title updates on the next fillFields or showReady.
     */
    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * inputView is null before onCreate, in which case there is nothing to clear.
     */
    public void clearInput() {
        if (inputView != null) {
            inputView.setText("");
        }
    }

    @Override
    public Bundle getNegativeBundle() {
        return null;
    }

    @Override
    public Bundle getPositiveBundle() {
        Bundle bundle = new Bundle();
        // Without an input view the bundle stays empty, which onPositiveResult rejects as a
        // missing code.
        if (inputView != null && inputView.getText() != null) {
            bundle.putString(VOUCHER_CODE_KEY, inputView.getText().toString());
        }
        return bundle;
    }

    @Override
    protected String getPositiveButtonText() {
        return "兑换";
    }

    @Override
    protected String getNegativeButtonText() {
        return "取消";
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A restored dialog is closed instead of rebuilt.
        dismissDialog();
    }
}
