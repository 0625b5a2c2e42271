/*
 * Shows the customer-service instructions for recovering a password; the button plays the click
 * sound and opens the feedback SDK's screen through FeedbackAPI.openFeedbackActivity.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.utils.SoundPoolManager;

/**
 * Finding a password through customer service: explains what to send and opens the feedback page.
 */
public class FindPwdServiceFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_pwd_service, container, false);
        view.findViewById(R.id.id_find_pwd_service_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // The call takes no arguments, so nothing from the password flow, such as the
                // account, is passed to the feedback screen.
                FeedbackAPI.openFeedbackActivity();
            }
        });
        return view;
    }
}
