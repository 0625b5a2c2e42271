/*
 * Hosts the phone registration flow. onCreate sets up a white toolbar whose custom title view
 * shows the screen name, then adds PhoneRegistFragment to the container on first creation. Callers
 * open it through startForResult, which uses request code 2.
 */
package com.melsavio.comic.phone.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.PhoneRegistFragment;
import com.melsavio.commonui.BaseActivity;

public class RegistActivtiy extends BaseActivity {
    private Toolbar toolbar;

    /**
     * These give state codes 0, 1 and 2. Each is derived from STATE_INITIAL, so the three stay
     * consecutive if the base value changes.
     */
    public static final int STATE_INITIAL = 0;
    public static final int STATE_SENDING = STATE_INITIAL + 1;
    public static final int STATE_SENT = STATE_INITIAL + 2;

    /**
     * The caller's onActivityResult must check request code 2 to recognise this screen's result.
     */
    public static void startForResult(Activity act) {
        Intent intent = new Intent(act, RegistActivtiy.class);
        act.startActivityForResult(intent, 2);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.id_regist_toolbar);
        // The built-in title is blanked so only the custom toolbar_title TextView shows text.
        toolbar.setTitle("");
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.selector_regist_toolbar_nav);
        setToolbarTitle();
        // The toolbar is installed as the action bar only after its colour, icon and title are
        // configured.
        setSupportActionBar(toolbar);
    }

    private void setToolbarTitle() {
        TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tv.setText("注册");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        initToolbar();

        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        // After recreation the FragmentManager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            fragTransaction.add(R.id.id_regist_empty,new PhoneRegistFragment(),"PhoneRegistFragment");
            // commitAllowingStateLoss does not throw if the activity state was already saved; the
            // transaction may then be lost.
            fragTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
