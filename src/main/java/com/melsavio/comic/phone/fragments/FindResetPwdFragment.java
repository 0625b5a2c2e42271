/*
 * Collects a new password twice, checks it and posts it Base64-encoded to a reset URL built from
 * the session key passed in the fragment's arguments. The submit button calls submitPassword
 * unless a request is already pending. The submitting flag is set just before the request and
 * cleared in both callbacks. On success the host FindPwdActivity is marked submitted and closed.
 * On error the server's message, or a fixed one, is shown. The host must be a FindPwdActivity,
 * because it is cast to that type for the progress dialog, toast and finish.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.FindPwdActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.StringUtil;

import java.util.HashMap;

/**
 * Last step of finding a password: the new password, entered twice, is posted Base64-encoded with
 * the session key from the phone step.
 */
public class FindResetPwdFragment extends BaseFragment {
    private EditText passwordInput;
    private EditText confirmInput;
    /**
     * Read once in onCreate from the arguments; when it is empty or absent, submitPassword stops
     * with a message before any request is sent.
     */
    private String sessionKey;
    /**
     * True only while a reset request is pending, so a second tap cannot send a duplicate request.
     */
    private boolean submitting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sessionKey = getArguments().getString(FindPwdActivity.KEY_ACCOUNT_SESSION_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_reset_pwd, container, false);
        passwordInput = (EditText) view.findViewById(R.id.id_find_reset_pwd_1);
        confirmInput = (EditText) view.findViewById(R.id.id_find_reset_pwd_2);
        view.findViewById(R.id.id_find_reset_pwd_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click sound plays on every tap, even when the tap is ignored because a
                // request is pending.
                SoundPoolManager.getInstance().play(getContext());
                if (!submitting) {
                    submitPassword();
                }
            }
        });
        return view;
    }

    private void submitPassword() {
        // Both entries are trimmed, so leading or trailing spaces are neither part of the password
        // nor a cause of mismatch.
        String password = passwordInput.getText().toString().trim();
        String confirm = confirmInput.getText().toString().trim();
        // StringUtil.checkPassword returns the literal "true" when the password passes, and
        // otherwise the message to show.
        String toast = StringUtil.checkPassword(password);
        if (!toast.equals("true")) {
            showMessage(toast);
            return;
        }
        // The match check runs after the format check, so a malformed password shows the format
        // message even when the two entries differ.
        if (!password.equals(confirm)) {
            showMessage(getString(R.string.find_pwd_reset_different_prompt));
            return;
        }
        if (TextUtils.isEmpty(sessionKey)) {
            showMessage("验证已失效，请重新找回密码");
            return;
        }
        final FindPwdActivity activity = (FindPwdActivity) getActivity();
        submitting = true;
        activity.showProgressDialog("重置密码", "正在提交新密码，请稍候…");
        HashMap<String, String> posts = new HashMap<>();
        // The password's bytes are encoded with Android's Base64.DEFAULT flags, which wrap the
        // output with line breaks.
        posts.put("password", Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
        String url = U17NetCfg.getResetPasswordUrl(getContext(), sessionKey);
        GsonVolleyLoaderFactory.createObjectLoader(getContext(), url, Object.class)
                .loadWithHeaderPair(new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        submitting = false;
                        // submitting is cleared before this check, so the flag is reset even when
                        // the activity is already closing; only the UI work is skipped.
                        if (activity.isFinishing()) {
                            return;
                        }
                        activity.dismissProgressDialog();
                        activity.setSubmitted(true);
                        activity.showToast("密码重置成功，请使用新密码登录");
                        activity.finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        submitting = false;
                        if (activity.isFinishing()) {
                            return;
                        }
                        activity.dismissProgressDialog();
                        showMessage(TextUtils.isEmpty(errorMsg) ? "密码重置失败，请重试" : errorMsg);
                    }
                }, this, null, posts);
    }
}
