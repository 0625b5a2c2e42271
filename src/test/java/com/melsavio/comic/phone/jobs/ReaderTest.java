/*
 * Drives the comic reader through the running app and checks its page counter, chapter changes,
 * zoom, turning modes, locked chapters, the end page and danmu. Each test starts the app, goes
 * through a catalog row and the detail screen into ComicReadActivity with openComic and read, then
 * acts with the ReaderSupport gestures. Results are read back from the info bar text, the reader's
 * popups, Robolectric's toast and intent queues and the server's Store. Actions are mostly
 * followed by frames or waitFor so their effects have landed before they are asserted.
 */
package com.melsavio.comic.phone.jobs;

import static com.melsavio.comic.phone.jobs.ReaderSupport.doubleTap;
import static com.melsavio.comic.phone.jobs.ReaderSupport.exact;
import static com.melsavio.comic.phone.jobs.ReaderSupport.flick;
import static com.melsavio.comic.phone.jobs.ReaderSupport.frames;
import static com.melsavio.comic.phone.jobs.ReaderSupport.openFromCatalog;
import static com.melsavio.comic.phone.jobs.ReaderSupport.pagePrompt;
import static com.melsavio.comic.phone.jobs.ReaderSupport.pageScale;
import static com.melsavio.comic.phone.jobs.ReaderSupport.pinchIn;
import static com.melsavio.comic.phone.jobs.ReaderSupport.readerMenu;
import static com.melsavio.comic.phone.jobs.ReaderSupport.row;
import static com.melsavio.comic.phone.jobs.ReaderSupport.swipe;
import static com.melsavio.comic.phone.jobs.ReaderSupport.tap;
import static com.melsavio.comic.phone.jobs.ReaderSupport.tapPageButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import com.melsavio.phone.read.core.ui.ComicReadPageView;
import java.lang.reflect.Field;
import org.robolectric.shadows.ShadowToast;
import android.view.View;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbReadRecordItem;
import com.melsavio.phone.read.core.ComicReadActivity;
import comicserver.Store;
import org.junit.Test;

public class ReaderTest extends AppTest {

    /**
     * Waits for the 第6话 label before returning, so callers can click chapter rows without racing
     * the list load.
     */
    private ComicDetailActivity openComic(MainActivity main) {
        click(row(main.getWindow().getDecorView(), "星河守望者"));
        ComicDetailActivity detail = next(ComicDetailActivity.class);
        waitFor("the chapters", () -> exact(detail.getWindow().getDecorView(), "第6话") != null);
        return detail;
    }

    /**
     * Lets 3000 ms of frames run after the reader starts, so the first page and the info bar are
     * filled before a test reads them.
     */
    private ComicReadActivity read(ComicDetailActivity detail, String chapter) {
        click(row(detail.getWindow().getDecorView(), chapter));
        ComicReadActivity reader = next(ComicReadActivity.class);
        frames(3000);
        return reader;
    }

    /**
     * Tests match only the end of this text, for example "1/4 第1话" (page 1 of 4 in chapter 1), and
     * leave whatever precedes it unchecked.
     */
    private static String info(ComicReadActivity reader) {
        return ((TextView) reader.findViewById(R.id.id_info_bar_tv)).getText().toString();
    }

    @Test
    public void readsPageByPageIntoTheNextChapterAndKeepsThePlace() {
        MainActivity main = startApp();
        ComicDetailActivity detail = openComic(main);
        ComicReadActivity reader = read(detail, "第1话");
        assertTrue(info(reader), info(reader).endsWith("1/4 第1话"));

        tap(reader, 0.5f, 0.5f); // closes the gesture guide
        // a short push up that drifts a little to the right glides on within the first page
        flick(reader, 0.55f, 0.45f, 0.04f);
        assertTrue(info(reader), info(reader).endsWith("1/4 第1话"));
        // Capped at 8 swipes, so a reader that stops advancing fails the assertion below instead
        // of looping forever.
        for (int k = 0; k < 8 && !info(reader).contains("第2话"); k++) {
            swipe(reader, 0.8f, 0.2f);
        }
        assertTrue(info(reader), info(reader).endsWith("1/7 第2话")); // 5 pictures and 2 sealed ones

        // The menu shows the current chapter title. Its catalog button opens the chapter list,
        // whose header gives the total of 6, and picking 第3话 there jumps to that chapter's first
        // page.
        View menu = readerMenu(reader).getContentView();
        assertEquals("第2话", ((TextView) menu.findViewById(R.id.tvTitleName)).getText().toString());
        menu.findViewById(R.id.id_reader_menu_catalog).performClick();
        frames(1000);
        assertNotNull(exact(reader.getWindow().getDecorView(), "全部共:6章"));
        row(reader.getWindow().getDecorView(), "第3话").performClick();
        frames(3000);
        assertTrue(info(reader), info(reader).endsWith("1/6 第3话"));
        // A null prompt means no login, payment or VIP button covers the chapter's pages.
        assertNull(pagePrompt(reader));

        // a double tap zooms the page in to twice its size, and another one zooms it back out
        doubleTap(reader);
        assertEquals(2f, pageScale(reader), 0.05f);
        doubleTap(reader);
        assertEquals(1f, pageScale(reader), 0.05f);
        // pinched smaller than its size, the page springs back to it
        pinchIn(reader);
        assertEquals(1f, pageScale(reader), 0.05f);

        // from scrolling (卷纸) to page by page (平推): taps on the right and left turn the pages
        readerMenu(reader).getContentView().findViewById(R.id.id_reader_menu_setting).performClick();
        frames(1000);
        // The setting panel is opened in the activity's menuPopup field, not in the reader menu
        // popup, so the turn-mode button is looked up there.
        reader.menuPopup.getContentView().findViewById(R.id.id_menu_setting_turn).performClick();
        frames(1500);
        assertEquals("阅读模式：平推模式", ShadowToast.getTextOfLatestToast());
        tap(reader, 0.5f, 0.5f); // closes the guide to the new mode
        // Two right taps go from page 1 to 3 and one left tap back to 2, so both turning
        // directions are checked.
        tap(reader, 0.85f, 0.5f);
        tap(reader, 0.85f, 0.5f);
        assertTrue(info(reader), info(reader).endsWith("3/6 第3话"));
        tap(reader, 0.15f, 0.5f);
        assertTrue(info(reader), info(reader).endsWith("2/6 第3话"));

        // The record for comic 1001 is polled rather than read once, so a record saved after the
        // detail screen is back still counts. 100103 follows the pattern of 100104 for 第4话 in the
        // payment test.
        reader.onBackPressed();
        returnTo(detail, reader, false);
        waitFor("the read record", () -> {
            DbReadRecordItem record = DatabaseManGreenDaoImp.getInstance(app).loadReadRecordItem(app, 1001);
            return record != null && record.getReadChapterId() == 100103L;
        });
    }

    @Test
    public void tapsOnPastTheLastPageOfAComicBringUpItsEndPage() {
        MainActivity main = startApp();
        ComicReadActivity.launchReaderFrom(main, 1011, 101104, 0, "web"); // 笑到最后's last chapter, as a web page opens it
        ComicReadActivity reader = next(ComicReadActivity.class);
        frames(3000);
        tap(reader, 0.5f, 0.5f); // closes the gesture guide
        View container = reader.findViewById(R.id.id_reader_container);
        // the host draws no frames, so the slide to the end page stands still until a touch finishes it
        for (int k = 0; k < 8 && container.getScrollY() == 0; k++) {
            tap(reader, 0.85f, 0.9f);
        }
        // A scroll equal to the container height means the end page has slid fully over the last
        // page.
        assertEquals(container.getHeight(), container.getScrollY());
    }

    @Test
    public void paidAndVipChaptersStayLockedUntilTheUserHasBoughtThemOrIsVip() {
        MainActivity main = startApp();
        ComicDetailActivity detail = openComic(main);
        ComicReadActivity reader = read(detail, "第3话");
        tap(reader, 0.5f, 0.5f);

        // A signed-out reader sees a login prompt on chapter 4. Signing in on the same screen
        // turns it into a payment prompt, so the lock is checked again for the new user.
        openFromCatalog(reader, "第4话");
        assertEquals("现在登录", pagePrompt(reader));
        tapPageButton(reader);
        signIn(reader, "reader01", "pass1234");
        frames(3000);
        assertEquals("现在支付", pagePrompt(reader));
        tapPageButton(reader);
        frames(2000); // the user is refreshed first
        // The payment screen is only taken from the started-activity queue, not run. It carries
        // ui_tag 1 and chapter id 100104.
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), app.getPackageManager().resolveActivity(pay, 0).activityInfo.name);
        assertEquals(1, pay.getIntExtra("ui_tag", -1));
        assertEquals(100104, pay.getIntExtra("chapter_id_tag", -1));

        // Chapter 6 asks for VIP instead, and its button passes the comic id rather than a chapter
        // id. User 10001 still has not bought chapter 4 at this point.
        openFromCatalog(reader, "第6话");
        assertEquals("开通VIP", pagePrompt(reader));
        tapPageButton(reader);
        frames(2000);
        pay = shadowOf(app).getNextStartedActivity();
        assertEquals(1001, pay.getIntExtra("open_vip_comic_id_tag", -1));
        Store.User user = server.store().users.get(10001);
        assertFalse(user.boughtChapters.contains(100104));

        // The purchase and VIP status are granted directly in the server store. The app then goes
        // back to the main screen and reopens the comic, so the chapters are loaded again and both
        // open without a prompt.
        user.boughtChapters.add(100104);
        user.vipStatus = 3;
        reader.onBackPressed();
        returnTo(detail, reader, false);
        detail.finish();
        returnTo(main, detail, true);
        detail = openComic(main);
        reader = read(detail, "第4话");
        assertTrue(info(reader), info(reader).endsWith("1/4 第4话"));
        assertNull(pagePrompt(reader));
        tap(reader, 0.5f, 0.5f);
        openFromCatalog(reader, "第6话");
        assertTrue(info(reader), info(reader).endsWith("1/6 第6话"));
        assertNull(pagePrompt(reader));

        // past the last page of the last chapter: the end-of-comic page with its guesses
        View over = reader.findViewById(R.id.id_reader_over_container);
        for (int k = 0; k < 10 && findText(over, "读完了") == null; k++) {
            swipe(reader, 0.8f, 0.2f);
        }
        assertNotNull(findText(over, "读完了"));
        assertNotNull(findText(over, "猜你喜欢"));
        View guess = findText(over, "龙骨书院");
        // The suggested title's text view has no listener of its own, so the loop climbs to the
        // ancestor that handles clicks. It expects such an ancestor to exist.
        while (!guess.hasOnClickListeners()) {
            guess = (View) guess.getParent();
        }
        guess.performClick();
        frames(500);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        // comic_id is passed as a string, so it is compared with "1005".
        assertEquals("1005", next.getStringExtra("comic_id"));
    }

    @Test
    public void aReaderPostsDanmuOnThePageHeReads() throws Exception {
        // User 10002's danmu is planted on page 2 of chapter 1 before the app starts. That page's
        // counter starts at 1, and the reader's own post should raise it to 2.
        Store.Tucao earlier = new Store.Tucao();
        earlier.id = server.store().newId();
        earlier.comicId = 1001;
        earlier.imageId = 10010102; // the second page of chapter 1
        earlier.userId = 10002;
        earlier.content = "前排";
        server.store().tucaos.put(earlier.id, earlier);
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        openTab(main, R.id.radiobutton_main_recommend);
        ComicReadActivity reader = read(openComic(main), "第1话");
        tap(reader, 0.5f, 0.5f);
        swipe(reader, 0.8f, 0.2f);
        TextView total = reader.findViewById(R.id.id_vent_total_txt);
        assertTrue(info(reader), info(reader).endsWith("2/4 第1话"));
        assertEquals("1", total.getText().toString());

        reader.findViewById(R.id.id_tucao_info_bar).performClick();
        frames(500);
        reader.findViewById(R.id.id_tucao_push_btn).performClick();
        frames(500);
        // The danmu editor popup is a private field of the ComicReadPageView found under
        // id_reader_main. It is read by reflection to get at its text box and commit button.
        Field popupField = ComicReadPageView.class.getDeclaredField("danmuPopupWindow");
        popupField.setAccessible(true);
        View editor = ((PopupWindow) popupField.get(reader.findViewById(R.id.id_reader_main))).getContentView();
        ((EditText) editor.findViewById(R.id.id_content_editor)).setText("第二页好燃");
        editor.findViewById(R.id.id_content_commit).performClick();
        frames(2000);

        assertEquals("吐槽成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", total.getText().toString());
        // The reader's post is found as the danmu by user 10001. It must carry the image id of the
        // page that was showing when it was sent.
        Store.Tucao mine = server.store().tucaos.values().stream().filter(t -> t.userId == 10001).findFirst().get();
        assertEquals(10010102, mine.imageId);
        assertEquals("第二页好燃", mine.content);

        reader.findViewById(R.id.id_tucao_visble_btn).performClick(); // danmu off
        // Capped at 4 swipes. The marquee check afterwards shows that turning danmu off also holds
        // on a page opened later.
        for (int k = 0; k < 4 && !info(reader).endsWith("3/4 第1话"); k++) {
            swipe(reader, 0.8f, 0.2f);
        }
        assertTrue(info(reader), info(reader).endsWith("3/4 第1话"));
        assertEquals(View.GONE, reader.findViewById(R.id.id_marquee_view).getVisibility()); // and off on the next page
    }
}
