/*
 * Offers the two ways to continue, based on the binding info the first step passed under
 * KEY_BINDING_INFO. The phone option is enabled only when hasPhone finds a non-empty bound phone.
 * It then forwards this fragment's own arguments to STEP_PHONE, so the phone step reads the same
 * binding info. The service option goes to STEP_SERVICE with no arguments.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.FindPwdActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.loader.entitys.PassportInfoResult;
import com.melsavio.utils.SoundPoolManager;

/**
 * Second step of finding a password: choose to verify by the bound phone, or to ask customer
 * service when no phone is bound.
 */
public class FindPwdStyleFragment extends BaseFragment implements View.OnClickListener {
    private PassportInfoResult bindingInfo;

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
        View view = inflater.inflate(R.layout.fragment_find_pwd_style, container, false);
        TextView accountText = (TextView) view.findViewById(R.id.id_find_pwd_style_account);
        TextView phoneButton = (TextView) view.findViewById(R.id.id_find_pwd_style_phone);
        String name = bindingInfo == null ? null : bindingInfo.getName();
        // A missing or empty name shows only the label prefix.
        accountText.setText("账号：" + (TextUtils.isEmpty(name) ? "" : name));
        if (hasPhone()) {
            phoneButton.setText("通过绑定手机 " + bindingInfo.getPhone() + " 找回");
            phoneButton.setEnabled(true);
        } else {
            phoneButton.setText("该账号未绑定手机");
            // The disabled button still gets the click listener below, so onClick checks hasPhone
            // again.
            phoneButton.setEnabled(false);
        }
        phoneButton.setOnClickListener(this);
        view.findViewById(R.id.id_find_pwd_style_service).setOnClickListener(this);
        return view;
    }

    private boolean hasPhone() {
        return bindingInfo != null && !TextUtils.isEmpty(bindingInfo.getPhone());
    }

    @Override
    public void onClick(View v) {
        SoundPoolManager.getInstance().play(getContext());
        FindPwdActivity activity = (FindPwdActivity) getActivity();
        // With no activity, for example after the fragment is detached, the tap only plays the
        // sound.
        if (activity == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.id_find_pwd_style_phone:
                // A phone tap while no phone is bound does nothing, so STEP_PHONE is never reached
                // without a number to send the code to.
                if (hasPhone()) {
                    activity.goToStep(FindPwdActivity.STEP_PHONE, getArguments());
                }
                break;
            case R.id.id_find_pwd_style_service:
                activity.goToStep(FindPwdActivity.STEP_SERVICE, null);
                break;
        }
    }
}
