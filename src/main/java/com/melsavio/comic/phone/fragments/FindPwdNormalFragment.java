/*
 * Collects an account and an image captcha, then queries the account's binding info and passes it
 * to the next step. onCreateView loads a captcha at once, and tapping the image loads a new one.
 * Next runs requestBindingInfo, guarded by the submitting flag so a second tap during a query
 * sends nothing. On success the PassportInfoResult is put under KEY_BINDING_INFO and
 * FindPwdActivity.goToStep(STEP_STYLE) is called; on error the code field is cleared and a fresh
 * captcha fetched. The captcha request is tagged with this fragment so onDestroyView can cancel it
 * on the shared Volley queue.
 */
package com.melsavio.comic.phone.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.FindPwdActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.PassportInfoResult;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleySingleton;

/**
 * First step of finding a password: the user enters the account and the image captcha; the
 * account's binding info (bound phone / mail) is fetched and handed to the style step.
 */
public class FindPwdNormalFragment extends BaseFragment implements View.OnClickListener {
    private EditText accountInput;
    private EditText checkCodeInput;
    private ImageView checkCodeImage;
    /**
     * True from sending a binding-info query until its success or error callback; while true, Next
     * taps are ignored.
     */
    private boolean submitting;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_pwd_normal, container, false);
        accountInput = (EditText) view.findViewById(R.id.id_find_pwd_account);
        checkCodeInput = (EditText) view.findViewById(R.id.id_find_pwd_check_code);
        checkCodeImage = (ImageView) view.findViewById(R.id.id_find_pwd_check_code_image);
        checkCodeImage.setOnClickListener(this);
        view.findViewById(R.id.id_find_pwd_next).setOnClickListener(this);
        loadCheckCode();
        return view;
    }

    @Override
    public void onClick(View v) {
        SoundPoolManager.getInstance().play(getContext());
        switch (v.getId()) {
            case R.id.id_find_pwd_check_code_image:
                loadCheckCode();
                break;
            case R.id.id_find_pwd_next:
                if (!submitting) {
                    requestBindingInfo();
                }
                break;
        }
    }

    private void loadCheckCode() {
        // Max width and height of 0 make Volley's ImageRequest decode the captcha at its full
        // size, in ARGB_8888.
        ImageRequest request = new ImageRequest(U17NetCfg.getCheckCodeUrl(getContext()), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // The isAdded check keeps a response that arrives after the fragment is detached
                // from touching the image view.
                if (isAdded() && bitmap != null) {
                    checkCodeImage.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No toast is shown once the activity is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                showToast("验证码加载失败，请点击图片重试");
            }
        });
        request.setTag(this);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    private void requestBindingInfo() {
        String account = accountInput.getText().toString().trim();
        String checkCode = checkCodeInput.getText().toString().trim();
        // Both fields are trimmed first, so whitespace-only input counts as empty and no request
        // is sent.
        if (TextUtils.isEmpty(account)) {
            showMessage("请输入账号");
            return;
        }
        if (TextUtils.isEmpty(checkCode)) {
            showMessage("请输入验证码");
            return;
        }
        // Set before the request goes out so that taps before the reply are ignored; both
        // callbacks clear it before their isAdded check, so it resets even when the view is gone.
        submitting = true;
        String url = U17NetCfg.getBindingInfoUrl(getContext(), account, checkCode);
        GsonVolleyLoaderFactory.createObjectLoader(getContext(), url, PassportInfoResult.class)
                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<PassportInfoResult>() {
                    @Override
                    public void onSuccess(PassportInfoResult result) {
                        submitting = false;
                        if (!isAdded()) {
                            return;
                        }
                        FindPwdActivity activity = (FindPwdActivity) getActivity();
                        // A null result is reported as an unknown account and the flow stays on
                        // this step.
                        if (result == null) {
                            showMessage("未查询到该账号");
                            return;
                        }
                        // When the reply has no name, the typed account is stored in it, so the
                        // style step's account label and the phone step's getAccount have a name
                        // to use.
                        if (TextUtils.isEmpty(result.getName())) {
                            result.setName(account);
                        }
                        Bundle args = new Bundle();
                        args.putParcelable(FindPwdActivity.KEY_BINDING_INFO, result);
                        activity.goToStep(FindPwdActivity.STEP_STYLE, args);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        submitting = false;
                        if (!isAdded()) {
                            return;
                        }
                        showMessage(TextUtils.isEmpty(errorMsg) ? "查询账号失败，请重试" : errorMsg);
                        // A failed query empties the code field and loads a new captcha, so the
                        // retry is made with a new image.
                        checkCodeInput.setText("");
                        loadCheckCode();
                    }
                }, this);
    }

    @Override
    public void onDestroyView() {
        // Pending requests tagged with this fragment are cancelled before the view goes, so their
        // callbacks do not run against a destroyed view.
        VolleySingleton.getInstance(getContext()).getRequestQueue().cancelAll(this);
        super.onDestroyView();
    }
}
