/*
 * Checks the Mine tab: the header for a guest, a signed-in user, a frozen account and a VIP, and
 * which screen each menu entry opens. Accounts are changed in server.store() before login, so the
 * header shows those values. Menu entries are reached by adapter position through menu. menu
 * clicks the entry and returns the next started intent, which Robolectric records without
 * launching. The asserts then read that intent's component and extras.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import com.melsavio.comic.phone.fragments.AboutUsFragment;
import comicserver.Store;
import java.time.LocalDate;
import java.time.ZoneId;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Mine tab: the user's header, the menu entries, a frozen account. */
public class MineTest extends AppTest {

    /**
     * Adapter positions of menu rows; they follow the menu's order and must change with it.
     */
    private static final int MY_VIP = 1;
    private static final int TASK = 5;
    private static final int ABOUT_US = 8;

    /** Clicks the menu entry at this position and returns the intent of the screen it opens. */
    private Intent menu(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.id_user_menu_list);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be on screen.
        click(list.findViewHolderForAdapterPosition(position).itemView);
        // Takes and removes the next started intent, so each call sees only what its own click
        // started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("menu entry " + position + " opened nothing", started);
        return started;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theHeaderShowsTheUserAndTheMenuOpensItsScreens() {
        MainActivity main = startApp();
        openTab(main, R.id.radiobutton_main_mine);
        // For a guest, the VIP entry opens the login screen instead of the pay screen.
        assertEquals(LoginActivity.class.getName(), menu(main, MY_VIP).getComponent().getClassName());

        Store.User user = server.store().userByAccount("reader01");
        user.coin = 120;
        user.ticket = 3;
        user.readingTicket = 2;
        // The counts are set before login, which loads the user into the header.
        loginFromMine(main, "reader01", "pass1234");
        View header = main.findViewById(R.id.rl_header_content);
        assertEquals("读者一号", text(header, R.id.user_header_nameLogin));
        // Each count shows as x followed by the number, e.g. coin 120 becomes x120.
        assertEquals("x120", text(header, R.id.id_user_header_coin));
        assertEquals("x3", text(header, R.id.id_user_header_ticket));
        assertEquals("x2", text(header, R.id.id_user_header_reading_ticket));
        assertEquals("VIP充值", text(header, R.id.tv_mine_vip_text));

        Intent vip = menu(main, MY_VIP);
        assertEquals(PayActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("mine", vip.getStringExtra("from"));
        Intent task = menu(main, TASK);
        assertEquals(U17HtmlActivity.class.getName(), task.getComponent().getClassName());
        assertTrue(task.getStringExtra("html_url").endsWith("task/index.jspx"));
        Intent about = menu(main, ABOUT_US);
        assertEquals(MineSecondActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(AboutUsFragment.class.getName(), about.getStringExtra("fragment_class_name"));
    }

    /** A frozen account is told so at login with its days left, and its VIP entry shows that again instead of paying. */
    @Test
    public void aFrozenAccountIsToldItsDaysLeft() {
        Store.User user = server.store().userByAccount("reader02");
        user.groupUser = 2;
        // With these values, login shows the frozen notice quoting the 7 days.
        user.frozenDays = 7;
        MainActivity main = loginFromMine(startApp(), "reader02", "pass1234");
        // The notice follows the login reply, so the test polls until a showing dialog exists.
        waitFor("the frozen notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已被冻结，7天后解冻。", text(notice.getWindow().getDecorView(), R.id.id_freeze_tip));
        // For this account the deadline field shows 需激活 instead of a date.
        assertEquals("需激活", text(main.findViewById(R.id.rl_header_content), R.id.id_user_header_deadline));
        click(notice.findViewById(R.id.id_update_info_ok));
        settle(500);

        RecyclerView list = main.findViewById(R.id.id_user_menu_list);
        click(list.findViewHolderForAdapterPosition(MY_VIP).itemView);
        // A showing dialog other than the closed one proves that the VIP entry reopened the
        // notice, and no activity was started.
        waitFor("the notice again", () -> ShadowDialog.getLatestDialog() != notice && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A VIP sees his VIP state and the day it ends. */
    @Test
    public void aVipSeesHisStateAndEndDate() {
        Store.User user = server.store().userByAccount("reader01");
        user.vipStatus = 5;
        user.vipLevel = 3;
        // End time at noon local time, in epoch seconds, so the date shown in the device's zone
        // stays 2031-06-01.
        user.vipEndTime = LocalDate.of(2031, 6, 1).atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        View header = main.findViewById(R.id.rl_header_content);
        // With these VIP values, the header shows this label, the end date, the level badge and
        // the annual icon.
        assertEquals("VIP尊贵会员", text(header, R.id.tv_mine_vip_text));
        assertEquals("2031-06-01", text(header, R.id.id_user_header_deadline));
        assertEquals(View.VISIBLE, header.findViewById(R.id.iv_mine_vip_level).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.user_vip_pic_annual).getVisibility());
    }
}
