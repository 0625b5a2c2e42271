/*
 * Drives the app's account screens against the test server's store and checks each outcome in two
 * places: on screen (toasts, views, finishing activities) and in the store (sessions, users,
 * captcha and SMS codes). Each test starts the app and walks from the Mine tab or the login screen
 * through taps and typed text. Codes the server generates are read straight from the store and
 * typed in. Answers from the server are awaited with waitFor on a condition. Checks the screens
 * make themselves are asserted right after the click.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ChangePwdActivity;
import com.melsavio.comic.phone.activitys.FindPwdActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.comic.phone.activitys.RegistActivtiy;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.services.FavouriteService;
import comicserver.Store;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in / log out, register by phone, find and change password. */
public class AccountTest extends AppTest {

    /**
     * Sets the text of a field found by id; the cast throws ClassCastException if the view is not
     * an EditText.
     */
    private static void type(View edit, String text) {
        ((EditText) edit).setText(text);
    }

    /**
     * Reaches the login screen the way a signed-out user does: the Mine tab, then the log-in
     * prompt found by its text anywhere in the window. The activity returned is the one this tap
     * started.
     */
    private LoginActivity openLogin(MainActivity main) {
        openTab(main, R.id.radiobutton_main_mine);
        click(findText(main.getWindow().getDecorView(), "点击登录"));
        return next(LoginActivity.class);
    }

    /**
     * The login is checked from the server's side: the key the app saved must map, in the store's
     * sessions, to the id of the account that logged in, and the user's nickname must appear in
     * the Mine tab's list.
     */
    @Test
    public void logInWithAccountAndPasswordShowsTheUserOnTheMineTab() {
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        Store.User user = server.store().userByAccount("reader01");
        // The cast unboxes the session value, so a token missing from sessions fails with a
        // NullPointerException rather than a plain assertion failure.
        assertEquals(user.id, (int) server.store().sessions.get(U17UserCfg.getToken()));
        assertNotNull(findText(main.findViewById(R.id.id_user_list), user.nickname));
    }

    /**
     * Settings → sign out: the key is dropped, a clear of the local favourites is started, the Mine tab asks to log in
     * again, and the login screen remembers the account but not the password (not asked to).
     */
    @Test
    public void logOutFromTheSettings() {
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        click(main.findViewById(R.id.iv_mine_setting));
        MineSecondActivity settings = next(MineSecondActivity.class);
        // Started services are cleared first, so the next started service read below is the one
        // sign-out starts and not one left over from app start or login.
        shadowOf(app).clearStartedServices();
        click(settings.findViewById(R.id.id_user_info_sign_out));
        // The expected text carries literal double quotes around the message; an unquoted toast
        // would fail this check.
        assertEquals("\"用户退出成功\"", ShadowToast.getTextOfLatestToast());
        assertNull(U17UserCfg.getUser());
        // After sign-out the key is the empty string, not null; the failed-login test below
        // accepts either.
        assertEquals("", U17UserCfg.getToken());
        Intent clear = shadowOf(app).getNextStartedService();
        assertEquals(FavouriteService.class.getName(), clear.getComponent().getClassName());
        returnTo(main, settings, false);
        // This time the prompt is looked up inside the user list, which shows the Mine tab now
        // holds the signed-out view.
        click(findText(main.findViewById(R.id.id_user_list), "点击登录"));
        LoginActivity login = next(LoginActivity.class);
        assertEquals("reader01", ((EditText) login.findViewById(R.id.id_login_account_number)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.id_login_password)).getText().toString());
    }

    /** A wrong password or an empty account keeps the user on the login screen; sign-in services report cancel. */
    @Test
    public void failedLoginsSayWhy() {
        LoginActivity login = openLogin(startApp());
        type(login.findViewById(R.id.id_login_account_number), "reader01");
        type(login.findViewById(R.id.id_login_password), "wrong99");
        click(login.findViewById(R.id.id_login_confirm));
        // A server refusal comes later, so the toast is awaited; afterwards the login screen must
        // still be open and no key may be saved.
        waitFor("the answer", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(U17UserCfg.getToken() == null || U17UserCfg.getToken().isEmpty());

        // A single space counts as no account. The check is made on screen, so the toast is
        // asserted at once, while the wrong password from the step above is still in its field.
        type(login.findViewById(R.id.id_login_account_number), " ");
        click(login.findViewById(R.id.id_login_confirm));
        assertEquals("请填写用户名~", ShadowToast.getTextOfLatestToast());

        // Each of the two third-party sign-in buttons answers with its own toast and leaves the
        // login screen open.
        click(login.findViewById(R.id.id_login_qq));
        assertEquals("敌方不明，第三方登录被迫取消", ShadowToast.getTextOfLatestToast());
        click(login.findViewById(R.id.id_login_weixin));
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /**
     * Full phone registration: the agreement link, an image captcha in a dialog that gates the SMS
     * code, the form submit, and the login that follows when the registration screen closes.
     */
    @Test
    public void registerByPhoneWithCaptchaAndSmsCodeThenLogIn() {
        MainActivity main = startApp();
        LoginActivity login = openLogin(main);
        click(login.findViewById(R.id.id_mobile_register));
        RegistActivtiy reg = next(RegistActivtiy.class);

        click(reg.findViewById(R.id.id_regist_agreement));
        U17HtmlActivity agreement = next(U17HtmlActivity.class);
        // Only the page path is checked, so the host part of the agreement URL does not affect the
        // test.
        assertTrue(agreement.getIntent().getStringExtra("html_url").contains("other/zcxy.jspx"));

        String phone = "13900000009";
        type(reg.findViewById(R.id.id_regist_phone_number), phone);
        click(reg.findViewById(R.id.id_regist_auto_code));
        // Both conditions must hold: the dialog is up and the server has issued a captcha, whose
        // value the test then reads from the store.
        waitFor("the captcha dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !server.store().captchas.isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first stored captcha is taken; the test relies on it being the one issued for this
        // dialog.
        type(dialog.findViewById(R.id.id_input_auth_code), server.store().captchas.values().iterator().next());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the SMS code", () -> "获取验证码已发送，注意查收！".equals(ShadowToast.getTextOfLatestToast()));

        type(reg.findViewById(R.id.id_regist_auth_code), server.store().smsCodes.get(phone));
        type(reg.findViewById(R.id.id_regist_password), "sec77"); // 5 characters, the shortest the app allows
        click(reg.findViewById(R.id.id_regist_confirm));
        // With the agreement box unchecked the form refuses at once, so the toast is read without
        // waiting.
        assertEquals("请勾选用户用户服务协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) reg.findViewById(R.id.id_checkbox_regist_agreement)).setChecked(true);
        // The box was ticked directly on the CheckBox rather than by a tap; the form is now sent
        // again.
        click(reg.findViewById(R.id.id_regist_confirm));
        waitFor("the registration", reg::isFinishing);
        Store.User user = server.store().userByAccount(phone);
        // The store keeps the password as typed, so it is compared as plain text.
        assertEquals("sec77", user.password);

        returnTo(login, reg, true); // the login screen logs the new account in
        waitFor("the login", login::isFinishing);
        returnTo(main, login, true);
        // The login that follows registration is proved the same way as a normal login: the
        // session key maps to the user id, and the nickname is on the Mine tab.
        assertEquals(user.id, (int) server.store().sessions.get(U17UserCfg.getToken()));
        assertNotNull(findText(main.findViewById(R.id.id_user_list), user.nickname));
    }

    /** The registration form checks its input in order before it asks the server; the server's refusals are shown. */
    @Test
    public void registrationRefusesBadInput() {
        LoginActivity login = openLogin(startApp());
        click(login.findViewById(R.id.id_mobile_register));
        RegistActivtiy reg = next(RegistActivtiy.class);
        type(reg.findViewById(R.id.id_regist_phone_number), "13800000001");
        click(reg.findViewById(R.id.id_regist_auto_code));
        // An already registered phone is refused by the server before any SMS is issued, which the
        // empty code map confirms.
        waitFor("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store().smsCodes.isEmpty());

        ((CheckBox) reg.findViewById(R.id.id_checkbox_regist_agreement)).setChecked(true);
        // Each row holds phone, password, SMS code and the expected toast. Each row has exactly
        // one invalid field, so each toast pins one check.
        String[][] cases = {
                {"1390000", "secret77", "123456", "啊嘞？您输入的手机号码跟大家不太一样呢。"},
                {"13900000009", "ab", "123456", "密码只能为5-16位数字字母或下划线组成"},
                {"13900000009", "secret77", "12", "请输入正确的验证码"}};
        for (String[] c : cases) {
            type(reg.findViewById(R.id.id_regist_phone_number), c[0]);
            type(reg.findViewById(R.id.id_regist_password), c[1]);
            type(reg.findViewById(R.id.id_regist_auth_code), c[2]);
            click(reg.findViewById(R.id.id_regist_confirm));
            // The toast is asserted right after the click with no wait, so these refusals come
            // from the form before any request.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        type(reg.findViewById(R.id.id_regist_auth_code), "123456"); // no code was sent to this phone
        click(reg.findViewById(R.id.id_regist_confirm));
        waitFor("the refusal", () -> "注册失败:短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.isFinishing());
        // The server's refusal leaves the form open and creates no account for the new phone.
        assertNull(server.store().userByAccount("13900000009"));
    }

    /** Forgotten password: account + image captcha, the bound phone's SMS code, then a new password to log in with. */
    @Test
    public void findPasswordByTheBoundPhoneThenLogInWithTheNewOne() {
        MainActivity main = startApp();
        LoginActivity login = openLogin(main);
        click(login.findViewById(R.id.id_forget_pwd));
        FindPwdActivity find = next(FindPwdActivity.class);
        // The captcha is requested as soon as the find-password screen opens, so the test waits
        // for it before typing.
        waitFor("the captcha", () -> !server.store().captchas.isEmpty());
        type(find.findViewById(R.id.id_find_pwd_account), "reader02");
        type(find.findViewById(R.id.id_find_pwd_check_code), server.store().captchas.values().iterator().next());
        click(find.findViewById(R.id.id_find_pwd_next));
        // The verification choices appear only after the server accepts account and captcha, so
        // the test waits until the phone option view exists.
        waitFor("the way to verify", () -> find.findViewById(R.id.id_find_pwd_style_phone) != null);
        TextView byPhone = find.findViewById(R.id.id_find_pwd_style_phone);
        // The bound phone is shown masked, with only its first three and last four digits visible.
        assertEquals("通过绑定手机 138****0002 找回", byPhone.getText().toString());
        click(byPhone);
        click(find.findViewById(R.id.id_find_pwd_phone_send));
        // The code is looked up under the account's bound phone, which the user never typed.
        waitFor("the SMS code", () -> server.store().smsCodes.containsKey("13800000002"));
        type(find.findViewById(R.id.id_find_pwd_phone_code), server.store().smsCodes.get("13800000002"));
        click(find.findViewById(R.id.id_find_pwd_phone_next));
        // The reset step's fields exist only once the SMS code is accepted.
        waitFor("the new password step", () -> find.findViewById(R.id.id_find_reset_pwd_1) != null);
        type(find.findViewById(R.id.id_find_reset_pwd_1), "newpass88");
        type(find.findViewById(R.id.id_find_reset_pwd_2), "newpass88");
        click(find.findViewById(R.id.id_find_reset_pwd_submit));
        waitFor("the reset", find::isFinishing);
        assertEquals("newpass88", server.store().userByAccount("reader02").password);

        // The login screen under the closed find-password screen is reused; its finishing shows
        // the new password logs in.
        type(login.findViewById(R.id.id_login_account_number), "reader02");
        type(login.findViewById(R.id.id_login_password), "newpass88");
        click(login.findViewById(R.id.id_login_confirm));
        waitFor("the login", login::isFinishing);
    }

    /** Profile → change password: the old one must match; the new one then logs in. */
    @Test
    public void changePasswordFromTheProfile() {
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        click(main.findViewById(R.id.user_header_pic));
        MineSecondActivity profile = next(MineSecondActivity.class);
        click(profile.findViewById(R.id.id_user_change_pw_layout));
        ChangePwdActivity change = next(ChangePwdActivity.class);
        // The old password is wrong on purpose; the server refuses and the screen stays open.
        type(change.findViewById(R.id.id_reset_pwd_0), "wrong11");
        type(change.findViewById(R.id.id_reset_pwd_1), "better55");
        type(change.findViewById(R.id.id_reset_pwd_2), "better55");
        click(change.findViewById(R.id.id_next_step));
        waitFor("the answer", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        // Only the old password is retyped; the new-password fields still hold the earlier values.
        type(change.findViewById(R.id.id_reset_pwd_0), "pass1234");
        click(change.findViewById(R.id.id_next_step));
        waitFor("the change", change::isFinishing);
        assertEquals("better55", server.store().userByAccount("reader01").password);

        // the phone is turned while a second change is on its way: the change is made, and the answer finds the
        // old screen gone
        click(profile.findViewById(R.id.id_user_change_pw_layout));
        // A second change from the same profile, this time starting from the password just set.
        ChangePwdActivity again = next(ChangePwdActivity.class);
        type(again.findViewById(R.id.id_reset_pwd_0), "better55");
        type(again.findViewById(R.id.id_reset_pwd_1), "second66");
        type(again.findViewById(R.id.id_reset_pwd_2), "second66");
        // performClick is called directly and the activity is recreated at once, so the request is
        // still in flight when the screen is replaced.
        again.findViewById(R.id.id_next_step).performClick();
        again.recreate();
        waitFor("the second change", () -> "second66".equals(server.store().userByAccount("reader01").password));
        // Leaves time for the late answer to arrive after recreation; no assertion follows, so
        // this checks only that delivering it raises nothing.
        settle(500);
    }
}
