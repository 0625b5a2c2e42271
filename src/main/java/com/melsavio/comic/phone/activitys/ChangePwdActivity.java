/*
 * Hosts the change-password flow as fragments in a single container: onCreate shows the
 * reset-password fragment, and showResetPwdFragment can show it with a data bundle. Fragments are
 * tagged by class name and reused when the manager already holds one. The toolbar back arrow and
 * the system back button share one rule: pop the back stack while more than one entry remains,
 * otherwise finish the activity.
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
import com.melsavio.comic.phone.fragments.ChangePwdNormalFragment;
import com.melsavio.comic.phone.fragments.ChangeResetPwdFragment;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.utils.SoundPoolManager;

/**
 *  修改密码宿主
 */
public class ChangePwdActivity extends BaseActivity {

    public static final String CODE_ACCOUNT_SESSION_KEY = "code_account_session_key";
    public static final String CODE_BINDING_INFO = "code_binding_info";

    private Toolbar toolbar;
    private TextView titleView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ChangePwdActivity.class));
    }

    /**
     * ResetPwdFragment对应的tag
     */
    private final static String RESET_PWD_FRAGMENT_TAG = ChangeResetPwdFragment.class.getName();
    private final static String NORMAL_FRAGMENT_TAG = ChangePwdNormalFragment.class.getName();

    /**
     * The tag doubles as the class name for Fragment.instantiate, so it must name a fragment
     * class; the bundle only applies when a new instance is made, and an already added fragment
     * leaves the screen unchanged.
     */
    private void replaceFragment(String tag, Bundle bundle) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(tag);
        if (f == null) {
            f = Fragment.instantiate(this, tag, bundle);
        }
        if (!f.isAdded()) {
            FragmentTransaction ft = fm.beginTransaction();
            // Every fragment except the normal one goes on the back stack, so the first reset page
            // makes the count 1 and back then finishes the activity instead of leaving the
            // container empty.
            if (!tag.equals(NORMAL_FRAGMENT_TAG)) {
                ft.addToBackStack(null);
            }
            ft.replace(R.id.id_find_pwd_empty, f, tag);
            ft.commitAllowingStateLoss();
            // Runs the transaction immediately, so the fragment is attached when this method
            // returns.
            fm.executePendingTransactions();
        }
    }

    /**
     * 使用[tag]显示对应Fragment
     */
    private void showFragment(String tag) {
        replaceFragment(tag, null);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.id_find_pwd_toolbar);
        // Title left empty because the toolbar_title view shows the heading set below.
        toolbar.setTitle("");
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));//设置toolbar背景色
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays a click sound before either popping or finishing.
                SoundPoolManager.getInstance().play(ChangePwdActivity.this);
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });

        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setText("修改密码");

    }

    public void showResetPwdFragment(int pagetype, Bundle data) {
        replaceFragment(RESET_PWD_FRAGMENT_TAG, data);
    }

    /**
     * Flag read and written only through the accessors below; the navigation in this class does
     * not depend on it.
     */
    private boolean resetPending;

    public void setResetPending(boolean resetPending) {
        this.resetPending = resetPending;
    }

    public boolean isResetPending() {
        return resetPending;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        initToolbar();
        showResetPwdFragment(1184784, null);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar navigation: pop while more than one entry remains, else close.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
