/*
 * Shows a login screen whose onCreate sets up a toolbar with a fixed title and embeds a
 * U17HtmlFragment that loads a login web page passed under the html_url argument. initViews builds
 * a native form instead. It fills account and password from saved slot 1 and lets a non-null
 * initialAccount override the account. On confirm it checks both fields before calling doLogin and
 * saving them. On success the activity reports back through setResult, either RESULT_LOGIN_OK
 * after storing the session key and user, or RESULT_BIND_OK with name and pwd extras, and closes
 * itself 300 ms later through the app handler.
 */
package com.melsavio.comic.phone.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.U17HtmlFragment;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.models.UserReturnData;

/**
 * 盛大登录,兼容普通用户登录和绑定账户
 */
public class SdoLoginActivity extends BaseActivity {
    /**
     * Result codes handed to setResult: 1 after a login is saved and 2 after an account binding,
     * so the caller can tell the two outcomes apart in onActivityResult.
     */
    public static final int RESULT_LOGIN_OK = 1;
    public static final int RESULT_BIND_OK = 2;
    public static final String EXTRA_SDO_NAME = "sdoName";
    public static final String EXTRA_SDO_PWD = "sdoPwd";

    private TextView titleView;

    private EditText accountInput;  //用户账号
    private EditText passwordInput; //用户密码
    private TextView confirmButton; //点击确定
    /**
     * When non-null, this replaces the account restored from storage in initViews; it stays null
     * unless it is assigned before initViews runs.
     */
    private String initialAccount = null;

    private void saveUserAndFinish(UserReturnData returnData) {
        U17UserCfg.saveSessionKey(returnData.getSesionkey());
        U17UserCfg.saveUser(returnData.getUser());
        // The result is set before the delayed finish so the caller still receives RESULT_LOGIN_OK
        // when the activity closes.
        setResult(RESULT_LOGIN_OK);

        // Closing is posted 300 ms later on the app-wide handler rather than done at once; the
        // session key and user are already saved by then.
        MelsavioApp.getInstance().getHandler().postDelayed((new Runnable() {
            @Override
            public void run() {
                //延时关闭页面
                finish();
            }
        }), 300);

    }

    private void bindImage(String url, ImageView imageView) {
    }

    private static final int MAX_INT_VALUE = Integer.MAX_VALUE;

    /**
     * 创建验证E卡的输入视图
     */
    private void showEcardDialog(String[] str, String tip) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.ui_sdo_ecard, null);

        ((TextView) v.findViewById(R.id.tv1)).setText(str[0]);
        ((TextView) v.findViewById(R.id.tv2)).setText(str[1]);
        ((TextView) v.findViewById(R.id.tv3)).setText(str[2]);
        final EditText et1 = (EditText) v.findViewById(R.id.et1);
        final EditText et2 = (EditText) v.findViewById(R.id.et2);
        final EditText et3 = (EditText) v.findViewById(R.id.et3);

        et1.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        et2.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        et3.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);

    }

    private static final int ERROR_CODE_SDO = -1303;

    private void doLogin(final String name, final String pwd) {

    }

    public void showMessage(final String str) {
    }

    private void onVerifyResult(String name, final String pwd) {
    }

    private void onBindResult(String name, final String pwd) {
    }

    private void initViews() {
        setupToolbar();
        accountInput = (EditText) findViewById(R.id.id_sdo_account);
        passwordInput = (EditText) findViewById(R.id.id_sdo_password);
        confirmButton = (TextView) findViewById(R.id.id_sdo_confirm);

        // Saved credentials are loaded first so the check below can overwrite the account with
        // initialAccount.
        restoreCredentials();

        // 传入的账号优先于已保存的账号
        if (initialAccount != null) {
            accountInput.setText(initialAccount);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = accountInput.getText().toString().trim();
                // Both values are trimmed, so leading or trailing spaces in a password are dropped
                // before login and before saving.
                String pwd = passwordInput.getText().toString().trim();
                // The username is checked before the password, so with both fields empty only the
                // username toast appears.
                if (TextUtils.isEmpty(name)) {
                    showToast("请填写用户名");
                }else if(TextUtils.isEmpty(pwd)){
                    showToast("请填写密码");
                } else {
                    doLogin(name, pwd);
                    // Saved under slot 1, the same slot restoreCredentials reads, as soon as both
                    // fields pass the check and doLogin has been called.
                    U17UserCfg.getInstance().saveAccount(name, 1, pwd);
                }
            }
        });
    }

    private void restoreCredentials() {
        accountInput.setText(U17UserCfg.getInstance().getAccount(1));
        passwordInput.setText(U17UserCfg.getInstance().getPassword(1));
    }

    private Toolbar toolbar;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.include_toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        // The custom title TextView is shown while the ActionBar's own title is turned off below,
        // so only this text appears as the title.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("盛大登录");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The back icon is set only when an ActionBar was obtained; home-as-up makes it
                // the navigation button.
                toolbar.setNavigationIcon(R.mipmap.icon_back);

            }
        }
    }

    /**
     * 绑定成功后返回账号和密码并关闭页面
     */
    public void finishBinding(String name, String pwd) {
        showToast("盛大账号绑定成功，以后请使用绑定账号登录！");
        // The bound account comes back to the caller under the plain keys name and pwd.
        Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.putExtra("pwd", pwd);
        setResult(RESULT_BIND_OK, intent);

        // Same 300 ms delayed finish as after a login, with the result already set.
        MelsavioApp.getInstance().getHandler().postDelayed((new Runnable() {
            @Override
            public void run() {
                //延时关闭页面
                finish();
            }
        }), 300);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdo_login);
        // setupToolbar needs the views from activity_sdo_login, so it runs after setContentView.
        setupToolbar();
        // The page address travels under html_url, the same argument key U17HtmlActivity uses when
        // it builds fragments of this kind.
        Bundle bundle = new Bundle();
        bundle.putString("html_url", "http://passport.comic.example/member_v2/login.php?type=1");
        addFragmentWithArgs(this, R.id.fragment_container_html, U17HtmlFragment.class.getName(), bundle);
    }
}
