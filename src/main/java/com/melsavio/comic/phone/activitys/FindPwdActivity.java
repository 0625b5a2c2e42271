/*
 * Runs a multi-step password recovery flow, showing one step fragment at a time in a single
 * container. Callers move between steps with goToStep and a step code; each code maps to a
 * fragment tag, and replaceFragment reuses a fragment found under that tag or creates one from the
 * tag as its class name. Every step after the first is pushed on the back stack, so the toolbar
 * arrow walks back through the steps before it finishes the activity. A submitted flag is held
 * here behind a setter and getter.
 */
package com.melsavio.comic.phone.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.FindPwdNormalFragment;
import com.melsavio.comic.phone.fragments.FindPwdPhoneFragment;
import com.melsavio.comic.phone.fragments.FindPwdServiceFragment;
import com.melsavio.comic.phone.fragments.FindPwdStyleFragment;
import com.melsavio.comic.phone.fragments.FindResetPwdFragment;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

public class FindPwdActivity extends BaseActivity {

    /**
     * Step codes for goToStep; each selects one fragment through the switch.
     */
    public static final int STEP_NORMAL = 1184784;
    public static final int STEP_STYLE = 1184785;
    public static final int STEP_PHONE = 1184786;
    public static final int STEP_SERVICE = 1184787;
    public static final int STEP_RESET = 1184788;
    /**
     * The tags are the fragments' class names, so replaceFragment can pass one string both to
     * Fragment.instantiate as the class to create and to the transaction as the lookup tag.
     */
    private static final String NORMAL_FRAGMENT_TAG = FindPwdNormalFragment.class.getName();
    private static final String STYLE_FRAGMENT_TAG = FindPwdStyleFragment.class.getName();
    private static final String PHONE_FRAGMENT_TAG = FindPwdPhoneFragment.class.getName();
    private static final String SERVICE_FRAGMENT_TAG = FindPwdServiceFragment.class.getName();
    private static final String RESET_FRAGMENT_TAG = FindResetPwdFragment.class.getName();

    public static final String KEY_BINDING_INFO = "code_binding_info";
    public static final String KEY_ACCOUNT_SESSION_KEY = "code_account_session_key";

    private Toolbar toolbar;
    private TextView titleView;

    /**
     * Set and read only through setSubmitted and isSubmitted; nothing else in this class reads it.
     */
    private boolean submitted;

    /**
     * Starts the flow from the given context and records an analytics event for the entry.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FindPwdActivity.class);
        context.startActivity(intent);
        MobclickAgent.onEvent(context, "user_center_login_find_pwd_V3");
    }

    private void replaceFragment(String tag, Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        // A fragment already registered under the tag is reused with its state; args are applied
        // only when a new instance is created, so they are ignored for an existing one.
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, tag, args);
        }
        // A fragment that is already added is left alone, so asking for the current step again
        // does nothing.
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = fm.beginTransaction();
            // The first step stays off the back stack, so popping from the second step lands on
            // it, and an empty stack means the first step is showing.
            if (!tag.equals(NORMAL_FRAGMENT_TAG)) {
                transaction.addToBackStack(null);
            }
            transaction.replace(R.id.id_find_pwd_empty, fragment, tag);
            // commitAllowingStateLoss lets the switch go through even after state has been saved,
            // though the change may then be lost on restore. The immediate execute that follows
            // attaches the new fragment before this method returns.
            transaction.commitAllowingStateLoss();
            //立即执行
            fm.executePendingTransactions();
        }
    }

    private void showFragment(String tag) {
        replaceFragment(tag, null);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.id_find_pwd_toolbar);
        // The built-in title is blanked because the title text goes into the custom toolbar_title
        // view below.
        toolbar.setTitle("");
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(FindPwdActivity.this);
                // With no entry the activity finishes, so from the second step the arrow
                // returns to the first step.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setText("找回密码");
    }

    /**
     * The normal and service steps always start without arguments, and an unknown code does
     * nothing. For example, goToStep(STEP_RESET, b) replaces the container with the reset fragment
     * built from b and pushes the previous step on the back stack.
     */
    public void goToStep(int step, Bundle args) {
        switch (step) {
            case STEP_NORMAL:
                showFragment(NORMAL_FRAGMENT_TAG);
                break;
            case STEP_STYLE:
                replaceFragment(STYLE_FRAGMENT_TAG, args);
                break;
            case STEP_PHONE:
                replaceFragment(PHONE_FRAGMENT_TAG, args);
                break;
            case STEP_SERVICE:
                showFragment(SERVICE_FRAGMENT_TAG);
                break;
            case STEP_RESET:
                replaceFragment(RESET_FRAGMENT_TAG, args);
                break;
        }
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        initToolbar();
        // On recreation the fragment manager restores the current step, so the first step is only
        // shown on a fresh start.
        if (savedInstanceState == null) {
            goToStep(STEP_NORMAL, null);
        }
    }
}
