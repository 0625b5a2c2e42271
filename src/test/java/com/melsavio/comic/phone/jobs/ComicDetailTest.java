/*
 * Drives the comic detail screen under a signed-in reader, opened from 星河守望者 on the recommend tab.
 * It checks the name, author, introduction and per-chapter tags, then follows the author and waits
 * for the server store to list the reader. It then adds and removes the favourite, reading the
 * local database row between sync runs. FavouriteService work runs only when runStarted is called,
 * so the order of clicks and runStarted calls decides which local type is seen.
 */
package com.melsavio.comic.phone.jobs;

import static com.melsavio.comic.phone.jobs.ReaderSupport.exact;
import static com.melsavio.comic.phone.jobs.ReaderSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.database.IFavoriteListItem;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbFavoriteListItem;
import com.melsavio.loader.services.FavouriteService;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ComicDetailTest extends AppTest {

    /**
     * Returns the type of the local favourite row for comic 1001, or -1 when there is no row. In
     * this test 0 is seen right after adding, 1 after a sync has run, and 2 after removing.
     */
    private static int favouriteType(android.content.Context c) {
        IFavoriteListItem item = DatabaseManGreenDaoImp.getInstance(c).getFavoriteItem(c, 1001);
        return item == null ? -1 : ((DbFavoriteListItem) item.getDaoInfo()).getType();
    }

    @Test
    public void detailShowsTheComicAndLetsAUserFollowTheAuthorAndFavouriteIt() {
        MainActivity main = loginFromMine(startApp(), "reader01", "pass1234");
        openTab(main, R.id.radiobutton_main_recommend);
        click(row(main.getWindow().getDecorView(), "星河守望者"));
        ComicDetailActivity detail = next(ComicDetailActivity.class);
        // Waiting for the last chapter makes sure the chapter list has loaded before rows are
        // looked up; an earlier lookup could find no row.
        waitFor("the detail", () -> exact(detail.getWindow().getDecorView(), "第6话") != null);
        View root = detail.getWindow().getDecorView();

        assertEquals("星河守望者", ((TextView) detail.findViewById(R.id.id_comic_detail_info_name)).getText().toString());
        assertEquals("林青禾", ((TextView) detail.findViewById(R.id.id_comic_detail_info_authorname)).getText().toString());
        assertEquals("少年踏上星河旅途，守护被遗忘的灯塔。",
                ((TextView) detail.findViewById(R.id.id_comic_detail_info_introduction)).getText().toString());
        // chapter 4 costs coins, chapter 6 is for VIPs (server types 2 and 3)
        assertEquals("付费", ((TextView) row(root, "第4话").findViewById(R.id.tv_chapter_list_new_tag)).getText().toString());
        assertEquals("VIP", ((TextView) row(root, "第6话").findViewById(R.id.tv_chapter_list_new_tag)).getText().toString());
        // A free chapter hides the tag view entirely rather than showing empty text.
        assertEquals(View.GONE, row(root, "第1话").findViewById(R.id.tv_chapter_list_new_tag).getVisibility());

        click(detail.findViewById(R.id.subscribe_author));
        waitFor("the follow", () -> server.store().authors.get(501).followers.contains(10001));
        assertEquals("已订阅", ((TextView) detail.findViewById(R.id.subscribe_author)).getText().toString());

        runStarted(FavouriteService.class); // the fetch that the login started
        // The pause lets the login's favourite fetch settle, so the later local type checks are
        // not changed by it.
        settle(1000);
        click(detail.findViewById(R.id.comic_detail_collection));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The favourite is written locally first, with type 0, before any service run sends it to
        // the server.
        assertEquals(0, favouriteType(app));
        // Only this second run sends the new favourite, and the server record and the local type 1
        // are then awaited separately.
        runStarted(FavouriteService.class);
        waitFor("the favourite on the server", () -> server.store().users.get(10001).favourites.containsKey(1001));
        waitFor("the synced local copy", () -> favouriteType(app) == 1);
        click(detail.findViewById(R.id.comic_detail_collection));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(2, favouriteType(app)); // kept as "removed" until the next sync

        click(detail.findViewById(R.id.id_comic_detail_info_introduction_more));
        TextView description = detail.findViewById(R.id.fragment_info_detail_description);
        assertNotNull(description);
        assertEquals("少年踏上星河旅途，守护被遗忘的灯塔。", description.getText().toString());
        assertTrue(exact(root, "状态: 连载中") != null);
    }
}
