/*
 * Drives two flows from the signed-in user page: redeeming an exchange code, and the invite page.
 * Each test seeds or reads records in server.store() directly. It then moves through the screens
 * by clicking views and taking each newly opened activity with next. Replies from the server
 * arrive asynchronously, so the test waits for them with waitFor. The assertions check both the
 * toasts and widget text on screen and the user record the server holds. openUserPage is the
 * shared entry: a fresh start, a sign-in on the Mine tab, then a tap on the avatar.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.DuihuanmaActivity;
import com.melsavio.comic.phone.activitys.InvitingfriendsActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import comicserver.Store;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InviteAndExchangeTest extends AppTest {

    /** The user page, reached from the avatar on the Mine tab of a signed-in user. */
    private MineSecondActivity openUserPage(String account) {
        // Every account passed here is signed in with the same password, so each one must accept
        // it on the server.
        MainActivity main = loginFromMine(startApp(), account, "pass1234");
        click(main.findViewById(R.id.user_header_pic));
        // Returns the activity that the avatar click opened, typed by the class given to next.
        return next(MineSecondActivity.class);
    }

    /** An 8-character exchange code is checked before sending; a valid one is redeemed once and gives its coupon. */
    @Test
    public void exchangeCodeIsRedeemed() {
        MineSecondActivity userPage = openUserPage("reader01");
        click(userPage.findViewById(R.id.id_user_duihuanma_layout));
        DuihuanmaActivity exchange = next(DuihuanmaActivity.class);
        EditText code = exchange.findViewById(R.id.id_duihuanma_code);

        // Six characters fail the length check on the device before anything is sent, so the toast
        // is read right after the click without waiting.
        code.setText("DH2401");
        click(exchange.findViewById(R.id.id_duihuan_submit));
        assertEquals("兑换码为8个字符哟", ShadowToast.getTextOfLatestToast());
        // Eight characters pass the length check but the server refuses the code. That toast comes
        // back asynchronously and needs waitFor, and the screen stays open after the refusal.
        code.setText("DH249999");
        click(exchange.findViewById(R.id.id_duihuan_submit));
        waitFor("the refusal", () -> "失败：兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(exchange.isFinishing());

        // On success the screen closes, so isFinishing is the signal to wait for before the
        // success toast is read.
        code.setText("dh240001");
        click(exchange.findViewById(R.id.id_duihuan_submit));
        waitFor("the exchange", exchange::isFinishing);
        assertEquals("成功：兑换成功，获得兑换码礼包", ShadowToast.getTextOfLatestToast());
        // Reads the server's record rather than the app's. Exactly one coupon of that name shows
        // the redemption was stored and granted once.
        Store.User u = server.store().userByAccount("reader01");
        assertEquals(1, u.coupons.stream().filter(c -> c.name.equals("兑换码礼包")).count());
    }

    /**
     * The invite page shows the user's own code (copied on tap) and the friends he invited; entering another user's
     * code binds it once.
     */
    @Test
    public void invitePageShowsCodeAndFriendsAndBindsACode() {
        Store.User me = server.store().userByAccount("reader01");
        Store.User friend = server.store().userByAccount("13800000003");
        // The friend is bound to this user on the server before the page opens, so the list has
        // one entry to load.
        friend.invitedBy = me.id;
        // invitedTime is in epoch seconds, one day (86400 s) back; the row check below multiplies
        // it by 1000 to format it.
        friend.invitedTime = System.currentTimeMillis() / 1000 - 86400;

        MineSecondActivity userPage = openUserPage("reader01");
        click(userPage.findViewById(R.id.id_user_friends_layout));
        InvitingfriendsActivity invite = next(InvitingfriendsActivity.class);
        TextView myCode = invite.findViewById(R.id.id_user_yaoqingma);
        // The user's own code comes from the server after the page opens, so its text is polled
        // rather than read at once.
        waitFor("my code", () -> "INV10001".equals(myCode.getText().toString()));
        ListView friends = invite.findViewById(R.id.invited_friends_list);
        waitFor("the friends", () -> friends.getAdapter().getCount() == 1);
        // Builds the first row straight from the adapter, so the check does not need the list to
        // have been laid out.
        View row = friends.getAdapter().getView(0, null, friends);
        assertEquals(friend.nickname, ((TextView) row.findViewById(R.id.invited_name)).getText().toString());
        // Formatting the same seconds as yyyy.MM.dd here keeps the assertion independent of the
        // day the test runs.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date(friend.invitedTime * 1000)),
                ((TextView) row.findViewById(R.id.invited_time)).getText().toString());

        click(invite.findViewById(R.id.id_user_copy));
        // The copied code is read from the system clipboard service, not from the view.
        assertEquals("INV10001", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        EditText code = invite.findViewById(R.id.edit_text);
        // Eight letters with no digit fail the local format check, so the toast is read at once
        // with nothing sent.
        code.setText("ABCDEFGH");
        click(invite.findViewById(R.id.invitationcode_surebtn));
        assertEquals("邀请码格式有误，请确认是否是字母和数字的组合", ShadowToast.getTextOfLatestToast());
        // Another user's code: the server sets invitedBy to 10002 on this user's record, and the
        // page shows the bound code and hides the input.
        code.setText("INV10002");
        click(invite.findViewById(R.id.invitationcode_surebtn));
        waitFor("the binding", () -> "邀请码输入成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Integer.valueOf(10002), me.invitedBy);
        assertEquals("INV10002", ((TextView) invite.findViewById(R.id.id_user_invitationcode)).getText().toString());
        assertEquals(View.GONE, code.getVisibility());

        // Reopening the page from the still-open user page shows that the binding is loaded from
        // the server: the bound label, the code and the hidden confirm button.
        click(userPage.findViewById(R.id.id_user_friends_layout));
        InvitingfriendsActivity again = next(InvitingfriendsActivity.class);
        waitFor("the bound code", () -> findText(again.getWindow().getDecorView(), "已经绑定邀请码") != null);
        assertEquals("INV10002", ((TextView) again.findViewById(R.id.id_user_invitationcode)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.invitationcode_surebtn).getVisibility());
    }
}
