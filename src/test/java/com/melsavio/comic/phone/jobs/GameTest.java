/*
 * Drives the game centre end to end against the test server. The first test downloads a game from
 * a row of the native list. It lets DownloadService run, checks that the server counted the
 * download and that the saved APK matches the served bytes, and expects the detail page's button
 * to fire an install intent for that file. The second test switches the server to the web game
 * centre and calls the page's JavaScript bridge directly. It accepts the mobile-data warning, then
 * checks the status pushed back into the page and the install intent on a second call.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.GameActivity;
import com.melsavio.comic.phone.activitys.GameDetailActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.fragments.GameH5Fragment;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.database.dao4download.DbGameTaskInfo;
import com.melsavio.downloader.DownloadService;
import com.melsavio.downloader.Downloader;
import com.melsavio.utils.KeyGenerator;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The game centre (native list or web page) downloads a game's APK through the downloader and offers to install it. */
public class GameTest extends AppTest {

    @Test
    public void downloadAGameFromTheListAndInstallItFromItsDetailPage() throws Exception {
        MainActivity main = startApp();
        openTab(main, R.id.radiobutton_main_mine);
        clickText(main.getWindow().getDecorView(), "游戏");
        GameActivity games = next(GameActivity.class);
        // Two getParent calls climb from the name's TextView to the list row, so the row's own
        // count and button views can be found in it.
        View row = (View) findText(games.getWindow().getDecorView(), "极速漂移").getParent().getParent();
        assertEquals("1万次下载", ((TextView) row.findViewById(R.id.game_item_download_count)).getText().toString());

        // The click only queues the task; runStarted then runs the DownloadService the click
        // started, so the transfer happens inside the test.
        click(row.findViewById(R.id.game_item_download));
        runStarted(DownloadService.class);
        // The test waits for the server's "3003:end_dl_android" statistic rather than for the
        // file, so the byte check below runs only after the download has ended.
        waitFor("the download to end", () -> server.store().gameStatistics.containsKey("3003:end_dl_android"));
        // The row showed 1万 (10000) downloads, so 10001 means exactly one download was reported
        // for game 3003.
        assertEquals(10001, server.store().games.get(3003).downloads);
        DbGameTaskInfo task = Downloader.getInstance().getGameTaskDbHelper().getGameTaskById(3003);
        // The APK path is derived from the task's file name through the download manager; the
        // install intent's data path is later compared with this same file.
        File apk = new File(Downloader.getInstance().getDownloadManager().getEntityHandler().getGameApkUri(task.getFileName()));
        // The bytes fetched straight from the task's game URL must equal the saved file, so a
        // truncated or wrong file fails here.
        try (InputStream served = new URL(task.getGameUrl()).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }

        clickText(games.getWindow().getDecorView(), "极速漂移");
        GameDetailActivity detail = next(GameDetailActivity.class);
        assertEquals("极速漂移：一款竞速游戏。", ((TextView) detail.findViewById(R.id.activity_game_detial_desc)).getText().toString());
        TextView button = detail.findViewById(R.id.fragment_game_detail_download);
        assertEquals("安装", button.getText().toString());
        click(button);
        // Robolectric records the started intent instead of running it; it must be a VIEW of the
        // package-archive type pointing at the downloaded file.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void webGameCentreDownloadsTheGameItsPageAsksFor() {
        server.store().gameH5 = true; // the server offers the game centre as a web page
        MainActivity main = startApp();
        // The H5 setting reaches U17AppCfg through the app's startup version check, so the test
        // waits for it before opening the game tab.
        waitFor("the version check", () -> U17AppCfg.getInstance().isGameH5Enabled());
        openTab(main, R.id.radiobutton_main_mine);
        clickText(main.getWindow().getDecorView(), "游戏");
        GameActivity games = next(GameActivity.class);
        WebView web = games.findViewById(R.id.webView);
        assertEquals("http://m.game.example/app_index.html", shadowOf(web).getLastLoadedUrl());

        // the page's download button, on mobile data: the app warns first
        GameH5Fragment.JsInteraction js = (GameH5Fragment.JsInteraction) shadowOf(web).getJavascriptInterface("game");
        String apk = server.baseUrl() + "/files/apk/3002.apk";
        String game = "{\"gameId\":\"3002\",\"act\":\"2\",\"packageName\":\"com.example.game2\",\"downUrl\":\"" + apk
                + "\",\"realDownUrl\":\"" + apk + "\",\"size\":\"2560\"}";
        // Calling getDownStatus on the "game" bridge acts as the page's button; on mobile data the
        // app first shows a two-button dialog whose positive button reads 继续下载.
        js.getDownStatus(game);
        settle(200);
        TextView goOn = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_new_two_button_positive);
        assertEquals("继续下载", goOn.getText().toString());
        click(goOn);
        runStarted(DownloadService.class);
        // The zip-task row keyed by KeyGenerator.gameTaskKey(3002) is polled; the test treats
        // status 1 as a finished download.
        waitFor("the download to end", () -> {
            DbZipTask task = Downloader.getInstance().getZipTaskDbHelper().getZipTaskById(KeyGenerator.gameTaskKey(3002));
            return task != null && task.getStatus() == 1;
        });
        settle(300);
        // The app reports back to the page by loading a javascript: URL that calls changeStatus
        // with status 1 and progress 100 for game 3002.
        assertEquals("javascript:changeStatus({\"gameId\":\"3002\",\"status\":1,\"progress\":100})", shadowOf(web).getLastLoadedUrl());

        // A second call for the same game now starts the install intent instead of another
        // download.
        js.getDownStatus(game);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
