/*
 * Covers the inbox, voucher codes and account records against the test server's Store. The message
 * test adds a message 100 days old and checks the unread dots. It then taps one message, checks
 * that its id is saved in OffLineDataRecord and that the message stays read when the inbox is
 * opened again. The voucher test enters through a deep link to FirstActivity, tries a wrong and a
 * valid code, and follows the new coupon to the VIP offers. The records test seeds three records
 * of different kinds and fetches the two record pages the WebViews load. The fetched pages show
 * that each page lists only its own kinds. The helpers find an unread dot, find a WebView and
 * fetch a URL.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.FirstActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.commonui.dialog.DialogExchangeVoucherActivate;
import com.melsavio.commonui.dialog.DialogSingleButtonNormal;
import com.melsavio.loader.OffLineDataRecord;
import comicserver.Store;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Messages, coupons and voucher codes, account records. */
public class InboxTest extends PayAreaBase {

    /** The unread dot of the message row that shows the text. */
    static int unreadDot(View root, String text) {
        // The climb goes from the message text up through its parents until an ancestor holds an
        // unread-point view, which is taken as the row.
        View row = findText(root, text);
        while (row.findViewById(R.id.user_message_unread_point) == null) {
            row = (View) row.getParent();
        }
        // VISIBLE marks an unread message and INVISIBLE a read one.
        return row.findViewById(R.id.user_message_unread_point).getVisibility();
    }

    /**
     * The inbox lists the server's messages (those older than 90 days as read); a tapped one opens its comic and
     * stays read on the next visit.
     */
    @Test
    public void tappedMessageOpensItsComicAndStaysRead() {
        Store.Message old = new Store.Message();
        old.id = 70009;
        old.senderName = "系统消息";
        old.text = "三个多月前的旧消息";
        // Message times are in seconds: now − 100 × 86400 places it 100 days back, beyond the
        // 90-day limit.
        old.time = System.currentTimeMillis() / 1000 - 100 * 86400L;
        old.actionType = 1;
        server.store().messages.add(old);
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        mineMenu(main, 0); // 消息
        MineSecondActivity inbox = next(MineSecondActivity.class);
        View root = inbox.getWindow().getDecorView();
        waitFor("the messages", () -> findText(root, "欢迎来到漫画世界") != null);
        assertEquals(View.VISIBLE, unreadDot(root, "《星河守望者》更新啦"));
        assertEquals(View.INVISIBLE, unreadDot(root, "三个多月前的旧消息")); // older than 90 days counts as read

        tap(root, "《星河守望者》更新啦");
        assertEquals(View.INVISIBLE, unreadDot(root, "《星河守望者》更新啦"));
        assertEquals("1001", shadowOf(app).getNextStartedActivity().getStringExtra("comic_id"));
        // The tapped message's id, 70002, is kept in local storage for user 10001.
        assertTrue(OffLineDataRecord.getInstance(app).getMessageIds(10001, System.currentTimeMillis() / 1000).contains(70002));

        // Reopening builds a new inbox screen; the tapped message must stay read while the
        // untapped welcome message is still unread.
        mineMenu(main, 0);
        View again = next(MineSecondActivity.class).getWindow().getDecorView();
        waitFor("the messages", () -> findText(again, "欢迎来到漫画世界") != null);
        assertEquals(View.INVISIBLE, unreadDot(again, "《星河守望者》更新啦"));
        assertEquals(View.VISIBLE, unreadDot(again, "欢迎来到漫画世界"));
    }

    /**
     * A voucher code, typed in the exchange dialog that a "兑换码" link opens, gives a coupon; the coupon list shows
     * it and leads to its offer. A wrong code is refused.
     */
    @Test
    public void redeemedCodeGivesACouponThatLeadsToItsOffer() {
        Store.User user = server.store().userByAccount("reader01");
        loginFromMine(startApp(), "reader01", "pass1234");
        // With no launcher ad time, FirstActivity can finish without waiting on an ad.
        server.store().launcherAdShowMillis = 0;
        Intent link = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The link's go=exchangeVoucher makes the app open MainActivity and then
        // MineSecondActivity, where the 兑换码 entry is.
        link.setData(Uri.parse("melsavio://open?go=exchangeVoucher"));
        Activity first = Robolectric.buildActivity(FirstActivity.class, link).setup().get();
        waitFor("the main screen", first::isFinishing);
        next(MainActivity.class);
        MineSecondActivity box = next(MineSecondActivity.class);
        View root = box.getWindow().getDecorView();

        click(findText(root, "兑换码"));
        DialogExchangeVoucherActivate exchange = dialog(DialogExchangeVoucherActivate.class);
        EditText code = exchange.findViewById(R.id.et_dialog_editText_two_button_input);
        code.setText("NOPE123");
        click(exchange.findViewById(R.id.tv_dialog_new_two_button_positive));
        waitFor("the refusal", () -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        // The refused code added no coupon.
        assertTrue(user.coupons.isEmpty());

        code.setText("welcome2024");
        click(exchange.findViewById(R.id.tv_dialog_new_two_button_positive));
        DialogSingleButtonNormal done = dialog(DialogSingleButtonNormal.class);
        assertEquals("兑换成功，获得新人代金券", text(done, R.id.tv_dialog_single_content));
        // The valid code adds exactly one coupon.
        assertEquals(1, user.coupons.size());
        tap(done.getWindow().getDecorView(), "去看看");
        waitFor("the coupon", () -> findText(root, "开通VIP满30元减5元") != null);

        tap(root, "开通VIP满30元减5元");
        PayActivity pay = next(PayActivity.class);
        waitFor("the VIP offers", () -> findText(pay.getWindow().getDecorView(), "12个月") != null);
    }

    /**
     * A depth-first search of the view tree that returns the first WebView it finds, or null when
     * none is found.
     */
    static WebView webViewIn(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the whole response body as UTF-8, so the record pages can be checked as text.
     */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The account records open as the server's record pages, signed with the user's login key. */
    @Test
    public void accountRecordsShowTheUsersOwnRecords() throws Exception {
        Store.User user = server.store().userByAccount("reader01");
        Store.Record bought = new Store.Record();
        // Three records of three kinds, two on comic 1001 and one VIP purchase; the pages below
        // must split them by kind.
        bought.kind = "chapter";
        bought.comicId = 1001;
        bought.what = "星河守望者 第4话";
        bought.coin = 30;
        user.records.add(bought);
        Store.Record voted = new Store.Record();
        voted.kind = "ticket";
        voted.comicId = 1001;
        voted.what = "月票 星河守望者";
        voted.tickets = 1;
        user.records.add(voted);
        Store.Record vip = new Store.Record();
        vip.kind = "vip";
        vip.what = "1个月VIP会员";
        vip.coin = 1500;
        user.records.add(vip);

        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        mineMenu(main, 2); // 消费记录
        MineSecondActivity records = next(MineSecondActivity.class);
        View root = records.getWindow().getDecorView();
        assertEquals("读者一号", text(root, R.id.tvTitle));
        assertTrue(findText(root, "VIP充值记录") != null && findText(root, "其他消费记录") != null);
        ViewPager pages = records.findViewById(R.id.id_account_view_pager);
        waitFor("both pages", () -> pages.getChildCount() == 2);

        String consume = shadowOf(webViewIn(pages.getChildAt(0))).getLastLoadedUrl();
        // Both page URLs carry the user's login key; the first page is the consume record page.
        assertTrue(consume, consume.contains("consume/record.jspx?loginKey="));
        String page = fetch(consume);
        // The consume page lists the VIP purchase but neither record on 星河守望者.
        assertTrue(page, page.contains("1个月VIP会员") && !page.contains("星河守望者"));
        String tickets = shadowOf(webViewIn(pages.getChildAt(1))).getLastLoadedUrl();
        assertTrue(tickets, tickets.contains("ticket/record.jspx?loginKey="));
        String other = fetch(tickets);
        // The ticket page lists the chapter purchase and the ticket vote, but not the VIP
        // purchase.
        assertTrue(other, other.contains("星河守望者 第4话") && other.contains("月票 星河守望者") && !other.contains("VIP会员"));
    }
}
