/*
 * Lets a user change their password by entering the old one, a new one and a confirmation,
 * checking them locally and posting them to the server. A click on the next-step button sets the
 * submitting flag and runs submitPassword. Each failed check and each server reply clears the
 * flag. The old password is checked first, then both new entries, then whether they match. Only
 * after all of that does it show the host activity's progress dialog and send the request. On
 * success the host ChangePwdActivity is marked as having a pending reset and is finished.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ChangePwdActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.StringUtil;

import java.util.HashMap;

public class ChangeResetPwdFragment extends BaseFragment {
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    /**
     * Guards against double submission. It is set in the click handler before submitPassword runs
     * and cleared on every early return and in both network callbacks, so taps while a check or
     * request is in progress only play the click sound.
     */
    private boolean submitting = false;

    public ChangeResetPwdFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_reset_pwd, parent, false);

        oldPassword = (EditText) view.findViewById(R.id.id_reset_pwd_0);
        newPassword = (EditText) view.findViewById(R.id.id_reset_pwd_1);
        confirmPassword = (EditText) view.findViewById(R.id.id_reset_pwd_2);

        TextView tv = (TextView) view.findViewById(R.id.id_next_step);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                if (!submitting) {
                    submitting = true;
                    submitPassword();
                }
            }
        });
        return view;
    }

    private void submitPassword() {

        String oldPw = oldPassword.getText().toString().trim();
        // The StringUtil checks return the literal string "true" when the input passes; any other
        // result is the message to show, which is why the result is compared with equals instead
        // of being used as a flag.
        String toast = StringUtil.checkPassword(oldPw);
        if (!toast.equals("true")) {
            showMessage(toast);
            submitting = false;
            return;
        }


        String pw_0 = newPassword.getText().toString().trim();
        String pw_1 = confirmPassword.getText().toString().trim();
        final ChangePwdActivity activity = getChangePwdActivity();
        // Everything below needs the host ChangePwdActivity for its progress dialog and reset
        // flag, so with any other host the method stops here without sending anything.
        if(activity != null) {

            toast = StringUtil.validatePassword(pw_0);
            if (!toast.equals("true")) {
                showMessage(toast);
                submitting = false;
                return;
            }
            toast = StringUtil.validatePassword(pw_1);
            if (!toast.equals("true")) {
                showMessage(toast);
                submitting = false;
                return;
            }
            // Both entries were trimmed, so values that differ only by surrounding spaces count as
            // matching.
            if (!pw_1.equals(pw_0)) {
                showMessage(getContext().getString(R.string.find_pwd_reset_different_prompt));
                submitting = false;
                return;
            }
            activity.showProgressDialog(getContext().getString(R.string.find_pwd_progress_dialog_title), getContext().getString(R.string.find_pwd_dialog_content_2));
            HashMap<String, String> posts = new HashMap<>();
            // Both passwords go out Base64-encoded from their default-charset bytes;
            // Base64.DEFAULT also appends a line break to the encoded text.
            posts.put("password", Base64.encodeToString(pw_1.getBytes(), Base64.DEFAULT));
            posts.put("old", Base64.encodeToString(oldPw.getBytes(), Base64.DEFAULT));
            String url = U17NetCfg.changePw(getContext());
            GsonVolleyLoaderFactory.createObjectLoader(getContext(), url, Object.class)
                    .loadWithHeaderPair(new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
                        @Override
                        public void onError(int status, String message) {
                            submitting = false;
                            activity.dismissProgressDialog();
                            showMessage(message);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            submitting = false;
                            // The reply can arrive after the fragment is detached or the activity
                            // starts closing, so the flag is cleared first and the UI work is
                            // skipped in that case.
                            if (!isAdded() || activity.isFinishing()) {
                                return;
                            }
                            activity.dismissProgressDialog();
                            // Records on the host activity that the change went through, before
                            // the activity is finished.
                            activity.setResetPending(true);
                            showMessage(getContext().getString(R.string.find_pwd_reset_success));
                            finishActivity();

                        }
                    }, this, null, posts);

        }
    }
    private void finishActivity() {
        getChangePwdActivity().finish();
    }

    /**
     * Returns the host only when it is a ChangePwdActivity and null otherwise, so callers test for
     * null instead of casting the activity themselves.
     */
    private ChangePwdActivity getChangePwdActivity() {
        FragmentActivity act = getActivity();
        act = act == null ? null : act instanceof ChangePwdActivity ? (ChangePwdActivity) act : null;
        return (ChangePwdActivity) act;
    }

}
