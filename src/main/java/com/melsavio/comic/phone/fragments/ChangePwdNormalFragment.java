/*
 * Shows the signed-in account from U17UserCfg, and on Next asks the hosting ChangePwdActivity to
 * show its reset-password page with the arguments 0 and null.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ChangePwdActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.models.UserEntity;
import com.melsavio.utils.SoundPoolManager;

/**
 * First step of changing the password: shows the signed-in account and goes on to the page that
 * takes the old and the new password.
 */
public class ChangePwdNormalFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_pwd_normal, container, false);
        // With no signed-in user the label shows only its prefix, since the name part becomes an
        // empty string.
        UserEntity user = U17UserCfg.getUser();
        ((TextView) view.findViewById(R.id.id_change_pwd_account)).setText("当前账号：" + (user == null ? "" : user.getUsername()));
        view.findViewById(R.id.id_change_pwd_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // Outside a ChangePwdActivity the Next tap only plays the click sound.
                if (getActivity() instanceof ChangePwdActivity) {
                    ((ChangePwdActivity) getActivity()).showResetPwdFragment(0, null);
                }
            }
        });
        return view;
    }
}
