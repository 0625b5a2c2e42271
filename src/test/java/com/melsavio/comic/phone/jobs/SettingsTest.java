/*
 * Tests the settings and about screens, both MineSecondActivity, opened from the Mine tab. The
 * first test seeds a VIP user ending in two days, a 3 MB cache file and a dialog timestamp. It
 * then follows switches into shared preferences, the cache clear into the file system and the
 * timestamp, and the sign-out into the stored user and token. The second test raises
 * latestVersionCode on the server store to turn the about screen from up to date into an update
 * offer.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.comic.phone.service.LongRunningService;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17UserCfg;
import comicserver.Store;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    /**
     * The two switches are read back from this preferences file. The dialog timestamp is read with
     * the SPHelper overload that takes no file name.
     */
    private static final String PREFS = "com.melsavio.phone.SharedPreferences";

    private MineSecondActivity openSettings(MainActivity main) {
        openTab(main, R.id.radiobutton_main_mine);
        click(main.findViewById(R.id.iv_mine_setting));
        return next(MineSecondActivity.class);
    }

    /**
     * Switches are stored, shown again and obeyed (the VIP reminder stops when switched off); clearing the cache
     * empties the cache folders; logging out forgets the user.
     */
    @Test
    public void switchesAreKeptCacheIsClearedAndLogOutForgetsTheUser() throws IOException {
        Store.User u = server.store().userByAccount("reader01");
        u.vipStatus = 3;
        // vipEndTime is in epoch seconds, and 2 × 86400 puts the end two days ahead.
        u.vipEndTime = System.currentTimeMillis() / 1000 + 2 * 86400;
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        File cached = new File(Environment.getExternalStorageDirectory(), "melsavio/cache/static/cover.jpg");
        // mkdirs returns false when the folder already exists, hence the isDirectory fallback.
        assertTrue(cached.getParentFile().mkdirs() || cached.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3 × 1024 × 1024 zero bytes make the cache size label start with 3, which is what
            // both size waits test.
            out.write(new byte[3 * 1024 * 1024]);
        }
        SPHelper.put("sp_globe_dialog_pre_show_time", System.currentTimeMillis());

        MineSecondActivity settings = openSettings(main);
        TextView size = settings.findViewById(R.id.id_setting_cache_size);
        waitFor("the cache size", () -> size.getText().toString().startsWith("3"));
        settings.findViewById(R.id.id_setting_comic_update_hint_switch).performClick(); // a check box: no click listener
        // The stored values are read with a default of true, so only an explicitly stored false
        // passes.
        settings.findViewById(R.id.id_setting_vip_expired_reminder).performClick();
        assertFalse(SPHelper.get(PREFS, "comic_update_hint", true));
        assertFalse(SPHelper.get(PREFS, "vip_expired_reminder", true));

        click(settings.findViewById(R.id.id_setting_cache_size_layout));
        waitFor("the cache to be cleared", () -> "缓存清光光咯~".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
        waitFor("the new cache size", () -> !size.getText().toString().startsWith("3"));
        // Clearing resets the timestamp to 0. The -1 default would show if the key were removed
        // instead.
        assertEquals(0L, SPHelper.get("sp_globe_dialog_pre_show_time", -1L));

        settings.onBackPressed();
        returnTo(main, settings, false);
        // The service stop shows up after the return to the main screen, so the stopped-service
        // queue is polled until LongRunningService appears.
        waitFor("the VIP reminder to stop", () -> {
            Intent stopped = shadowOf(app).getNextStoppedService();
            return stopped != null && LongRunningService.class.getName().equals(stopped.getComponent().getClassName());
        });

        MineSecondActivity again = openSettings(main);
        assertFalse(((CheckBox) again.findViewById(R.id.id_setting_comic_update_hint_switch)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.id_setting_vip_expired_reminder)).isChecked());
        // The untouched keypad switch still reads checked, so the two unchecked boxes come from
        // storage and not from all switches resetting.
        assertTrue(((CheckBox) again.findViewById(R.id.id_setting_keypad_music)).isChecked());
        click(again.findViewById(R.id.id_user_info_sign_out));
        assertTrue(again.isFinishing());
        assertNull(U17UserCfg.getUser());
        assertEquals("", U17UserCfg.getToken());
    }

    /** About us shows the version and whether it is the newest; "检查更新" answers, refuses quick repeats, and offers a newer version. */
    @Test
    public void aboutUsShowsTheVersionAndChecksForUpdates() {
        MainActivity main = startApp();
        openTab(main, R.id.radiobutton_main_mine);
        clickText(main.getWindow().getDecorView(), "关于我们");
        MineSecondActivity about = next(MineSecondActivity.class);
        View page = about.getWindow().getDecorView();
        assertNotNull(findText(page, "版本号：1.0"));
        assertNotNull(findText(page, "已是最新 1.0 版本"));
        click(about.findViewById(R.id.id_check_update));
        waitFor("the answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // A second check right after the first is refused at once with a toast and no wait.
        click(about.findViewById(R.id.id_check_update));
        assertEquals("操作过于频繁，请稍后再试", ShadowToast.getTextOfLatestToast());

        // With version code 2 on the server, the reopened about screen offers the update, and the
        // check answers with an AlertDialog naming 2.0 instead of a toast.
        server.store().latestVersionCode = 2;
        clickText(main.getWindow().getDecorView(), "关于我们");
        MineSecondActivity newer = next(MineSecondActivity.class);
        assertNotNull(findText(newer.getWindow().getDecorView(), "有新版本 2.0 版本"));
        click(newer.findViewById(R.id.id_check_update));
        waitFor("the update prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发现新版本 2.0"));
    }
}
