/*
 * Covers the main screen's shell: the bottom tabs, the popup the server sends, back to exit, the
 * reminders a signed-in start raises, and the update check. Each test sets flags or records on the
 * server's store before startApp. It then finds what appeared through Robolectric's shadows:
 * fragments by tag, dialogs, toasts, started activities and services, and posted notifications.
 * shown and dialog are the two lookups the tests share. dialog returns null instead of waiting, so
 * callers wrap it in waitFor whenever the dialog depends on a server reply.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.dialog.BirthdayDialog;
import com.melsavio.comic.phone.dialog.CommomDialog;
import com.melsavio.comic.phone.dialog.UpdateDownloadingDialog;
import com.melsavio.comic.phone.fragments.BookshelfFragment;
import com.melsavio.comic.phone.fragments.ClassifyGridFragment;
import com.melsavio.comic.phone.fragments.HomePageFragment;
import com.melsavio.comic.phone.fragments.MineFragment;
import com.melsavio.comic.phone.service.LongRunningService;
import com.melsavio.commonui.dialog.DialogGlobe;
import com.melsavio.configs.SPHelper;
import comicserver.Store;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainShellTest extends AppTest {

    /**
     * Finds a fragment by its class name used as a tag, so it only sees fragments added under that
     * tag. It is false when the fragment is missing or hidden, which is how a switched-away tab
     * reads.
     */
    private static boolean shown(MainActivity main, Class<? extends Fragment> cls) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(cls.getName());
        return f != null && f.isVisible();
    }

    /**
     * Returns the first dialog of that class that is still showing, or null. The isShowing check
     * skips dialogs that were shown and then closed, which lets assertNull prove a dialog was
     * dismissed.
     */
    private static <T extends Dialog> T dialog(Class<T> cls) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d) && d.isShowing()) {
                return cls.cast(d);
            }
        }
        return null;
    }

    /**
     * The bottom tabs switch the four pages; the server's popup (title, content and buttons stacked) shows once and its
     * button opens the comic; a notice popup with a content part alone shows too.
     */
    @Test
    public void tabsSwitchPagesAndThePopupOpensItsComic() {
        // Must be set before startApp, which asks the server for the popup during start-up.
        server.store().popupEnabled = true;
        MainActivity main = startApp();
        assertTrue(shown(main, HomePageFragment.class));

        waitFor("the popup", () -> dialog(DialogGlobe.class) != null);
        View popup = dialog(DialogGlobe.class).getWindow().getDecorView();
        assertNotNull(findText(popup, "新作推荐"));
        assertNotNull(findText(popup, server.store().comics.get(1001).name));
        // Checks the stacked layout by view edges: the content's top must be at or below the
        // title's bottom.
        assertTrue("title above content", findText(popup, "火热连载中").getTop() >= findText(popup, "新作推荐").getBottom());
        click(findText(popup, "去看看"));
        // The button closes the popup as well as opening the comic.
        assertNull(dialog(DialogGlobe.class));
        ComicDetailActivity detail = next(ComicDetailActivity.class);
        assertEquals("1001", detail.getIntent().getStringExtra("comic_id"));
        detail.onBackPressed();
        returnTo(main, detail, true);
        settle(500);
        // Half a second after returning, no popup has reappeared, because the time of the last
        // showing is stored.
        assertNull("the popup shows once per its interval", dialog(DialogGlobe.class));
        SPHelper.put("sp_globe_dialog_pre_show_time", 0L); // shown on another day: it shows again, and 取消 only closes it
        main.loadGlobeDialog();
        waitFor("the popup again", () -> dialog(DialogGlobe.class) != null);
        click(findText(dialog(DialogGlobe.class).getWindow().getDecorView(), "取消"));
        assertNull(dialog(DialogGlobe.class));
        assertNull(shadowOf(app).getNextStartedActivity());
        server.store().popupNotice = "今晚22点维护"; // a notice: content only, no title or buttons; back closes it
        SPHelper.put("sp_globe_dialog_pre_show_time", 0L);
        main.loadGlobeDialog();
        waitFor("the notice", () -> dialog(DialogGlobe.class) != null);
        assertNotNull(findText(dialog(DialogGlobe.class).getWindow().getDecorView(), "今晚22点维护"));
        dialog(DialogGlobe.class).onBackPressed();
        assertNull(dialog(DialogGlobe.class));

        openTab(main, R.id.radiobutton_main_boutique);
        assertTrue(shown(main, ClassifyGridFragment.class));
        assertFalse(shown(main, HomePageFragment.class));
        openTab(main, R.id.radiobutton_main_bookshelf);
        assertTrue(shown(main, BookshelfFragment.class));
        openTab(main, R.id.radiobutton_main_mine);
        assertTrue(shown(main, MineFragment.class));
        assertFalse(shown(main, BookshelfFragment.class));
        openTab(main, R.id.radiobutton_main_recommend);
        assertTrue(shown(main, HomePageFragment.class));

        // The first back only shows the toast and leaves the activity open.
        main.onBackPressed();
        assertEquals("真的要退出应用么？555~", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed(); // a second back within 2 s leaves the app
        assertTrue(main.isFinishing());
    }

    /**
     * A signed-in user starting the app on his birthday, with updated favourites and VIP ending in 3 days, gets the
     * birthday gift, the new-favourites hint and the VIP reminder; the device token is uploaded; unread messages
     * put a dot on the Mine tab.
     */
    @Test
    public void signedInStartRemindsOfBirthdayFavouritesAndVipExpiry() {
        Store.User u = server.store().userByAccount("reader01");
        // A fixed year with today's month and day, so the app sees a birthday today whatever the
        // date.
        u.birthday = "1995-" + new SimpleDateFormat("MM-dd").format(new Date());
        u.vipStatus = 3;
        // 262800 s ahead, three days plus an hour, so the reminder's day count, asserted as 3
        // below, holds while the test runs.
        u.vipEndTime = System.currentTimeMillis() / 1000 + 3 * 86400 + 3600;
        Store.Fav fav = new Store.Fav();
        fav.comicId = 1002;
        // Added one minute before the comic's last update, so the favourite counts as updated
        // since it was saved.
        fav.favTime = server.store().comics.get(1002).lastUpdateTime - 60;
        u.favourites.put(1002, fav);
        // The first start only signs in; the reminders are checked on a second start, as a
        // signed-in user.
        loginFromMine(startApp(), "reader01", "pass1234");
        // Set before the second start so that start does not wait on the launcher ad.
        server.store().launcherAdShowMillis = 0;

        MainActivity main = startApp();
        // The two dialogs may show in either order, so the wait polls for both.
        waitFor("the reminders", () -> dialog(BirthdayDialog.class) != null && dialog(CommomDialog.class) != null);

        click(dialog(BirthdayDialog.class).findViewById(R.id.btn_update_sure));
        // The gift is confirmed on the server record; settle then lets the toast from the same
        // reply be posted.
        waitFor("the gift", () -> u.coupons.stream().anyMatch(c -> c.name.equals("生日代金券")));
        settle(300);
        assertEquals("生日快乐！生日代金券已放入您的账户", ShadowToast.getTextOfLatestToast());

        click(dialog(CommomDialog.class).findViewById(R.id.tvLoginEnter1));
        assertTrue(shown(main, BookshelfFragment.class));

        Intent reminder = shadowOf(app).getNextStartedService();
        // Services are taken one by one, each call removing one, until the reminder service turns
        // up; null means it was never started.
        while (reminder != null && !reminder.getComponent().getClassName().equals(LongRunningService.class.getName())) {
            reminder = shadowOf(app).getNextStartedService();
        }
        assertNotNull("no VIP reminder started", reminder);
        // The extra holds the days left, 3, as the assertion shows.
        assertEquals(3, reminder.getIntExtra("vipEndTime", -1));
        // Robolectric only records a started service, so it is run here with the captured intent
        // and posts the notification read next.
        Robolectric.buildService(LongRunningService.class, reminder).create().startCommand(0, 1);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("您的VIP还有3天到期，记得续费哦", shadowOf(n).getContentText().toString());

        waitFor("the device token", () -> u.deviceToken != null);
        assertEquals("local-" + app.getPackageName(), u.deviceToken);
        // The dot on the Mine tab is read by reflection from the button's showCircle field.
        assertTrue((Boolean) ReflectionHelpers.getField(main.findViewById(R.id.radiobutton_main_mine), "showCircle"));
    }

    /** The update check at start offers a newer version; "立即更新" downloads its APK and opens the installer. */
    @Test
    public void startOffersANewerVersionAndDownloadsIt() {
        // Version code 2 on the server makes the start-up check find a newer version.
        server.store().latestVersionCode = 2;
        startApp();
        // settle lets the check run before the latest dialog is taken as the prompt, with no
        // condition to wait on.
        settle(2500);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(findText(prompt.getWindow().getDecorView(), "发现新版本 2.0"));
        click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDownloadingDialog);
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so they are kept in a list across
        // polls; the installer is any intent with ACTION_VIEW.
        waitFor("the installer", () -> {
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                started.add(i);
            }
            return started.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        });
        Intent install = started.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A non-empty file at this external-storage path shows the APK was actually downloaded.
        File apk = new File(Environment.getExternalStorageDirectory(), "melsavio/update/comic.apk");
        assertTrue(apk.length() > 0);
    }
}
