/*
 * Tests the splash screen, FirstActivity, which each test starts through launch with the package's
 * own launch intent. The two launch tests call startApp first and then launch again. Between
 * launches they change values in the server's store, and those values hold for every later launch
 * in the same test. After each launch, the activities the splash starts are taken with next in the
 * order they open, main screen first. The last test writes an old-format database file before
 * startApp so that the app finds it while starting.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.FirstActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.MineSecondActivity;
import com.melsavio.comic.phone.fragments.MessageAndCouponFragment;
import com.melsavio.database.IFavoriteListItem;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbFavoriteListItem;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StartUpTest extends AppTest {

    /**
     * A plain launch passes null data. A deep link rides on the same launch intent as its data
     * Uri, and setup runs the activity up to resumed.
     */
    private Activity launch(Uri data) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.setData(data);
        return Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
    }

    /** First run: guide pages; later runs: the launch ad counts down, and a tap on it opens the advertised comic. */
    @Test
    public void guideOnFirstRunThenLaunchAdWithCountdown() {
        startApp();

        Activity first = launch(null);
        TextView countdown = first.findViewById(R.id.u17_launcher_pager_ad_time);
        // Waits until the ad is shown and the countdown text begins with 3. The guide pager must
        // stay hidden because startApp above already took the first run.
        waitFor("the launch ad", () -> first.findViewById(R.id.first_ads).isShown() && countdown.getText().toString().startsWith("3"));
        assertFalse(first.findViewById(R.id.u17_launcher_pager_pages_viewpager).isShown());
        settle(1000);
        // One settled second later the countdown reads one less, so 3 becomes "2跳过".
        assertEquals("2跳过", countdown.getText().toString());
        // A tap on the ad finishes the splash, opens the main screen, and then opens the
        // advertised comic 1001 over it.
        click(first.findViewById(R.id.first_ads));
        assertTrue(first.isFinishing());
        next(MainActivity.class);
        ComicDetailActivity detail = next(ComicDetailActivity.class);
        assertEquals("1001", detail.getIntent().getStringExtra("comic_id"));

        // left alone, the countdown ends on the main screen
        Activity again = launch(null);
        waitFor("the countdown to end", again::isFinishing);
        // Left alone, the countdown stops at zero and the main screen gets no extras, unlike on
        // the ad-tap path.
        assertEquals("0跳过", ((TextView) again.findViewById(R.id.u17_launcher_pager_ad_time)).getText().toString());
        assertNull(next(MainActivity.class).getIntent().getExtras());

        // an ad shown for less than a second still counts down and ends on the main screen
        server.store().launcherAdShowMillis = 500;
        Activity brief = launch(null);
        waitFor("the short launch ad", () -> brief.findViewById(R.id.first_ads).isShown());
        waitFor("the short countdown to end", brief::isFinishing);
        next(MainActivity.class);
    }

    /**
     * A link (e.g. from a push or a web page) is kept through the splash and opened on the main screen; a target
     * that needs a user opens after the login it asks for.
     */
    @Test
    public void deepLinkOpensItsTargetAndAsksForLoginFirstWhereNeeded() {
        startApp();
        // Set before both links, so each is opened with a zero ad time from the store.
        server.store().launcherAdShowMillis = 0;

        Activity first = launch(Uri.parse("melsavio://open?go=comicDetails&comic_id=1003"));
        waitFor("the main screen", first::isFinishing);
        next(MainActivity.class);
        // The comic_id arrives as the string "1003" taken from the link's query.
        assertEquals("1003", next(ComicDetailActivity.class).getIntent().getStringExtra("comic_id"));

        Activity second = launch(Uri.parse("melsavio://open?go=userMessage"));
        waitFor("the main screen", second::isFinishing);
        MainActivity main = next(MainActivity.class);
        // This target needs a user and none is logged in, so a login screen opens over main before
        // the message screen.
        LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.id_login_account_number)).setText("reader01");
        ((EditText) login.findViewById(R.id.id_login_password)).setText("pass1234");
        click(login.findViewById(R.id.id_login_confirm));
        waitFor("the login", login::isFinishing);
        // The kept link opens its target only once main is back from the finished login.
        returnTo(main, login, true);
        MineSecondActivity messages = next(MineSecondActivity.class);
        assertEquals(MessageAndCouponFragment.class.getName(), messages.getIntent().getStringExtra("fragment_class_name"));
        // The messages target is MineSecondActivity hosting MessageAndCouponFragment on its first
        // tab, index 0.
        assertEquals(0, messages.getIntent().getBundleExtra("fragment_data").getInt("tag_index"));
    }

    /** Favourites left by an old version in /sdcard/melsavio/data are moved into the new database at start. */
    @Test
    public void legacyFavouritesAreImportedAndTheOldFolderRemoved() {
        File dir = new File(Environment.getExternalStorageDirectory(), "melsavio/data");
        // mkdirs returns false when the folder already exists, hence the isDirectory fallback.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, "FavoriteListItem"), null);
        old.execSQL("CREATE TABLE FavoriteListItem (ID INTEGER PRIMARY KEY, NAME TEXT, TYPE INTEGER, ADDTIME INTEGER,"
                + " LASTREADCHAPTERID INTEGER, OLDCOLUMN TEXT)");
        // Inserts one row: id 1005, a name, type 0, add time 1500000000, last read chapter 100502,
        // and an OLDCOLUMN value that no assertion reads.
        old.execSQL("INSERT INTO FavoriteListItem VALUES (1005, '旧版收藏', 0, 1500000000, 100502, 'x')");
        // Sets SQLite's user_version to 4, the version this old database file carries.
        old.setVersion(4);
        old.close();

        startApp();
        // The import counts as done once the whole melsavio/data folder is gone.
        waitFor("the import", () -> !dir.exists());
        IFavoriteListItem item = DatabaseManGreenDaoImp.getInstance(app).getFavoriteItem(app, 1005);
        assertNotNull(item);
        DbFavoriteListItem imported = (DbFavoriteListItem) item.getDaoInfo();
        assertEquals("旧版收藏", imported.getName());
        assertEquals(Integer.valueOf(100502), imported.getLastReadChapterId());
        // The add time comes back as a Long and the chapter id as an Integer, each with the value
        // inserted above.
        assertEquals(Long.valueOf(1500000000L), imported.getAddTime());
    }
}
