/*
 * Sends an SMS code for the account in the binding info and exchanges the entered code for a
 * session key. The binding info arrives under KEY_BINDING_INFO. getAccount and getType turn it
 * into the query values used by both requests. sendCode disables its button and starts a
 * 120-second countdown driven by handler and countdownRunnable. resetSendCodeButton undoes this
 * when the count ends or sending fails. verifyCode, guarded by submitting, puts the returned key
 * under KEY_ACCOUNT_SESSION_KEY and calls goToStep(STEP_RESET), and onDestroyView removes pending
 * countdown ticks.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.FindPwdActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.PassportInfoResult;
import com.melsavio.utils.SoundPoolManager;

/**
 * Third step of finding a password: an SMS code is sent to the bound phone; the code entered is
 * exchanged for a session key, which the reset step needs.
 */
public class FindPwdPhoneFragment extends BaseFragment implements View.OnClickListener {
    private static final int COUNTDOWN_SECONDS = 120;

    private PassportInfoResult bindingInfo;
    private TextView sendCodeButton;
    private EditText codeInput;
    private boolean submitting;
    /**
     * Seconds left before another code may be requested; set to COUNTDOWN_SECONDS on each send and
     * lowered by one per tick.
     */
    private int countdown;

    private final Handler handler = new Handler();
    /**
     * Each tick decrements first, so after sendCode shows 120s the first tick shows 119s; the tick
     * that takes 1 to 0 resets the button instead of showing 0s, 120 seconds after the send.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown > 0) {
                sendCodeButton.setText(countdown + "s");
                handler.postDelayed(this, 1000);
            } else {
                resetSendCodeButton();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bindingInfo = getArguments().getParcelable(FindPwdActivity.KEY_BINDING_INFO);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_pwd_phone, container, false);
        TextView phoneText = (TextView) view.findViewById(R.id.id_find_pwd_phone_number);
        phoneText.setText("验证码将发送到手机：" + (bindingInfo == null ? "" : bindingInfo.getPhone()));
        codeInput = (EditText) view.findViewById(R.id.id_find_pwd_phone_code);
        sendCodeButton = (TextView) view.findViewById(R.id.id_find_pwd_phone_send);
        sendCodeButton.setOnClickListener(this);
        view.findViewById(R.id.id_find_pwd_phone_next).setOnClickListener(this);
        return view;
    }

    private String getAccount() {
        if (bindingInfo == null) {
            return "";
        }
        // The name is preferred and the bound phone used when the name is empty; with no binding
        // info both requests get an empty account.
        return TextUtils.isEmpty(bindingInfo.getName()) ? bindingInfo.getPhone() : bindingInfo.getName();
    }

    private String getType() {
        // The binding type as a decimal string, or an empty string with no binding info.
        return bindingInfo == null ? "" : String.valueOf(bindingInfo.getType());
    }

    @Override
    public void onClick(View v) {
        SoundPoolManager.getInstance().play(getContext());
        switch (v.getId()) {
            case R.id.id_find_pwd_phone_send:
                sendCode();
                break;
            case R.id.id_find_pwd_phone_next:
                if (!submitting) {
                    verifyCode();
                }
                break;
        }
    }

    private void sendCode() {
        // The button is locked and the countdown started before the request is sent, so repeated
        // taps cannot send again while it is pending; an error undoes this through
        // resetSendCodeButton.
        sendCodeButton.setEnabled(false);
        countdown = COUNTDOWN_SECONDS;
        sendCodeButton.setText(countdown + "s");
        handler.postDelayed(countdownRunnable, 1000);
        String url = U17NetCfg.getCheckCodeByPhoneUrl(getContext(), getAccount(), getType());
        GsonVolleyLoaderFactory.createObjectLoader(getContext(), url, Object.class)
                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // Success only shows a toast; the countdown keeps running until it reaches
                        // zero.
                        if (isAdded()) {
                            showMessage("验证码已发送");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (isAdded()) {
                            resetSendCodeButton();
                            showMessage(TextUtils.isEmpty(errorMsg) ? "验证码发送失败，请重试" : errorMsg);
                        }
                    }
                }, this);
    }

    private void resetSendCodeButton() {
        // Pending ticks are removed first so a queued tick cannot overwrite the restored label
        // with a count.
        handler.removeCallbacks(countdownRunnable);
        sendCodeButton.setText("获取验证码");
        sendCodeButton.setEnabled(true);
    }

    private void verifyCode() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showMessage("请输入验证码");
            return;
        }
        // Cleared again in both callbacks, before their isAdded check, so a later tap can retry.
        submitting = true;
        String url = U17NetCfg.getSessionKeyUrl(getContext(), getAccount(), code, getType());
        GsonVolleyLoaderFactory.createObjectLoader(getContext(), url, PassportInfoResult.class)
                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<PassportInfoResult>() {
                    @Override
                    public void onSuccess(PassportInfoResult result) {
                        submitting = false;
                        if (!isAdded()) {
                            return;
                        }
                        // A reply without a session key counts as a failed check and keeps the
                        // user on this step.
                        if (result == null || TextUtils.isEmpty(result.getSesionkey())) {
                            showMessage("验证失败，请重试");
                            return;
                        }
                        Bundle args = new Bundle();
                        args.putString(FindPwdActivity.KEY_ACCOUNT_SESSION_KEY, result.getSesionkey());
                        ((FindPwdActivity) getActivity()).goToStep(FindPwdActivity.STEP_RESET, args);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        submitting = false;
                        if (isAdded()) {
                            showMessage(TextUtils.isEmpty(errorMsg) ? "验证失败，请重试" : errorMsg);
                        }
                    }
                }, this);
    }

    @Override
    public void onDestroyView() {
        // countdownRunnable writes to sendCodeButton, so pending ticks are removed before the view
        // is destroyed.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroyView();
    }
}
