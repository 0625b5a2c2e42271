/*
 * Tests monthly tickets, gifts, the lottery prize address and the address list against the test
 * server's Store. They seed user, comic and address objects before the app starts and read the
 * same objects afterwards to see what the app's requests changed. The first test gives a single
 * seeded ticket and exactly enough coins for one gift, then checks both refusals once they are
 * spent. The second adds an address from the lottery prize page and orders the prize to it. The
 * last two work the address list: moving the default, edit checks and deletes. The address helper
 * appends a fixed Beijing address to a user's list and returns it so tests can watch its fields
 * change.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.AddressManagementActivity;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.GiftActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.comic.phone.activitys.NewAddressActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import com.melsavio.comic.phone.dialog.GiftSuccessDialog;
import com.melsavio.comic.phone.dialog.RechargeCoinDialog;
import com.melsavio.comic.phone.fragments.U17HtmlFragment;
import comicserver.Store;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Monthly tickets and gifts, VIP gifts and delivery addresses. */
public class GiftTest extends PayAreaBase {

    /** A ticket and a gift are given with what a test gave the user; with nothing left, both are refused. */
    @Test
    public void monthlyTicketAndGiftWorkWithWhatTheUserHasAndAreRefusedWithout() {
        Store.User user = server.store().userByAccount("reader01");
        // One ticket and 100 coins make each spend drain its balance, so the second attempt of
        // each exercises the empty case.
        user.ticket = 1;
        user.coin = 100;
        Store.Comic comic = server.store().comics.get(1001);
        // The count before the vote; after one ticket it must read tickets + 1 and stay there.
        long tickets = comic.monthlyTickets;
        ComicDetailActivity detail = openComic(loginFromMine(startApp(), "reader01", "pass1234"), "星河守望者");
        click(detail.findViewById(R.id.id_comic_detail_gift));
        GiftActivity gift = next(GiftActivity.class);
        ViewPager pages = gift.findViewById(R.id.id_gift_view_pager);
        // Both pages are read only once the pager holds two children; child 0 is the ticket page
        // and child 1 the gift page.
        waitFor("the gift pages", () -> pages.getChildCount() == 2);
        View ticketPage = pages.getChildAt(0);
        View giftPage = pages.getChildAt(1);
        assertEquals("剩余：1月票  100漫豆", text(ticketPage, R.id.gift_user_info));

        click(ticketPage.findViewById(R.id.id_monthly_ticket_donate_ok)); // 1 ticket is preselected
        waitFor("the vote", () -> comic.monthlyTickets == tickets + 1);
        dialog(GiftSuccessDialog.class).dismiss();
        // The vote spent the user's only ticket on the server, 1 → 0.
        assertEquals(0, user.ticket);
        waitFor("the new balance", () -> "剩余：0月票  100漫豆".equals(text(ticketPage, R.id.gift_user_info)));
        click(ticketPage.findViewById(R.id.id_monthly_ticket_donate_ok));
        waitFor("the refusal", () -> "请选择月票数量".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(tickets + 1, comic.monthlyTickets);

        pages.setCurrentItem(1);
        settle(300);
        // The preselected gift costs 100 coins, which the button label shows before the click.
        assertEquals("立即打赏（漫豆-100）", text(giftPage, R.id.id_monthly_ticket_donate_ok)); // 棒棒糖 x1
        click(giftPage.findViewById(R.id.id_monthly_ticket_donate_ok));
        // 100 − 100 leaves 0 coins, which shows the gift was charged on the server.
        waitFor("the gift", () -> user.coin == 0);
        dialog(GiftSuccessDialog.class).dismiss();
        // The gift is logged as a "gift" record for comic 1001 carrying the 100 coins spent.
        assertTrue(user.records.stream().anyMatch(r -> "gift".equals(r.kind) && r.comicId == 1001 && r.coin == 100));
        assertEquals("剩余：0漫豆", text(giftPage, R.id.id_gift_user_left_coin));

        click(giftPage.findViewById(R.id.id_monthly_ticket_donate_ok)); // no coins left: a recharge is offered
        next(PayActivity.class);
        assertEquals("充值2元，获得200漫豆", text(dialog(RechargeCoinDialog.class), R.id.tv_recharge_coin_content));
        assertEquals(0, user.coin);
    }

    /**
     * A prize page (the task page's lottery) asks for a delivery address; the user adds one through the address
     * screens and the prize is ordered to it.
     */
    @Test
    public void prizeIsSentToAnAddressAddedOnTheWay() {
        Store.User user = server.store().userByAccount("reader01");
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        mineMenu(main, 5); // 任务
        U17HtmlActivity html = next(U17HtmlActivity.class);
        WebView web = html.findViewById(R.id.html_WebView);
        ((U17HtmlFragment.JsInteraction) shadowOf(web).getJavascriptInterface("jsObj")).select_address(7);
        settle(300);
        View root = html.getWindow().getDecorView();
        // The seeded user has no addresses, so the prize page shows the prompt to add one.
        waitFor("the prize page", () -> findText(root, "您还没有收货地址，快去添加吧！") != null);

        click(root.findViewById(R.id.address_change)); // 添加
        AddressManagementActivity addresses = next(AddressManagementActivity.class);
        click(addresses.findViewById(R.id.add_new_address_btn));
        NewAddressActivity form = next(NewAddressActivity.class);
        ((EditText) form.findViewById(R.id.et_consignee)).setText("张三");
        ((EditText) form.findViewById(R.id.et_contact_way)).setText("13900001111");
        ((EditText) form.findViewById(R.id.et_detail_address)).setText("幸福路1号");
        // The area row opens a picker dialog; confirming it fills the district line.
        click(form.findViewById(R.id.ll_area));
        Dialog picker = ShadowDialog.getLatestDialog();
        tap(picker.getWindow().getDecorView(), "确定"); // the picker opens on 上海 上海市 闵行区
        // The picked province, city and district are joined without separators.
        assertEquals("上海上海市闵行区", text(form.getWindow().getDecorView(), R.id.tv_district_address));
        click(form.findViewById(R.id.save_new_address));
        // The form finishes once the server accepts the save, so the Store is read only after
        // that.
        waitFor("the saved address", form::isFinishing);
        // The new address is the user's only one and is stored as the default.
        Store.Address address = user.addresses.get(0);
        assertEquals("张三", address.username);
        assertEquals("13900001111", address.phone);
        assertEquals("闵行区", address.district);
        assertTrue(address.isDefault);
        waitFor("the address list", () -> findText(addresses.getWindow().getDecorView(), "幸福路1号") != null);
        click(addresses.findViewById(R.id.iv_back));
        // The test leaves the address screens to return to the prize page, which should now pick
        // up the new address.
        returnTo(html, addresses, false);

        // The prize page shows the chosen address as "name - phone".
        waitFor("the chosen address", () -> findText(root, "张三 - 13900001111") != null);
        click(root.findViewById(R.id.address_sure));
        waitFor("the order", () -> findText(root, "订单以下达，等待收货吧！") != null);
        // The used code ends in 7, the lottery id passed to select_address, so this prize was
        // ordered once.
        assertTrue(user.usedCodes.contains("gift:lottery:7"));
    }

    /**
     * Appends an address with a fixed phone and the 北京 / 北京市 / 海淀区 region; the caller picks the
     * id, name, detail line and default flag. The same object is returned, so tests see the
     * server's later changes to it.
     */
    static Store.Address address(Store.User user, int id, String name, String detail, boolean isDefault) {
        Store.Address a = new Store.Address();
        a.id = id;
        a.username = name;
        a.phone = "13900001111";
        a.province = "北京";
        a.city = "北京市";
        a.district = "海淀区";
        a.detail = detail;
        a.isDefault = isDefault;
        user.addresses.add(a);
        return a;
    }

    /** Address rules: the default moves to another address, an edit is checked before it is saved, a delete is confirmed. */
    @Test
    public void addressesAreMadeDefaultEditedWithChecksAndDeleted() {
        Store.User user = server.store().userByAccount("reader01");
        // 501 starts as the default, 502 does not, so the list first shows 张三 then 李四.
        Store.Address home = address(user, 501, "张三", "幸福路1号", true);
        Store.Address office = address(user, 502, "李四", "科技园2号", false);
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        click(main.findViewById(R.id.user_header_pic));
        MineSecondActivity info = next(MineSecondActivity.class);
        click(info.findViewById(R.id.id_user_adress_layout));
        AddressManagementActivity addresses = next(AddressManagementActivity.class);
        ListView list = addresses.findViewById(R.id.address_managment_list);
        waitFor("the addresses", () -> list.getChildCount() == 2);

        // Row 1 is 李四's address (502); making it default flips both flags on the server.
        click(list.getChildAt(1).findViewById(R.id.setting_default_address));
        waitFor("the new default", () -> office.isDefault);
        assertFalse(home.isDefault);
        // After the change the new default moves to row 0.
        assertEquals("李四", text(list.getChildAt(0), R.id.tv_username)); // the default comes first

        // Row 0 is now 李四's address, so the form edits office (502).
        click(list.getChildAt(0).findViewById(R.id.tv_edite_adress));
        NewAddressActivity form = next(NewAddressActivity.class);
        EditText phone = form.findViewById(R.id.et_contact_way);
        assertEquals("13900001111", phone.getText().toString());
        assertEquals("北京北京市海淀区", text(form.getWindow().getDecorView(), R.id.tv_district_address));
        phone.setText("");
        // An empty phone is refused before any save, with a toast.
        click(form.findViewById(R.id.save_new_address));
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
        phone.setText("12345");
        // "12345" is rejected as an invalid phone format, so the edit still is not saved.
        click(form.findViewById(R.id.save_new_address));
        assertEquals("请输入有效的电话号码格式", ShadowToast.getTextOfLatestToast());
        phone.setText("13412345678"); // a 134 mobile number is valid
        ((EditText) form.findViewById(R.id.et_detail_address)).setText("幸福路9号");
        click(form.findViewById(R.id.save_new_address));
        waitFor("the saved edit", form::isFinishing);
        assertEquals("13412345678", office.phone);
        assertEquals("幸福路9号", office.detail);
        // The picker was not opened, so the district keeps its seeded 海淀区.
        assertEquals("海淀区", office.district);

        waitFor("the list again", () -> findText(list, "幸福路9号") != null);
        // Row 1 now holds 张三's address (501); its delete asks for confirmation first.
        click(list.getChildAt(1).findViewById(R.id.tv_delete_adress));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the delete", () -> user.addresses.size() == 1);
        // Only 502 is left, so the confirmed delete removed 501.
        assertEquals(502, user.addresses.get(0).id);
        waitFor("the shorter list", () -> list.getChildCount() == 1);
    }

    /** A delete tapped right after the default moved removes the address on the tapped row. */
    @Test
    public void deleteRightAfterTheDefaultMovedRemovesTheTappedAddress() {
        Store.User user = server.store().userByAccount("reader01");
        address(user, 501, "张三", "幸福路1号", true);
        Store.Address office = address(user, 502, "李四", "科技园2号", false);
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        click(main.findViewById(R.id.user_header_pic));
        click(next(MineSecondActivity.class).findViewById(R.id.id_user_adress_layout));
        ListView list = next(AddressManagementActivity.class).findViewById(R.id.address_managment_list);
        waitFor("the addresses", () -> list.getChildCount() == 2);

        click(list.getChildAt(1).findViewById(R.id.setting_default_address));
        waitFor("the new default", () -> office.isDefault);
        // The test waits until the list has reordered, so row 1 is 张三's before the delete is
        // tapped.
        waitFor("the reordered list", () -> "张三".equals(text(list.getChildAt(1), R.id.tv_username)));
        click(list.getChildAt(1).findViewById(R.id.tv_delete_adress)); // 张三's row, still on this screen
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the delete", () -> user.addresses.size() == 1);
        // Only 502 remains, which shows the delete removed 501, the address on the tapped row, and
        // not the one that row held before the reorder.
        assertEquals(502, user.addresses.get(0).id);
    }
}
