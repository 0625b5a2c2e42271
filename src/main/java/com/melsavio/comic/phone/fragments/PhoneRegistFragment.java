/*
 * Runs the phone-number registration screen. It checks the phone, password, SMS code and agreement
 * box, asks the server to send an SMS code while a countdown runs on the send button, and submits
 * the registration. When the SMS request fails with NEED_AUTH_CODE_ERROR, a dialog shows a captcha
 * image loaded through Volley and the SMS request is retried with the typed captcha. The countdown
 * state (countdown, handler, countdownRunnable) is shared by requestSmsCode, the captcha dialog
 * and onDestroyView, which cancels pending ticks and stops the captcha queue. After a successful
 * registration the account is saved, and the host activity receives RESULT_OK with "mobile" and
 * "pwd" extras and finishes.
 */
package com.melsavio.comic.phone.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.models.UserReturnData;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.StringUtil;

public class PhoneRegistFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "PhoneRegistFragment";
    /**
     * 注册的时候需要输入验证码的错误码
     */
    private static final int NEED_AUTH_CODE_ERROR = -1301;
    /**
     * Set only in onActivityCreated, and only when the host is a BaseActivity; otherwise it stays
     * null, so every progress-dialog call checks it first.
     */
    private BaseActivity activity;
    private TextView registButton;
    private TextView loginButton;
    private TextView agreementButton;
    private EditText phoneInput;
    private EditText passwordInput;
    private TextView sendCodeButton;
    private EditText authCodeInput;
    private ImageView passwordShowButton;
    private CheckBox agreementCheckBox;

    /**
     * countdownSeconds is the starting value; countdown holds the seconds left and is put back to
     * countdownSeconds by resetSendCodeButton.
     */
    private int countdownSeconds = 120;//120秒
    private int countdown;

    /**
     * Posts only countdownRunnable, so removeCallbacks(countdownRunnable) cancels every pending
     * tick.
     */
    private Handler handler = new Handler();

    private RequestQueue captchaQueue;

    // 使用 Handler 更新倒计时
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            onCountdownTick();
        }
    };


    //  注册框中获取验证码的倒计时步骤
    private void onCountdownTick() {
        // One tick: after a reset countdown is 120, so the first tick shows "119s" and reposts
        // itself 1s later. When the value reaches 0, the button is restored instead of reposting.
        countdown--;
        if (countdown > 0) {
            sendCodeButton.setText(countdown + "s");
            handler.postDelayed(countdownRunnable, 1000);
        } else {
            resetSendCodeButton();
        }
    }

    /**
     * Restores the full count and label and re-enables the button. Removing pending callbacks
     * first keeps two tick chains from decrementing countdown at once when a new countdown starts
     * after this.
     */
    private void resetSendCodeButton() {
        countdown = countdownSeconds;
        handler.removeCallbacks(countdownRunnable);
        sendCodeButton.setText("获取验证码");
        sendCodeButton.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        // A tick left in the queue would write to sendCodeButton after the view is gone, so it is
        // cancelled here. The captcha queue is stopped and nulled so that loadCaptcha creates a
        // new one if it is needed again.
        handler.removeCallbacks(countdownRunnable);
        if (captchaQueue != null) {
            captchaQueue.stop();
            captchaQueue = null;
        }
        super.onDestroyView();
    }

    // 加载验证码图片
    private void loadCaptcha(final ImageView imgView) {
        // The queue is created lazily and reused by every captcha refresh until onDestroyView.
        if (captchaQueue == null) {
            captchaQueue = Volley.newRequestQueue(getContext());
        }
        RequestQueue requestQueue = captchaQueue;
        // Max width and height 0 tell Volley not to scale the image; it is decoded as ARGB_4444.
        ImageRequest imageRequest = new ImageRequest(U17NetCfg.getRegCaptchaUrl(getContext()),
                new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // Skips the update once the activity is gone or finishing; a null bitmap
                        // leaves the previous image in place.
                        if (getActivity() == null || getActivity().isFinishing() || bitmap == null) {
                            return;
                        }
                        imgView.setImageBitmap(bitmap);
                    }
                }, 0, 0, Bitmap.Config.ARGB_4444, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                showToast("验证码加载失败，请点击图片重试");
            }
        });

        imgView.setSelected(false);
        requestQueue.add(imageRequest);
    }

    /**
     * 注册手机
     * @param phone
     * @param password
     * @param authCode
     */
    private void doRegist(String phone, String password, String authCode) {
        // Shows the progress dialog before the request. The loader is given this fragment along
        // with the callback.
        if (activity != null) {
            activity.showProgressDialog("用户注册", "玩命加载中");
        }
        String url = U17NetCfg.getMobileRegUrl(getActivity(), phone, authCode, password);

        GsonVolleyLoaderForObject.GsonLoaderCallback<UserReturnData> registCallback = new GsonVolleyLoaderForObject.GsonLoaderCallback<UserReturnData>() {
            @Override
            public void onError(int errCode, String errMsg) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                showToast("注册失败:" + errMsg);
                if (activity != null) {
                    activity.dismissProgressDialog();
                }
            }

            @Override
            public void onSuccess(UserReturnData response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // A response without a user object counts as a failure, even though onSuccess was
                // called.
                if (response == null || response.getUser() == null) {
                    showToast("注册失败，请重试！");
                } else {
                    // The values are read again from the inputs and trimmed the same way as in
                    // onClick, then saved and returned to the caller as the "mobile" and "pwd"
                    // extras.
                    String mobile = phoneInput.getText().toString().trim();
                    String pwd = passwordInput.getText().toString().trim();
                    U17UserCfg.getInstance().saveAccount(mobile, 0, pwd);
                    showToast("青禾账号注册成功");
                    Intent intent = new Intent();
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("pwd", pwd);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

                if (activity != null) {
                    activity.dismissProgressDialog();
                }
            }
        };
        GsonVolleyLoaderFactory.createLoader(getContext(), url, UserReturnData.class)
                .load(registCallback, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof BaseActivity) {
            activity = (BaseActivity) getActivity();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click plays the sound before the view id is dispatched.
        SoundPoolManager.getInstance().play(getContext());
        switch (v.getId()) {
            case R.id.id_regist_agreement:
                U17HtmlActivity.startUrlWithTitle(getContext(),
                        U17NetCfg.apiBaseUrl + "other/zcxy.jspx", "用户服务及未成年人注册协议");
                break;
            case R.id.id_regist_auto_code:
                // The button sends an empty captcha; a real captcha only arrives through
                // showAuthCodeDialog.
                requestSmsCode("");
                break;
            case R.id.id_regist_confirm:
                // Checks run in order (agreement, phone, password, SMS code), and the first one
                // that fails shows its toast and stops. The StringUtil checks return "true" when
                // the input passes, or else a message that is shown as is.
                if (!agreementCheckBox.isChecked()) {
                    showToast("请勾选用户用户服务协议");
                    return;
                }
                String mobile = phoneInput.getText().toString().trim();
                String authCode = authCodeInput.getText().toString().trim();
                String pwd = passwordInput.getText().toString().trim();

                if (!isValidPhone(phoneInput.getText().toString().trim())) {
                    showToast("啊嘞？您输入的手机号码跟大家不太一样呢。");
                    return;
                }
                String pwdStatus = StringUtil.checkPassword(pwd);
                if (!pwdStatus.equals("true")) {
                    showToast(pwdStatus);
                    return;
                }
                pwdStatus = StringUtil.checkVerifyCode(authCode);
                if (!pwdStatus.equals("true")) {
                    showToast(pwdStatus);
                    return;
                }
                doRegist(mobile, pwd, authCode);
                break;
            case R.id.id_regist_login:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.id_regist_password_show:
                // The cursor position is saved and restored because replacing the transformation
                // method redisplays the text. The button's selected state records whether the
                // password is currently visible.
                int index = passwordInput.getSelectionStart();
                if (passwordShowButton.isSelected()) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordShowButton.setSelected(false);
                    passwordInput.setSelection(index);
                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordShowButton.setSelected(true);
                    passwordInput.setSelection(index);
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone_regist,
                container, false);
        phoneInput = (EditText) rootView.findViewById(R.id.id_regist_phone_number);
        authCodeInput = (EditText) rootView.findViewById(R.id.id_regist_auth_code);
        sendCodeButton = (TextView) rootView.findViewById(R.id.id_regist_auto_code);

        passwordInput = (EditText) rootView.findViewById(R.id.id_regist_password);
        registButton = (TextView) rootView.findViewById(R.id.id_regist_confirm);
        agreementCheckBox = (CheckBox) rootView.findViewById(R.id.id_checkbox_regist_agreement);
        loginButton = (TextView) rootView.findViewById(R.id.id_regist_login);
        agreementButton = (TextView) rootView.findViewById(R.id.id_regist_agreement);
        passwordShowButton = (ImageView) rootView.findViewById(R.id.id_regist_password_show);

        sendCodeButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
        agreementButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        passwordShowButton.setOnClickListener(this);

        // Sets the initial state: countdown at 120, label "获取验证码", button enabled.
        resetSendCodeButton();
        return rootView;
    }


    /**
     * 请求短信
     * @param auth 图形验证码
     */
    private void requestSmsCode(String auth) {
        // Order: network check, phone check, then the button is disabled and the countdown starts
        // before the request is sent, so taps are blocked while it is in flight. On error the
        // countdown is reset and the button re-enabled before the code is checked.
        if (!ContextUtil.isNetworkConnected(getActivity())) {
            showToast("网络连接错误");
            return;
        }
        String mobile = phoneInput.getText().toString().trim();
        if (!isValidPhone(mobile)) {
            showToast("啊嘞？您输入的手机号码跟大家不太一样呢。");
            return;
        }
        sendCodeButton.setEnabled(false);
        startCountdown();

        String url = U17NetCfg.getMessageUrl(getActivity(), mobile, auth);
        GsonVolleyLoaderForObject.GsonLoaderCallback<Object> registCallback = new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
            @Override
            public void onError(int errCode, String errMsg) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                sendCodeButton.setEnabled(true);

                resetSendCodeButton();
                if (errCode == NEED_AUTH_CODE_ERROR) {
                    showAuthCodeDialog();
                } else {
                    showToast(errMsg);
                }

            }

            @Override
            public void onSuccess(Object response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                showToast("获取验证码已发送，注意查收！");
            }
        };
        GsonVolleyLoaderFactory.createLoader(getContext(), url, Object.class)
                .load(registCallback, this);
    }

    private void startCountdown() {
        // The first tick comes after 100ms rather than 1s, so the label switches to a count almost
        // immediately.
        sendCodeButton.setEnabled(false);
        handler.postDelayed(countdownRunnable, 100);
    }

    private boolean isValidPhone(String number) {
        // Needs exactly 11 characters, all digits. "1380013800" (10 digits) fails, and so does an
        // empty string, because of the length check.
        return number.length() == 11 && TextUtils.isDigitsOnly(number);
    }

    // 需要验证码dialog（在弹框中加载验证码图片）
    private void showAuthCodeDialog() {
        // The positive button gets a null listener in the builder and its real listener after
        // show(). getButton only returns the button once the dialog is shown, and this way the
        // dialog stays open when the input is empty.
        View dialogView = View.inflate(getContext(), R.layout.dialog_regist_auth_code, null);
        final EditText authCodeEdit = (EditText) dialogView.findViewById(R.id.id_input_auth_code);
        final ImageView captchaImage = (ImageView) dialogView.findViewById(R.id.id_verify_img);
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("验证码")
                .setView(dialogView)
                .setPositiveButton("确定", null)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                String authCode = authCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(authCode)) {
                    showToast("请输入正确验证码");
                    return;
                } else {
                    dialog.dismiss();
                }
                // Resets the countdown before retrying, because requestSmsCode starts a new one.
                resetSendCodeButton();
                requestSmsCode(authCode);
            }
        });


        // Tapping the image loads a new captcha into the same view.
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                if (getContext() != null) {
                    loadCaptcha(captchaImage);
                }
            }
        });
        loadCaptcha(captchaImage);
    }


    /**
     * Opens the URL with ACTION_VIEW in a new task.
     */
    public void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);    //action属性为android.intent.action.VIEW，固定的
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   //设置intent在新的任务栈里打开
        startActivity(intent);
    }
}
