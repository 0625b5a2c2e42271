/*
 * Tests the bookshelf's favourites and reading history against the test server's store and the
 * app's local greenDAO database. The UI tests sign in through the screens and run the favourites
 * service's started intents with runStarted. The rule tests sign in by writing one session key
 * into both the store and the app config and seed local rows. They then start FavouriteService or
 * ReadRecordService directly and wait for the database to change. Favourites, read logs and
 * sessions are set on the store's objects in place, so the server answers with them on the next
 * request.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.database.IDatabaseManForFav;
import com.melsavio.database.IFavoriteListItem;
import com.melsavio.database.greendao.ChapterRecordWrapper;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbChapterRecord;
import com.melsavio.database.greendao.DbFavoriteListItem;
import com.melsavio.database.greendao.DbReadRecordItem;
import com.melsavio.database.greendao.FavoriteListItemWrapper;
import com.melsavio.database.greendao.ReadRecordItemWrapper;
import com.melsavio.loader.services.FavouriteService;
import com.melsavio.loader.services.ReadRecordService;
import com.melsavio.phone.read.core.ComicReadActivity;
import comicserver.Store;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Favourites on the bookshelf and the reading history. */
public class BookshelfTest extends AppTest {

    /**
     * Adds server favourites with a time in seconds that drops by one per id, so lower ids are
     * more recent: at time T, 1001 gets T-1001 and 1003 gets T-1003. Putting by id replaces any
     * existing favourite of that comic.
     */
    private void favourite(Store.User user, int... comicIds) {
        for (int id : comicIds) {
            Store.Fav fav = new Store.Fav();
            fav.comicId = id;
            fav.favTime = System.currentTimeMillis() / 1000 - id;
            user.favourites.put(id, fav);
        }
    }

    /** The first shown item view under the shelf's list that names the comic. */
    private static View item(MainActivity main, String name) {
        // Only the children the RecyclerView currently holds are searched, so an item scrolled out
        // of view also gives null.
        RecyclerView list = main.findViewById(R.id.id_favourite_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The server's favourites come to the shelf; an item opens its comic; edit mode deletes on both sides. */
    @Test
    public void favouritesComeFromTheServerAndAreDeletedInEditMode() {
        MainActivity main = startApp();
        openTab(main, R.id.radiobutton_main_bookshelf);
        // While signed out, the shelf shows a log-in prompt. The tap only starts the login
        // activity, which is read from the started intents.
        click(findText(main.findViewById(R.id.id_favourite_recycler_view).getRootView(), "登录后即可查看收藏，点击登录"));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Store.User user = server.store().userByAccount("reader01");
        favourite(user, 1001, 1003);
        loginFromMine(main, "reader01", "pass1234");
        // Started FavouriteService intents are run after login and again after the shelf tab
        // opens, so requests queued by either step reach the server.
        runStarted(FavouriteService.class);
        openTab(main, R.id.radiobutton_main_bookshelf);
        runStarted(FavouriteService.class);
        waitFor("the favourites", () -> item(main, "星河守望者") != null && item(main, "胖猫侦探社") != null);
        // The item for comic 1003 shows its reading state and chapter text built from the server's
        // data.
        assertNotNull(findText(item(main, "胖猫侦探社"), "未读/第5话"));

        click(item(main, "胖猫侦探社"));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The comic id travels as a string extra.
        assertEquals("1003", detail.getStringExtra("comic_id"));

        click(findText(main.getWindow().getDecorView(), "编辑"));
        click(item(main, "星河守望者"));
        click(main.findViewById(R.id.btn_bookshelf_favourites_delete));
        // The item leaves the list at once, before the service has run.
        assertNull(item(main, "星河守望者"));
        runStarted(FavouriteService.class);
        // The server-side delete happens only when the queued service intent runs, so the test
        // waits on the server's map.
        waitFor("the delete on the server", () -> !user.favourites.containsKey(1001));
        assertEquals(Arrays.asList(1003), new ArrayList<>(user.favourites.keySet()));
        assertNotNull(item(main, "胖猫侦探社"));
    }

    /**
     * Walks up from a view to the nearest clickable one, itself included, and returns null if none
     * is found up to the root. A tap then lands on the row that handles clicks, not on the text
     * inside it.
     */
    private static View clickable(View v) {
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** A chapter read in the reader goes to the server and into the history, which opens it again and can be cleared. */
    @Test
    public void aReadChapterIsUploadedAndShownInTheHistory() {
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        openTab(main, R.id.radiobutton_main_recommend);
        click(clickable(findText(main.getWindow().getDecorView(), "星河守望者")));
        ComicDetailActivity detail = next(ComicDetailActivity.class);
        waitFor("the chapters", () -> findText(detail.getWindow().getDecorView(), "第2话") != null);
        click(clickable(findText(detail.getWindow().getDecorView(), "第2话")));
        ComicReadActivity reader = next(ComicReadActivity.class);
        settle(2000);
        reader.onBackPressed();
        returnTo(detail, reader, true); // leaving the reader saves the record and uploads it
        Store.User user = server.store().userByAccount("reader01");
        waitFor("the upload", () -> user.readLogs.containsKey(1001));
        assertEquals(Arrays.asList(100102), new ArrayList<>(user.readLogs.get(1001).chapterIds));
        IDatabaseManForFav db = DatabaseManGreenDaoImp.getInstance(app);
        // The comic's local chapter rows with status 0 running out shows the app marked them as
        // uploaded.
        waitFor("the upload marked locally", () -> db.loadChapterRecordItems(app, 1001, 0).isEmpty());

        detail.onBackPressed();
        returnTo(main, detail, true);
        openTab(main, R.id.radiobutton_main_bookshelf);
        findText(main.getWindow().getDecorView(), "历史").performClick(); // a tab is a radio button
        settle(500);
        View history = main.findViewById(R.id.id_read_record_recycler);
        waitFor("the history", () -> findText(history, "星河守望者") != null);
        // The history row shows how far the comic was read.
        assertNotNull(findText(history, "阅读到:第2章"));
        click(clickable(findText(history, "星河守望者")));
        // Tapping the history row only starts the detail activity, which is read here from the
        // started intents.
        assertEquals("1001", shadowOf(app).getNextStartedActivity().getStringExtra("comic_id"));

        click(findText(main.getWindow().getDecorView(), "编辑"));
        click(clickable(findText(history, "星河守望者")));
        click(main.findViewById(R.id.btn_bookshelf_record_delete));
        // A toast confirms the delete from history; after it the row is gone and the local
        // read-record table is empty.
        waitFor("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        settle(500);
        assertNull(findText(history, "星河守望者"));
        assertEquals(0, db.loadReadRecordItems(app).size());
    }

    /** Signs the app in as the server's user without the login screen (for the service rules below). */
    private Store.User signedIn(String account) {
        Store.User user = server.store().userByAccount(account);
        server.store().sessions.put("key-" + account, user.id);
        U17UserCfg.saveKey("key-" + account);
        return user;
    }

    /**
     * A local favourite row with the given sync type; the name and add time are fixed filler.
     */
    private static DbFavoriteListItem local(long id, int type) {
        DbFavoriteListItem item = new DbFavoriteListItem(id);
        item.setType(type);
        item.setName("本地" + id);
        item.setAddTime(1000L);
        return item;
    }

    private Map<Long, Integer> localTypes(IDatabaseManForFav db) {
        // A TreeMap keyed by id gives a stable order for the comparison with the expected map.
        Map<Long, Integer> types = new TreeMap<>();
        for (Object o : db.loadAllFavoriteListItems(app)) {
            // getDaoInfo gives the underlying row, cast to the greenDAO entity to read its id and
            // type.
            DbFavoriteListItem item = (DbFavoriteListItem) ((IFavoriteListItem) o).getDaoInfo();
            types.put(item.getId(), item.getType());
        }
        return types;
    }

    /**
     * A sync sends local adds (type 0) and deletes (type 2), not synced rows (type 1); the server's answer then
     * replaces the local list, except rows the server refused, which stay local.
     */
    @Test
    public void syncSendsLocalChangesAndKeepsWhatTheServerRefused() {
        Store.User user = signedIn("reader01");
        favourite(user, 1001, 1002);
        IDatabaseManForFav db = DatabaseManGreenDaoImp.getInstance(app);
        // Local rows: 1001 marked deleted, 1005 and 9999 added locally, 1003 already synced. The
        // server starts with 1001 and 1002.
        db.saveFavoriteListItems(app, FavoriteListItemWrapper.wrapList(new ArrayList<>(Arrays.asList(
                local(1001, 2), local(1005, 0), local(9999, 0), local(1003, 1)))));

        FavouriteService.startAction(app, FavouriteService.ACTION_FAVORITE_SYNC);
        runStarted(FavouriteService.class);
        // A local 1002 can come only from the server's answer, so its presence shows the answer
        // was applied.
        waitFor("the answer", () -> localTypes(db).containsKey(1002L));
        // On the server, 1001 is removed by the local delete and 1005 is added. 9999 is refused.
        // 1003 is not sent because it was marked synced.
        assertEquals(Arrays.asList(1002, 1005), new ArrayList<>(user.favourites.keySet()));
        Map<Long, Integer> expected = new TreeMap<>();
        expected.put(1002L, 1);
        expected.put(1005L, 1);
        expected.put(9999L, 0);
        // Locally, 1001 and 1003 are gone because the answer replaced the list. 1002 and 1005 are
        // synced, and 9999 stays as an unsent add.
        assertEquals(expected, localTypes(db));
    }

    /** Fetched favourites keep the local reading position when it is newer than the server's, else take the server's. */
    @Test
    public void fetchedFavouritesKeepTheNewerReadPosition() {
        Store.User user = signedIn("reader01");
        favourite(user, 1001, 1003);
        long now = System.currentTimeMillis() / 1000;
        Store.ReadLog older = new Store.ReadLog();
        older.lastChapterId = 100103;
        older.time = now - 1000;
        user.readLogs.put(1001, older);
        Store.ReadLog newer = new Store.ReadLog();
        newer.lastChapterId = 100302;
        newer.time = now + 1000;
        user.readLogs.put(1003, newer);
        IDatabaseManForFav db = DatabaseManGreenDaoImp.getInstance(app);
        db.saveReadRecordItemItems(app, ReadRecordItemWrapper.wrapList(new ArrayList<>(Arrays.asList(
                readRecord(1001, 100105, now), readRecord(1003, 100301, now)))));

        FavouriteService.startAction(app, FavouriteService.ACTION_FAVORITE_RELOAD);
        runStarted(FavouriteService.class);
        waitFor("the favourites", () -> db.getFavoriteItem(app, 1003) != null && db.getFavoriteItem(app, 1001) != null);
        // For 1001 the local record at now is newer than the server's log at now-1000, so 100105
        // wins over 100103. For 1003 the server's log at now+1000 is newer, so 100302 replaces the
        // local 100301.
        assertEquals(Integer.valueOf(100105), ((DbFavoriteListItem) db.getFavoriteItem(app, 1001).getDaoInfo()).getLastReadChapterId());
        assertEquals(Integer.valueOf(100302), ((DbFavoriteListItem) db.getFavoriteItem(app, 1003).getDaoInfo()).getLastReadChapterId());
    }

    /**
     * One read record per comic: the row id is the comic id, and both chapter fields get the same
     * chapter id.
     */
    private static DbReadRecordItem readRecord(int comicId, long chapterId, long time) {
        DbReadRecordItem item = new DbReadRecordItem();
        item.setId((long) comicId);
        item.setComicId(comicId);
        item.setReadChapterId(chapterId);
        item.setChapterId(chapterId);
        item.setInsertData(time);
        return item;
    }

    /** Read chapters stay pending (status 0) while the server refuses them, and are marked once it takes them. */
    @Test
    public void readChaptersStayPendingUntilTheServerTakesThem() {
        IDatabaseManForFav db = DatabaseManGreenDaoImp.getInstance(app);
        db.saveReadRecordItemItems(app, ReadRecordItemWrapper.wrapList(new ArrayList<>(Arrays.asList(
                readRecord(1002, 100202, 1000)))));
        db.saveChapterRecordItems(app, ChapterRecordWrapper.wrapList(new ArrayList<>(Arrays.asList(
                new DbChapterRecord(100201L, 1002L, 0), new DbChapterRecord(100202L, 1002L, 0)))));

        // The key "expired" is not in the server's sessions, so the upload is refused and both
        // chapter rows must still have status 0 after the pause.
        U17UserCfg.saveKey("expired");
        ReadRecordService.getInstance(app).syncReadRecords();
        settle(1500);
        assertEquals(2, db.loadChapterRecordItems(app, 1002, 0).size());

        Store.User user = signedIn("reader02");
        ReadRecordService.getInstance(app).syncReadRecords();
        // With a valid key the rows leave status 0. Both are then found with status 1, and the
        // server holds both chapter ids in order.
        waitFor("the upload", () -> db.loadChapterRecordItems(app, 1002, 0).isEmpty());
        assertEquals(Arrays.asList(100201, 100202), new ArrayList<>(user.readLogs.get(1002).chapterIds));
        assertEquals(2, db.loadChapterRecordItems(app, 1002, 1).size());
    }
}
