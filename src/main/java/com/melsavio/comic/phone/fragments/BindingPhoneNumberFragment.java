/*
 * Phone-binding screen for the logged-in user. Requesting an SMS code disables the code button
 * and, once the send succeeds, starts a 120-second countdown on it. A Handler re-posts
 * countdownTask once a second until the count runs out, and resetCountdown or onDestroy cancels
 * it. Submitting a valid number and a 6-character code sends the bind request; on success the
 * stored user's phone and reading tickets are updated, the user information fragment is refreshed,
 * a RefreshTaskEvent is posted and the screen closes.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.dialog.TaskDialog;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleySingleton;
import com.melsavio.utils.event.RefreshTaskEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BindingPhoneNumberFragment extends BaseFragment implements View.OnClickListener {
    private TextView codeText;
    private EditText phoneInput;
    private EditText codeInput;
    private Button bindButton;
    /**
     * Length of the countdown in seconds; countdown starts from this value on every reset.
     */
    private int totalSeconds = 120;
    private int countdown;
    /**
     * Created with the fragment, so it posts to the looper of the creating thread, which lets the
     * ticks update views.
     */
    private Handler handler = new Handler();
    private Runnable countdownTask =
        new Runnable() {
            @Override
            public void run() {
                tickCountdown();
            }
        };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_binding_phone, container,false);
        initViews(view);
        resetCountdown();
        return view;
    }

    @Override
    public void onDestroy() {
        // Removes any pending tick so the runnable does not touch views once the fragment is
        // destroyed.
        handler.removeCallbacks(this.countdownTask);
        super.onDestroy();
    }

    private void resetCountdown() {
        this.countdown = this.totalSeconds;
        // Cancels a pending tick as well, so a reset partway through does not leave the old
        // countdown running.
        this.handler.removeCallbacks(this.countdownTask);
        this.codeText.setText("获取验证码");
        this.codeText.setEnabled(true);
    }

    private void initViews(View view) {
        initToolbar(view);
        this.codeText = (TextView) view.findViewById(R.id.binding_auto_code);
        this.phoneInput = (EditText) view.findViewById(R.id.input_phone);
        this.codeInput = (EditText) view.findViewById(R.id.input_verification);
        this.bindButton = (Button) view.findViewById(R.id.binding);
        this.codeText.setOnClickListener(this);
        this.bindButton.setOnClickListener(this);
    }

    private void bindPhone(final String phone, String code) {
        String url = U17NetCfg.getMobileBindingUrl(getActivity(), U17UserCfg.getToken(), phone, code);
        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Success requires goto_flag of 1 inside data. A missing data object or increment
                // field throws, and the exception's message is shown as a toast.
                if (response != null) {

                    try {
                        JSONObject data = response.getJSONObject("data");
                        if (data.optInt("goto_flag") == 1) {
                            EventBus.getDefault().post(new RefreshTaskEvent());
                            int ticket = data.getInt("increment");
                            showToast(phone + "绑定成功");
                            TaskDialog.isTaskComplete(getContext(), "taskActBindPhone", new TaskDialog.CallBack() {
                                @Override
                                public void requestFailed(int resultCode, String desc) {

                                }

                                @Override
                                public void noShowDialog() {

                                }

                                @Override
                                public void close() {

                                }
                            });
                            // The granted increment is added to the stored ticket count. For
                            // example, 30 held plus 10 granted stores 40 before the user is saved.
                            int tick = U17UserCfg.getUser().getReadingTicket();
                            U17UserCfg.getUser().setPhoneNumber(phone);
                            U17UserCfg.getUser().setReadingTicket(ticket + tick);
                            U17UserCfg.saveUser();
                            // The user information fragment is found by its class name used as the
                            // tag; if it is present, it is refreshed with the updated user.
                            Fragment userCenter = getFragmentManager().findFragmentByTag(UserInformationFragment.class.getName());
                            if (userCenter != null && userCenter instanceof UserInformationFragment) {
                                ((UserInformationFragment) userCenter).bindPhoneNumber(U17UserCfg.getUser());
                            }
                            getActivity().onBackPressed();
                        } else {
                            String message = data.optString("message");
                            if (message != null) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                } else {
                    Toast.makeText(getActivity(), "绑定失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).addToRequestQueue(request);
    }

    private boolean isValidPhone(String phoneNumber) {
        // Requires exactly 11 characters, all digits: 12345678901 passes, while a 10-digit or
        // space-containing entry fails.
        return phoneNumber.length() == 11 && TextUtils.isDigitsOnly(phoneNumber);
    }

    // 每秒刷新一次倒计时，结束后恢复获取按钮
    private void tickCountdown() {
        // The first tick comes 100 ms after startCountdown and shows 119s. The label counts down
        // to 1s, and the next tick reaches 0 and resets the button.
        this.countdown -= 1;
        if (this.countdown > 0) {
            this.codeText.setText(countdown + "s");
            this.handler.postDelayed(this.countdownTask, 1000L);
        } else {
            resetCountdown();
        }
    }

    private void initToolbar(View body) {
        // The toolbar from the layout becomes the support action bar with a back arrow; the title
        // is set through its own text view instead of the action bar title.
        Toolbar toolbar = (Toolbar) body.findViewById(R.id.include_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.icon_back);
        }
        TextView tvTitleName = (TextView) toolbar.findViewById(R.id.tvTitleName);
        tvTitleName.setText("编辑资料");
    }

    /**
     * The button stays disabled while counting, so a new code cannot be requested until
     * resetCountdown runs.
     */
    private void startCountdown() {
        this.codeText.setEnabled(false);
        this.handler.postDelayed(this.countdownTask, 100L);
    }

    private void requestVerificationCode() {
        // Checks the network and then the number before disabling the button, so a failed check
        // leaves the button usable.
        if (!ContextUtil.isNetworkConnected(getActivity())) {
            showToast("网络连接错误");
            return;
        }
        String phoneNumber = this.phoneInput.getText().toString().trim();
        if (!isValidPhone(phoneNumber)) {
            showToast("啊嘞？您输入的手机号码跟大家不太一样呢。");
            return;
        }
        this.codeText.setEnabled(false);
        String smsUrl = U17NetCfg.getBindingMessageUrl(getActivity(), U17UserCfg.getToken(), phoneNumber);
        GsonVolleyLoaderFactory.create(getActivity(), smsUrl, Object.class).load(new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
            @Override
            public void onError(int i, String s) {
                // If the error text contains the already-registered marker, the server message is
                // shown and the button is re-enabled. Any other error greys the button and leaves
                // it disabled.
                if (s.indexOf("已注册") != -1) {
                    showToast(s);
                    resetCountdown();
                } else {
                    showToast("请不要频繁获取");
                    codeText.setBackgroundColor(getResources().getColor(R.color.color_ababab));
                }
            }

            @Override
            public void onSuccess(Object object) {
                startCountdown();
                showToast("获取验证码已发送，注意查收！");
            }
        }, this);
    }

    @Override
    public void onClick(View view) {
        SoundPoolManager.getInstance().play(getContext());
        // The bind path checks the number first, then that a code was entered, and sends only a
        // code of exactly 6 characters. A code of another length always gets the 6-digit toast
        // and, if it is not numeric, a second toast.
        switch (view.getId()) {
            case R.id.binding_auto_code:
                requestVerificationCode();
                break;
            case R.id.binding:
                String phone = this.phoneInput.getText().toString().trim();
                String code = this.codeInput.getText().toString().trim();
                if (!isValidPhone(phone)) {
                    showToast("啊嘞？您输入的手机号码跟大家不太一样呢。");
                } else if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                } else if (code.length() == 6) {
                    bindPhone(phone, code);
                } else {
                    Toast.makeText(getActivity(),
                        "验证码是6位！", Toast.LENGTH_SHORT).show();
                    try {
                        Integer.parseInt(code);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(),
                            "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
