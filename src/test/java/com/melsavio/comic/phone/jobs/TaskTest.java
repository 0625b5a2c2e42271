/*
 * Tests the task and medal pages for user 10001, who is seeded in the server's store. The first
 * test adds a 1200-coin spending record before login and opens the task page from the Mine screen,
 * reading its content with fetch. It then follows the rules link and calls the page's jsObj bridge
 * directly to report collected coins. Finally it checks the level-up dialog, the stored level and
 * the medal page. The second test logs in with a saved session key and records each
 * TaskDialog.isTaskComplete outcome through a callback, checking that a reminder shows once and
 * then stays off.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import com.melsavio.comic.phone.dialog.TaskDialog;
import com.melsavio.configs.U17UserCfg;
import android.webkit.WebView;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import com.melsavio.comic.phone.fragments.U17HtmlFragment;
import comicserver.Store;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The task and medal pages of a signed-in user, the sign-in rules link, coins collected, a level-up, task reminders. */
public class TaskTest extends AppTest {

    @Test
    public void taskAndMedalPagesCollectCoinsAndLevelUp() throws Exception {
        // A spent record of kind "chapter" for 1200 coins, which the medal page later totals in
        // its spending line.
        Store.Record spent = new Store.Record();
        spent.kind = "chapter";
        spent.coin = 1200;
        server.store().users.get(10001).records.add(spent);
        // The record is added before login, so the user's data already includes it when the pages
        // load.
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");

        clickText(main.getWindow().getDecorView(), "任务");
        U17HtmlActivity tasks = next(U17HtmlActivity.class);
        assertEquals("任务", ((TextView) tasks.findViewById(R.id.toolbar_title)).getText().toString());
        WebView web = tasks.findViewById(R.id.html_WebView);
        // The web view only records the URL it was told to load, so the page text comes from
        // fetch. The page is also the assertion message, so it is printed on failure.
        String page = fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("发表一条评论：未完成") && page.contains("绑定手机号：已完成"));

        // the sign-in rules link of the task page
        click(tasks.findViewById(R.id.toolbar_qiandao));
        // The rules page opens as a new U17HtmlActivity on top of the task page.
        U17HtmlActivity rules = next(U17HtmlActivity.class);
        assertEquals("任务及签到说明", ((TextView) rules.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(shadowOf((WebView) rules.findViewById(R.id.html_WebView)).getLastLoadedUrl().contains("task/explain.jspx"));

        // the page tells the app that coins were collected: the app checks the medal level
        U17HtmlFragment.JsInteraction js = (U17HtmlFragment.JsInteraction) shadowOf(web).getJavascriptInterface("jsObj");
        js.getMandouSucess();
        assertEquals("成功领取漫豆~", ShadowToast.getTextOfLatestToast());
        // Both checks are needed: the latest dialog must be the level-up one, which is identified
        // by its message view.
        waitFor("the level-up dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_levelup_message) != null);
        Dialog levelUp = ShadowDialog.getLatestDialog();
        assertEquals("恭喜您，升到 2 级成为 LV2勋章 啦！！！",
                ((TextView) levelUp.findViewById(R.id.tv_levelup_message)).getText().toString());
        click(levelUp.findViewById(R.id.tv_levelup_ok));
        // Confirming the dialog leaves the user's stored level at 2.
        assertEquals(2, server.store().users.get(10001).level);

        // Finishing the task page brings main back so that its text can be clicked.
        tasks.finish();
        clickText(main.getWindow().getDecorView(), "漫豆及勋章");
        U17HtmlActivity medals = next(U17HtmlActivity.class);
        page = fetch(shadowOf((WebView) medals.findViewById(R.id.html_WebView)).getLastLoadedUrl());
        // The page shows level LV2 from the level-up and the 1200 spend seeded at the start.
        assertTrue(page, page.contains("等级：LV2") && page.contains("累计消费：1200漫豆"));
    }

    @Test
    public void taskReminderShowsOncePerTaskUntilTurnedOff() {
        MainActivity main = startApp();
        // Maps key "task-key" to user 10001 on the server and saves the key in the app, which logs
        // in without any screens.
        server.store().sessions.put("task-key", 10001);
        U17UserCfg.saveKey("task-key");
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Done tasks are stored as name@yyyyMMdd with today's date, so these two count as done
        // today.
        server.store().users.get(10001).tasksDone.add("taskActWriteComment@" + today);
        server.store().users.get(10001).tasksDone.add("taskActSubscribe@" + today);
        List<String> calls = new ArrayList<>();
        // Each outcome is appended to calls, so the list keeps their order.
        TaskDialog.CallBack callBack = new TaskDialog.CallBack() {
            @Override
            public void close() {
                calls.add("close");
            }

            @Override
            public void requestFailed(int code, String message) {
                calls.add("failed " + code);
            }

            @Override
            public void noShowDialog() {
                calls.add("none");
            }
        };

        TaskDialog.isTaskComplete(main, "taskActWriteComment", callBack);
        waitFor("the reminder", () -> ShadowDialog.getLatestDialog() instanceof TaskDialog);
        Dialog reminder = ShadowDialog.getLatestDialog();
        // "Don't ask again" is pressed before closing, and the close is the only outcome recorded.
        click(reminder.findViewById(R.id.task_dont_ask)); // "不再提醒"
        click(reminder.findViewById(R.id.iv_update_close));
        assertEquals(List.of("close"), calls);

        TaskDialog.isTaskComplete(main, "taskActWriteComment", callBack); // already reported today
        TaskDialog.isTaskComplete(main, "taskActSubscribe", callBack); // done, but reminders are off
        waitFor("both answers", () -> calls.size() == 3);
        // Each later check answers none without a new dialog. The comment task was already
        // reported today, and the subscribe task falls under the turned-off reminders.
        assertEquals(List.of("close", "none", "none"), calls);
        // The latest dialog is still the first reminder, now closed.
        assertTrue(ShadowDialog.getLatestDialog() == reminder && !reminder.isShowing());

        U17UserCfg.saveKey("");
        TaskDialog.isTaskComplete(main, "taskActSubscribe", callBack);
        waitFor("the answer", () -> calls.size() == 4);
        // With the key saved as an empty string, the check goes to requestFailed with code -21601.
        assertEquals("failed -21601", calls.get(3));
    }

    /** The page as the web view would load it. */
    private static String fetch(String url) throws Exception {
        // try-with-resources closes the stream, and the whole body is decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
