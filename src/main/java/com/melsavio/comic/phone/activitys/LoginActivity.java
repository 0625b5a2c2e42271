/*
 * Hosts the login screen, which takes an account and password or starts a WeChat, QQ or Sina OAuth
 * login. Both paths build a URL and go through requestUserData, and each success ends in
 * completeLogin. completeLogin stores the session and user, asks for a favourites sync, and after
 * 300 ms finishes with RESULT_FIRST_USER so the caller can react. The static startLogin helpers
 * first stop background preloading and then open this screen for a result. onActivityResult passes
 * OAuth results to the shared agent and also handles results from the screens it opens, such as
 * auto-login after registration or a returned name and password.
 */
package com.melsavio.comic.phone.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.push.PushHelper;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.MaterialTextView;
import com.melsavio.commonui.ShareHelper;
import com.melsavio.commonui.UmengShareAgent;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.services.FavouriteService;
import com.melsavio.models.UserEntity;
import com.melsavio.models.UserReturnData;
import com.melsavio.phone.read.core.ComicReadActivity;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SdkVersionUtils;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.StringUtil;
import com.melsavio.utils.event.VipDisableTipEvent;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Does nothing unless the caller is a BaseActivity, and starts the screen with request code 0.
     */
    public static void startLogin(Activity activity) {
        if (activity instanceof BaseActivity) {
            // 停止后台下载工作
            LoginActivity.stopBackgroundTasks(activity);
            Intent intent = new Intent(activity, LoginActivity.class);
            ((BaseActivity) activity).startActivityForResult(intent, 0);
        }
    }

    public static void start(Activity activity) {
        startLogin(activity);
    }

    public static void startLogin(Activity activity, int requestCode) {
        if (activity != null && activity instanceof BaseActivity) {
            // 停止后台下载工作
            LoginActivity.stopBackgroundTasks(activity);
            Intent intent = new Intent(activity, LoginActivity.class);
            ((BaseActivity) activity).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Unlike the overload with a request code, this has no null check on the fragment. A fragment
     * that is not attached gives a null activity, which stopBackgroundTasks ignores.
     */
    public static void startLogin(Fragment fragment) {
        // 停止后台下载工作
        LoginActivity.stopBackgroundTasks(fragment.getActivity());
        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
        fragment.startActivityForResult(intent, 0);
    }

    public static void startFromFragment(Fragment fragment) {
        startLogin(fragment);
    }

    public static void startLogin(Fragment fragment, int requestCode) {
        if (fragment != null) {
            // 停止后台下载工作
            LoginActivity.stopBackgroundTasks(fragment.getActivity());
            Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    private void shakeView(View v) {
        // Slides the view sideways through keyframes whose swing shrinks from 25 to 15 to 6 pixels
        // and then back to 0. This gives a shake that settles in place, used to mark the input row
        // that failed validation.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        alpha.setDuration(500);
        alpha.start();
    }

    /**
     * Runs once the server has returned user data. It sets a flag so favourites get synced, starts
     * the favourites service, and only then stores the user and closes the screen.
     */
    private void handleLoginSuccess(UserReturnData userData) {
        // 标识需要同步用户收藏
        SPHelper.put("com.melsavio.phone.SharedPreferences", "needSyncFavorite", true);
        FavouriteService.startAction(MelsavioApp.getApp().getApplicationContext(), 1048576);
        completeLogin(userData);
    }

    private static final String appId = "u17";

    private static final String weixinType = "weixin";
    private static final String qqType = "qq";
    private static final String sinaType = "sina";
    private static final String sdoType = "sdo";

    /**
     * The listener is set on the shared agent before doOauthLogin starts the platform flow, so the
     * result callback is already in place when it arrives.
     */
    private void thirdPartyLogin(SHARE_MEDIA platform, final String loginType) {
        ShareHelper.showWaitingDialog(LoginActivity.this);
        shareAgent.setLoginListener(new UmengShareAgent.LoginListener() {

            @Override
            public void onError() {
                showToast("登录姿势错误登录失败请调整姿势");
            }

            @Override
            public void onComplete(Map<String, String> result) {
                if (result != null) {
                    // Each platform returns its credentials under different map keys. WeChat uses
                    // access_token and openid, while QQ and Sina use accessToken and uid.
                    switch (loginType) {
                        case weixinType:
                            String token = result.get("access_token");
                            String openId = result.get("openid");
                            // If the WeChat or QQ token or id is missing, or the result is null,
                            // nothing is sent and no toast is shown.
                            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(openId)) {
                                requestThirdPartyLogin(openId, token, loginType);
                            }
                            break;
                        case qqType:
                            String qqToken = result.get("accessToken");
                            String uid = result.get("uid");
                            if (!TextUtils.isEmpty(qqToken) && !TextUtils.isEmpty(uid)) {
                                requestThirdPartyLogin(uid, qqToken, loginType);
                            }
                            break;
                        case sinaType:
                            String sinaToken = result.get("accessToken");
                            // Sina only needs a non-empty token here. The uid is passed on as it
                            // is, even if it is absent.
                            if (!TextUtils.isEmpty(sinaToken)) {
                                String sinaUid = result.get("uid");
                                requestThirdPartyLogin(sinaUid, sinaToken, loginType);
                            } else {
                                showToast("登录姿势错误登录失败请调整姿势");
                            }
                            break;
                    }

                }
            }

            @Override
            public void onCancel() {
                showToast("敌方不明，第三方登录被迫取消");
            }
        });
        shareAgent.doOauthLogin(LoginActivity.this, platform);
    }

    /**
     * The login type only picks the progress dialog title. An unknown type still sends the
     * request, just without a dialog.
     */
    private void requestThirdPartyLogin(String unionId, String accesstoken, String loginType) {
        switch (loginType) {
            case weixinType:
                showProgress("微信登录", "正在执行登录过程");
                break;
            case qqType:
                showProgress("QQ登录", "正在执行登录过程");
                break;
            case sinaType:
                showProgress("新浪微博登录", "正在执行登录过程");
                break;
        }

        String requestUrl = U17NetCfg.getOpenLoginUrl(this, unionId, accesstoken, loginType);
        requestUserData(requestUrl);
    }

    // 停止后台下载
    public static void stopBackgroundTasks(Activity activity) {
        // Called from each startLogin helper with the calling activity.
        if (activity == null) {
            return;
        }
        // The reading, detail and chapter-selection screens keep their preloading running. From
        // any other screen, the preload manager is stopped before login opens.
        if ((activity instanceof ComicReadActivity) ||
                (activity instanceof ComicDetailActivity) ||
                (activity instanceof SelectChapterActivity)) {
            return;
        }
        MelsavioApp.getApp().getPreLoadManager().stopLoading();
    }

    private void completeLogin(UserReturnData userData) {
        // The user entity is stored even when it is null. Only the push alias and the VIP event
        // below depend on it being present.
        U17UserCfg.setSessionKey(userData.getSesionkey());
        UserEntity entity = userData.getUser();
        U17UserCfg.setUser(entity);

        if (entity != null) {
            PushHelper.getInstance().addAlias(String.valueOf(entity.getUserId()), PushHelper.ALIAS_TYPE);
        }

        // The VIP-disable tip event is posted only for a user whose group value is 2.
        if (entity != null && entity.getGroupUser() == 2) {
            EventBus.getDefault().post(new VipDisableTipEvent());
        }

        SPHelper.put("canHandFavorite", false);
        // The toast below shows at once, while the result and finish come 300 ms later on the app
        // handler. The caller's onActivityResult therefore runs after the toast has appeared.
        MelsavioApp.getApp().getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        }, 300);
        showToast("登录姿势正确");

    }

    private void requestUserData(String requestUrl) {
        GsonVolleyLoaderForObject<UserReturnData> loader =
                GsonVolleyLoaderFactory.createObjectLoader(this, requestUrl, UserReturnData.class);
        // The progress dialog is dismissed on an error and on a non-null success. Only a non-null
        // success goes on to handleLoginSuccess.
        loader.loadWithFlag(new GsonVolleyLoaderForObject.GsonLoaderCallback<UserReturnData>() {
            @Override
            public void onError(int errorCode, String tips) {
                dismissProgress();
                showToast(tips);
            }

            @Override
            public void onSuccess(UserReturnData result) {
                if (result != null) {
                    dismissProgress();
                    LoginActivity.this.handleLoginSuccess(result);
                }
            }
        }, this, false);
    }

    private ImageView topBackgroundImage;

    /**
     * Keeps the 563:342 width-to-height ratio of the header image using integer math. For example,
     * a screen 1080 wide gives 1080 * 342 / 563 = 656. It writes into the view's existing layout
     * params, so initViews must have set topBackgroundImage first.
     */
    private void adjustTopImageHeight() {
        int screenWidth = ContextUtil.getScreenWidth(this);
        int height = screenWidth * 342 / 563;
        ViewGroup.LayoutParams params = topBackgroundImage.getLayoutParams();
        params.height = height;
    }

    private ImageView backIcon;
    private EditText accountEdit;
    private EditText passwordEdit;
    private MaterialTextView confirmButton;
    private ImageView weixinIcon;
    private ImageView qqIcon;
    private ImageView sinaIcon;
    private TextView registerText;
    private ImageView accountClearIcon;
    private ImageView passwordClearIcon;
    private LinearLayout accountLayout;
    private LinearLayout passwordLayout;
    private LinearLayout parentLayout;
    private UmengShareAgent shareAgent;
    private IWXAPI wxApi;

    private TextView forgetPwdText;
    private CheckBox savePw;

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.icon_login_back);
        accountEdit = (EditText) findViewById(R.id.id_login_account_number);
        passwordEdit = (EditText) findViewById(R.id.id_login_password);
        confirmButton = (MaterialTextView) findViewById(R.id.id_login_confirm);
        weixinIcon = (ImageView) findViewById(R.id.id_login_weixin);
        qqIcon = (ImageView) findViewById(R.id.id_login_qq);
        sinaIcon = (ImageView) findViewById(R.id.id_login_sina);
        registerText = (TextView) findViewById(R.id.id_mobile_register);
        topBackgroundImage = (ImageView) findViewById(R.id.iv_login_top_background);
        accountClearIcon = (ImageView) findViewById(R.id.id_login_account_number_clear);
        passwordClearIcon = (ImageView) findViewById(R.id.id_login_password_clear);
        accountLayout = (LinearLayout) findViewById(R.id.ll_login_account);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_login_pwd);
        parentLayout = (LinearLayout) findViewById(R.id.id_login_parent);
        forgetPwdText = (TextView) findViewById(R.id.id_forget_pwd);
        savePw = (CheckBox) findViewById(R.id.id_save_pwd);
        // 设置默认选中该checkBox

        if (!TextUtils.isEmpty(SPHelper.get("u17_password", ""))) {
            savePw.setChecked(true);
        }
        // The fields are filled before the text watchers are added below, so the restored text
        // does not trigger them. onFocusChange updates the clear icons later.
        restoreFields();

        confirmButton.setOnClickListener(this);
        weixinIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        sinaIcon.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        accountClearIcon.setOnClickListener(this);
        passwordClearIcon.setOnClickListener(this);

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                } else {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    accountClearIcon.setVisibility(View.INVISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEdit.setOnFocusChangeListener(this);
        accountEdit.setOnFocusChangeListener(this);
        // Pressing the keyboard's Done action, or Enter, which gives IME_NULL, submits the form
        // the same way as the confirm button.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    doLogin();
                    return true;
                }
                return false;
            }
        });
    }

    private void restoreFields() {
        // Reads the account and password saved in slot 0, the same slot doLogin writes to.
        accountEdit.setText(U17UserCfg.getInstance().getAccount(0));
        passwordEdit.setText(U17UserCfg.getInstance().getPassword(0));
        // setFlags replaces every paint flag, so antialiasing has to be set again along with the
        // underline.
        registerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        forgetPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    private void openSdoLogin() {
        Intent intent = new Intent(this, SdoLoginActivity.class);
        // lastAccount stays null until doLogin has passed validation at least once.
        intent.putExtra("sdoName", lastAccount);
        startActivityForResult(intent, 0);
    }

    private String lastAccount;

    /**
     * Checks run in this order: network, then username, then password. The check helpers return
     * the literal string "true" on success and otherwise return the message to show.
     */
    private void doLogin() {
        String name = accountEdit.getText().toString().trim();
        if (!ContextUtil.isNetworkConnected(this)) {
            showToast("网络不给力，请求支持！");
        } else {
            String retStr = StringUtil.checkUsername(name);
            if (!retStr.equals("true")) {
                // 动画位移
                shakeView(accountLayout);
                showToast(retStr);
                return;
            } else {
                String pw = passwordEdit.getText().toString().trim();
                String pwString = StringUtil.checkPasswordWithHint(pw);
                if (!pwString.equals("true")) {
                    shakeView(passwordLayout);
                    showToast(pwString);

                } else {
                    showProgress("动漫界账号登录", "登录成就达成中…");
                    String requestUrl = U17NetCfg.getLoginUrl(this, name, pw);
                    lastAccount = name;

                    // The account is saved right after the request is sent, before its outcome is
                    // known. The password is stored only when the box is checked, and otherwise an
                    // empty string is stored.
                    requestUserData(requestUrl);

                    // 判断是否记住密码
                    if (savePw.isChecked()) {
                        U17UserCfg.getInstance().saveAccount(name, 0, pw);
                    } else {
                        U17UserCfg.getInstance().saveAccount(name, 0, "");
                    }

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share agent must see every result first, because the OAuth flows of the third-party
        // logins return through this callback.
        if (shareAgent != null) {
            shareAgent.handleActivityResult(requestCode, resultCode, data, this);
        }
        //注册完登录请求
        if (requestCode == 2 && resultCode == -1 && data != null) {
            String name = data.getStringExtra("mobile");
            String pw = data.getStringExtra("pwd");
            accountEdit.setText(name);
            passwordEdit.setText(pw);
            doLogin();
        }


        //Login Or reg success
        if (resultCode == RESULT_FIRST_USER) {
            setResult(RESULT_FIRST_USER);
            // 延时关闭当前的页面
            MelsavioApp.getApp().getHandler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 300);
        } else if (resultCode == RESULT_FIRST_USER + 1) {
            String name = data.getStringExtra("name");
            String pw = data.getStringExtra("pwd");
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pw)) {
                // 自动登录
                accountEdit.setText(name);
                passwordEdit.setText(pw);
                showProgress("动漫界账号登录", "登录成就达成中…");
                String requestUrl = U17NetCfg.getLoginUrl(this, name, pw);
                requestUserData(requestUrl);
                U17UserCfg.getInstance().saveAccount(name, 0, savePw.isChecked() ? pw : "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every handled view before the switch runs.
        SoundPoolManager.getInstance().play(this);
        switch (v.getId()) {
            case R.id.id_login_confirm:
                doLogin();
                break;
            case R.id.id_login_qq:
                thirdPartyLogin(SHARE_MEDIA.QQ, qqType);
                break;
            case R.id.id_login_sina:
                thirdPartyLogin(SHARE_MEDIA.SINA, sinaType);
                break;
            case R.id.id_login_weixin:
                // WeChat login starts only if the WeChat client is installed. Otherwise a prompt
                // to install it is shown.
                if (wxApi.isWXAppInstalled()) {
                    thirdPartyLogin(SHARE_MEDIA.WEIXIN, weixinType);
                } else {
                    showToast("请安装微信客户端");
                }
                break;
            case R.id.id_mobile_register:
                RegistActivtiy.startForResult(this);
                break;
            case R.id.icon_login_back:
                finish();
                break;
            case R.id.id_forget_pwd:
                FindPwdActivity.start(this);
                break;
            case R.id.id_login_account_number_clear: {
                accountEdit.setText("");
                break;
            }
            case R.id.id_login_password_clear:
                passwordEdit.setText("");
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        shareAgent = UmengShareAgent.getInstance(this);
        // The share agent and WeChat API are created before initViews, because the click handlers
        // use them.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        initViews();
        adjustTopImageHeight();

        // Turning off motion-event splitting means the layout does not send separate pointers to
        // different children. This stops two buttons from being pressed by two fingers at the same
        // time.
        if (SdkVersionUtils.isHoneycombOrLater()) {
            parentLayout.setMotionEventSplittingEnabled(false);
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
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.id_login_account_number:
                accountLayout.setSelected(hasFocus);
                if (v instanceof EditText) {
                    EditText editText = (EditText) v;
                    if (TextUtils.isEmpty(editText.getText())
                            || !hasFocus) {
                        accountClearIcon.setVisibility(View.INVISIBLE);
                    } else {
                        accountClearIcon.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case R.id.id_login_password: {
                passwordLayout.setSelected(hasFocus);

                if (v instanceof EditText) {
                    EditText editText = (EditText) v;
                    if (TextUtils.isEmpty(editText.getText())
                            || !hasFocus) {
                        passwordClearIcon.setVisibility(View.INVISIBLE);
                    } else {
                        passwordClearIcon.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }
    }
}
