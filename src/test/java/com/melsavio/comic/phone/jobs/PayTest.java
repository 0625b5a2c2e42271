package com.melsavio.comic.phone.jobs;

import static com.melsavio.comic.phone.jobs.ReaderSupport.exact;
import static com.melsavio.comic.phone.jobs.ReaderSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.activitys.SelectChapterActivity;
import com.melsavio.comic.phone.dialog.DownloadPayDialog;
import com.melsavio.comic.phone.dialog.OpenVipDialog;
import com.melsavio.comic.phone.dialog.PayCoinDialog;
import com.melsavio.comic.phone.dialog.PayConfirmDialog;
import com.melsavio.comic.phone.dialog.RechargeCoinDialog;
import com.melsavio.comic.phone.dialog.SubscribeChapterDialog;
import com.melsavio.comic.phone.fragments.SubscribeFragment;
import com.melsavio.configs.U17UserCfg;
import comicserver.Store;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Pay screens (offers load, an order is created and stays unpaid, nothing becomes VIP or coins; coins a test gave buy
 * VIP) and paid chapters (coins, reading tickets, auto-buy subscriptions).
 */
public class PayTest extends PayAreaBase {

    /** A VIP order through WeChat stays unpaid, and paying again makes a new order. */
    @Test
    public void openVipCreatesAnOrderThatStaysUnpaid() {
        Store.User user = server.store().userByAccount("reader01");
        PayActivity pay = openVipPage(loginFromMine(startApp(), "reader01", "pass1234"));
        View root = pay.getWindow().getDecorView();
        assertEquals("您当前还不是VIP哦~", text(root, R.id.VIPtime));
        assertEquals("立即支付：15.0元", text(root, R.id.open_vip_pay_ok));
        View sixMonths = HomeTest.rowOf(findText(root, "6个月")); // paid price, and the original price struck through
        assertEquals("￥79.2", text(sixMonths, R.id.id_pay_vip_price_tv));
        assertEquals("￥88.0", text(sixMonths, R.id.id_pay_vip_discount_tv));

        click(root.findViewById(R.id.open_vip_pay_ok));
        waitFor("the order", () -> !server.store().orders.isEmpty());
        Store.Order order = server.store().orders.values().iterator().next();
        assertEquals("vip", order.product);
        assertEquals("wechat", order.way);
        assertEquals(1, order.productNum);
        assertEquals(15.0, order.money, 0.001);
        assertEquals(user.id, order.userId);
        waitFor("the payment result", () -> findText(root, "请安装微信客户端") != null);

        // "已完成支付" asks the server, which answers that the order is unpaid
        click(root.findViewById(R.id.pay_wait_finish));
        waitFor("the order status", () -> findText(root, "订单未支付") != null);
        assertFalse(order.paid);
        assertTrue(order.autoPay);

        // "继续支付" after that answer drops the order and makes a new one, without auto-renewal
        click(root.findViewById(R.id.pay_wait_continue));
        waitFor("the new order", () -> server.store().orders.size() == 2);
        Store.Order again = server.store().orders.values().stream().skip(1).findFirst().get();
        assertFalse(again.autoPay);
        assertEquals(15.0, again.money, 0.001);
        waitFor("the payment result", () -> findText(root, "请安装微信客户端") != null);
        assertFalse(user.isVip());
        assertEquals(0, U17UserCfg.getUser().getVipStatus());
    }

    /** Mine → 我的VIP, with the month offers loaded. */
    PayActivity openVipPage(MainActivity main) {
        mineMenu(main, 1);
        PayActivity pay = next(PayActivity.class);
        waitFor("the VIP offers", () -> findText(pay.getWindow().getDecorView(), "12个月") != null);
        return pay;
    }

    /**
     * VIP paid with the coins a test gave (the VIP page hides its coin row, so the test taps the row's own
     * listener), then its coin auto-renewal cancelled on the continuous-monthly page (reached through the user page's
     * hidden VIP row, the same way).
     */
    @Test
    public void vipBoughtWithCoinsAndItsCoinAutoRenewalCancelled() {
        Store.User user = server.store().userByAccount("reader01");
        user.coin = 2000;
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        PayActivity pay = openVipPage(main);
        View root = pay.getWindow().getDecorView();
        click(root.findViewById(R.id.id_open_vip_coin_layout));
        assertEquals("立即支付：1500.0漫豆", text(root, R.id.open_vip_pay_ok));
        click(root.findViewById(R.id.open_vip_pay_ok));
        waitFor("the result", () -> findText(root, "成功开通VIP 1 个月") != null);
        assertNotNull(findText(root, "支付方式：漫豆支付"));
        assertTrue(user.isVip());
        assertEquals(500, user.coin);
        assertEquals(4, user.signType); // renewed with coins
        assertEquals(3, U17UserCfg.getUser().getVipStatus()); // monthly
        click(root.findViewById(R.id.id_cashier_done));
        assertTrue(pay.isFinishing());
        returnTo(main, pay, true);

        click(main.findViewById(R.id.user_header_pic));
        MineSecondActivity info = next(MineSecondActivity.class);
        click(info.findViewById(R.id.rl_myVIP_manage));
        PayActivity manage = next(PayActivity.class);
        View page = manage.getWindow().getDecorView();
        tap(page, "取消连续包月");
        click(dialog(PayConfirmDialog.class).findViewById(R.id.tvEnter));
        waitFor("the cancellation", () -> "关闭自动续费成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, user.signType);
        assertEquals(0, U17UserCfg.getUser().getSignType());
        assertTrue(user.isVip());
    }

    /**
     * Six months of VIP (79.2 yuan) bought with coins cost exactly 7920 coins (the hidden coin row tapped as in
     * the test above).
     */
    @Test
    public void sixMonthsOfVipBoughtWithCoinsCostTheirPriceInCoins() {
        Store.User user = server.store().userByAccount("reader01");
        user.coin = 10000;
        PayActivity pay = openVipPage(loginFromMine(startApp(), "reader01", "pass1234"));
        View root = pay.getWindow().getDecorView();
        tap(root, "6个月");
        click(root.findViewById(R.id.id_open_vip_coin_layout));
        click(root.findViewById(R.id.open_vip_pay_ok));
        waitFor("the result", () -> findText(root, "成功开通VIP 6 个月") != null);
        assertEquals(10000 - 7920, user.coin);
        assertEquals(10000 - 7920, U17UserCfg.getUser().getCoin());
    }

    /**
     * Too few coins for VIP lead to the recharge page, whose order stays unpaid and gives no coins; back on it, a
     * typed amount is capped at 9999 and the plus button orders 10 yuan more than an offer.
     */
    @Test
    public void shortCoinsForVipLeadToTheRechargePageWhoseOrderStaysUnpaid() {
        Store.User user = server.store().userByAccount("reader01");
        user.coin = 100;
        PayActivity pay = openVipPage(loginFromMine(startApp(), "reader01", "pass1234"));
        View root = pay.getWindow().getDecorView();
        click(root.findViewById(R.id.id_open_vip_coin_layout));
        click(root.findViewById(R.id.open_vip_pay_ok));
        PayCoinDialog shortOfCoins = dialog(PayCoinDialog.class);
        assertNotNull(findText(shortOfCoins.getWindow().getDecorView(), "开通1个月会员需要1500漫豆，您的漫豆不足，请先充值"));
        tap(shortOfCoins.getWindow().getDecorView(), "去充值");
        waitFor("the recharge offers", () -> findText(root, "3000 漫豆") != null);
        assertNotNull(findText(root, "剩余:  100"));
        click(findText(root, "立即支付：30.0 元")); // the preselected offer
        waitFor("the order", () -> !server.store().orders.isEmpty());
        Store.Order order = server.store().orders.values().iterator().next();
        assertEquals("coin", order.product);
        assertEquals(3000, order.productNum);
        assertEquals(30.0, order.money, 0.001);
        waitFor("the payment result", () -> findText(root, "请安装微信客户端") != null);
        assertFalse(order.paid);
        assertEquals(100, user.coin);
        assertFalse(user.isVip());

        // back on the recharge page: a typed amount above 9999 is capped; plus adds 10 yuan to an offer
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor("the recharge page", () -> findText(root, "立即支付：30.0 元") != null);
        ((EditText) root.findViewById(R.id.open_vip_recharge_amount_num)).setText("10000");
        settle(200);
        assertEquals("9999", text(root, R.id.open_vip_recharge_amount_num));
        assertEquals("充值金额不能大于9999", ShadowToast.getTextOfLatestToast());
        tap(root, "3000 漫豆");
        click(root.findViewById(R.id.open_vip_recharge_amount_num_plus));
        tap(root, "立即支付：40.0 元");
        waitFor("the second order", () -> server.store().orders.size() == 2);
        Store.Order more = server.store().orders.values().stream().skip(1).findFirst().get();
        assertEquals(4000, more.productNum);
        assertEquals(40.0, more.money, 0.001);
    }

    /**
     * Phone-bill monthly VIP (the VIP page hides its phone row; the test taps the row's own listener): a code is
     * sent and accepted, but the operator never confirms, so the order stays unpaid.
     */
    @Test
    public void phoneBillMonthlyVipStaysUnpaid() {
        Store.User user = server.store().userByAccount("reader01");
        PayActivity pay = openVipPage(loginFromMine(startApp(), "reader01", "pass1234"));
        View root = pay.getWindow().getDecorView();
        click(root.findViewById(R.id.id_open_vip_phone_layout));
        ((EditText) root.findViewById(R.id.id_open_vip_monthly_payment_phone_num)).setText("13900002222");
        click(root.findViewById(R.id.id_open_vip_monthly_payment_next));
        waitFor("the code page", () -> findText(root, "获取验证码") != null);
        click(root.findViewById(R.id.id_phone_pay_get_code));
        waitFor("the code", () -> server.store().smsCodes.containsKey("13900002222"));
        Store.Order order = server.store().orders.values().iterator().next();
        assertEquals("phone", order.way);
        ((EditText) root.findViewById(R.id.id_phone_pay_code_input)).setText(server.store().smsCodes.get("13900002222"));
        click(root.findViewById(R.id.id_open_vip_monthly_payment_tips_next));
        waitFor("the answer", pay::isFinishing);
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        assertEquals(PayActivity.RESULT_PAY_FAILED, shadowOf(pay).getResultCode());
        assertFalse(order.paid);
        assertFalse(user.isVip());
    }

    /** A paid chapter is bought with the coins a test gave; when the coins are short, a recharge is offered instead. */
    @Test
    public void paidChapterIsBoughtWithCoinsAndShortCoinsLeadToARecharge() {
        Store.User user = server.store().userByAccount("reader01");
        user.coin = 40;
        ComicDetailActivity detail = openComic(loginFromMine(startApp(), "reader01", "pass1234"), "星河守望者");
        View root = detail.getWindow().getDecorView();
        tapChapter(root, "第4话");
        PayActivity pay = next(PayActivity.class);
        SubscribeChapterDialog buy = dialog(SubscribeChapterDialog.class);
        assertEquals("漫豆  30", text(buy, R.id.subscribe_single_center_text));
        assertEquals("漫豆  65", text(buy, R.id.subscribe_total_center_text));
        assertEquals("剩余：40 漫豆", text(buy, R.id.subscribe_trace_coin));
        click(buy.findViewById(R.id.id_tv_subscribeChapterDialog_singleChapter));
        waitFor("the purchase", pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(user.boughtChapters.contains(100104));
        assertEquals(10, user.coin);
        assertEquals(10, U17UserCfg.getUser().getCoin());
        returnTo(detail, pay, true);
        assertEquals(100104, shadowOf(app).getNextStartedActivity().getIntExtra("chapter_id", 0)); // the reader opens it

        tapChapter(root, "第5话");
        pay = next(PayActivity.class);
        click(dialog(SubscribeChapterDialog.class).findViewById(R.id.id_tv_subscribeChapterDialog_singleChapter));
        RechargeCoinDialog recharge = dialog(RechargeCoinDialog.class);
        assertEquals("充值1元，获得100漫豆", text(recharge, R.id.tv_recharge_coin_content));
        click(recharge.findViewById(R.id.tv_recharge_coin_wechat));
        waitFor("the order", () -> !server.store().orders.isEmpty());
        Store.Order order = server.store().orders.values().iterator().next();
        assertEquals("coin", order.product);
        assertEquals(1.0, order.money, 0.001);
        View payRoot = pay.getWindow().getDecorView();
        waitFor("the payment result", () -> findText(payRoot, "请安装微信客户端") != null);
        assertFalse(order.paid);
        assertEquals(10, user.coin);
        assertFalse(user.boughtChapters.contains(100105));
    }

    /** Chapter rules: a reading ticket pays for a paid chapter before coins; a VIP chapter offers VIP instead. */
    @Test
    public void readingTicketPaysBeforeCoinsAndVipChapterOffersVip() {
        Store.User user = server.store().userByAccount("reader01");
        user.readingTicket = 1;
        user.coin = 40;
        ComicDetailActivity detail = openComic(loginFromMine(startApp(), "reader01", "pass1234"), "星河守望者");
        View root = detail.getWindow().getDecorView();
        tapChapter(root, "第4话");
        PayActivity pay = next(PayActivity.class);
        SubscribeChapterDialog buy = dialog(SubscribeChapterDialog.class);
        assertEquals("阅读券-1", text(buy, R.id.id_tv_subscribeChapterDialog_singleChapter));
        assertEquals("1 张阅读券", text(buy, R.id.id_subscribe_user_reading_ticket));
        click(buy.findViewById(R.id.id_tv_subscribeChapterDialog_singleChapter));
        waitFor("the purchase", pay::isFinishing);
        assertTrue(user.boughtChapters.contains(100104));
        assertEquals(0, user.readingTicket);
        assertEquals(40, user.coin);
        assertEquals(0, U17UserCfg.getUser().getReadingTicket());
        returnTo(detail, pay, true);
        shadowOf(app).getNextStartedActivity(); // the reader, for the bought chapter

        tapChapter(root, "第6话");
        click(dialog(OpenVipDialog.class).findViewById(R.id.tvEnter));
        PayActivity vip = next(PayActivity.class);
        waitFor("the VIP offers", () -> findText(vip.getWindow().getDecorView(), "12个月") != null);
        assertFalse(user.isVip());
    }

    /**
     * Download rule: a VIP chapter chosen for download offers VIP; once "我要VIP" is chosen the offer stays closed over
     * the VIP page.
     */
    @Test
    public void vipChapterChosenForDownloadOffersVipOnce() {
        ComicDetailActivity detail = openComic(loginFromMine(startApp(), "reader01", "pass1234"), "星河守望者");
        click(detail.findViewById(R.id.id_comic_detail_download));
        SelectChapterActivity select = next(SelectChapterActivity.class);
        View chapters = select.getWindow().getDecorView();
        waitFor("the chapters to choose", () -> exact(chapters, "第6话") != null);
        click(row(chapters, "第6话"));
        click(select.findViewById(R.id.ui_comic_download));
        waitFor("the pay screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        PayActivity pay = next(PayActivity.class);
        DownloadPayDialog offer = dialog(DownloadPayDialog.class);
        assertEquals("主人选择的是VIP章节呢，开通后就能下载啦~", text(offer, R.id.tvComicStatus));
        click(offer.findViewById(R.id.tvEnter)); // 我要VIP
        waitFor("the VIP offers", () -> findText(pay.getWindow().getDecorView(), "12个月") != null);
        settle(500);
        assertFalse(offer.isShowing());
    }

    /** Auto-buy rule: for a comic set to auto-buy, a paid chapter is bought without asking; short coins offer a recharge. */
    @Test
    public void autoBuyComicBuysWithoutAskingAndOffersARechargeWhenShort() {
        Store.User user = server.store().userByAccount("reader01");
        user.coin = 40;
        user.autoBuyComics.add(1001);
        ComicDetailActivity detail = openComic(loginFromMine(startApp(), "reader01", "pass1234"), "星河守望者");
        View root = detail.getWindow().getDecorView();
        tapChapter(root, "第4话");
        PayActivity pay = next(PayActivity.class);
        waitFor("the purchase", pay::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog() instanceof SubscribeChapterDialog);
        assertTrue(user.boughtChapters.contains(100104));
        assertEquals(10, user.coin);
        returnTo(detail, pay, true);
        assertEquals(100104, shadowOf(app).getNextStartedActivity().getIntExtra("chapter_id", 0));

        tapChapter(root, "第5话");
        next(PayActivity.class);
        assertEquals("充值1元，获得100漫豆", text(dialog(RechargeCoinDialog.class), R.id.tv_recharge_coin_content));
        assertFalse(user.boughtChapters.contains(100105));
        assertEquals(10, user.coin);
    }

    /**
     * The comics with bought chapters, their auto-buy switch, and a comic's bought chapters. Nothing in the app
     * opens this list, so it is started as MineSecondActivity.start would.
     */
    @Test
    public void autoBuySubscriptionsAreListedAndSwitched() {
        Store.User user = server.store().userByAccount("reader01");
        user.coin = 100;
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        ComicDetailActivity detail = openComic(main, "星河守望者");
        tapChapter(detail.getWindow().getDecorView(), "第4话");
        PayActivity pay = next(PayActivity.class);
        click(dialog(SubscribeChapterDialog.class).findViewById(R.id.id_tv_subscribeChapterDialog_singleChapter));
        waitFor("the purchase", pay::isFinishing);

        MineSecondActivity.start(main, SubscribeFragment.class.getName());
        MineSecondActivity list = next(MineSecondActivity.class);
        View root = list.getWindow().getDecorView();
        waitFor("the list", () -> findText(root, "星河守望者") != null);
        assertNotNull(findText(root, "已购买:1章"));
        assertNotNull(findText(root, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 关闭自动购买")); // bought today
        click(findText(root, "打开自动购买"));
        waitFor("auto-buy on", () -> findShown(root, "关闭自动购买"::equals) != null);
        assertTrue(user.autoBuyComics.contains(1001));

        tap(root, "已购买:1章");
        waitFor("the bought chapters", () -> findText(root, "第4话") != null);
        assertEquals("已购买1章", text(root, R.id.id_subscribe_detail_buy_chapter_num));
        assertEquals("共消费30漫豆", text(root, R.id.id_subscribe_detail_cost_num));
        click(root.findViewById(R.id.subscribe_button));
        waitFor("auto-buy off", () -> "打开自动订阅".equals(text(root, R.id.subscribe_button)));
        assertFalse(user.autoBuyComics.contains(1001));

        // switched on again and left at once: the answer finds the page gone, and the switch is still made
        root.findViewById(R.id.subscribe_button).performClick();
        list.onBackPressed();
        waitFor("auto-buy on again", () -> user.autoBuyComics.contains(1001));
        settle(500);
        assertNotNull(findText(root, "已购买:1章"));
    }
}
