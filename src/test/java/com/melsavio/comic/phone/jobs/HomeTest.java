package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.ComicListActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import comicserver.Store;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The home tab's pages: recommend, VIP, subscribe and rank. */
public class HomeTest extends AppTest {

    /** The list row (a RecyclerView's child) that holds the view. */
    static View rowOf(View view) {
        View v = view;
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The first shown row whose texts contain text, after the list has loaded it. */
    View row(View root, String text) {
        waitFor("a row with " + text, () -> findText(root, text) != null);
        return rowOf(findText(root, text));
    }

    /** The page a ViewPager shows (or scrolls to). */
    static View currentPage(ViewPager pager) {
        int left = pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (page == null || Math.abs(child.getLeft() - left) < Math.abs(page.getLeft() - left)) {
                page = child;
            }
        }
        assertNotNull("no page shown", page);
        return page;
    }

    @Test
    public void recommendPageShowsSectionsThatOpenComicsAndLists() {
        MainActivity main = startApp();
        View root = main.getWindow().getDecorView();
        // the carousel's notice and the first sections of the page
        waitFor("the recommend page", () -> findText(root, "热门连载") != null);
        assertNotNull(findText(root, "《机甲少女》更新啦"));
        assertNotNull(findText(root, "编辑推荐"));
        // the carousel turns to its next page by itself (every 3 s) on the first visit
        ViewPager carousel = main.findViewById(R.id.infinite_view_pager);
        int shown = carousel.getCurrentItem();
        settle(3000);
        assertEquals(shown + 1, carousel.getCurrentItem());

        // a comic of the "热门连载" section opens its detail page
        click(row(root, "星河守望者"));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("comic_id"));

        // the section's "更多" opens its whole list, sorted by the section's argument
        click(rowOf(findText(rowOf(findText(root, "热门连载")), "更多")));
        ComicListActivity list = next(ComicListActivity.class);
        assertEquals("rank", list.getIntent().getStringExtra("argName"));
        View listRoot = list.getWindow().getDecorView();
        waitFor("the list", () -> findText(listRoot, "少年踏上星河旅途") != null);
        assertNotNull(findText(listRoot, "热门连载"));

        // a guest who taps a carousel page is asked to log in; closing the notice hides it
        click(currentPage(carousel));
        next(LoginActivity.class);
        click(findText(root, "关闭"));
        assertNull(findText(root, "《机甲少女》更新啦"));

        // "最近更新"'s 更多 lists by update as the section does, starting with its first comic, with its own grade
        RecyclerView home = (RecyclerView) rowOf(findText(root, "热门连载")).getParent();
        home.scrollToPosition(home.getAdapter().getItemCount() - 1);
        settle(300);
        click(rowOf(findText(rowOf(findText(root, "最近更新")), "更多")));
        RecyclerView updated = next(ComicListActivity.class).findViewById(R.id.comicListRecyclerView);
        waitFor("the updated list", () -> updated.getChildCount() > 0);
        Store.Comic newest = server.store().comics.get(1012); // 机甲少女
        assertNotNull(findText(updated.getChildAt(0), newest.shortDescription));
        assertEquals(newest.grade, ((TextView) updated.getChildAt(0).findViewById(R.id.item_comiclist_type1_grade)).getText().toString());
    }

    /** Shows page i of the home tab by tapping its tab. */
    static void homePage(MainActivity main, int i) {
        ViewGroup tabs = main.findViewById(R.id.base_pager_fragment_rg);
        tabs.getChildAt(i).performClick(); // a radio button has no click listener
        settle(500);
    }

    @Test
    public void vipPageListsVipComicsAndOpensVip() {
        MainActivity main = startApp();
        View root = main.getWindow().getDecorView();
        loginFromMine(main, "reader01", "pass1234");
        openTab(main, R.id.radiobutton_main_recommend);
        homePage(main, 1);
        waitFor("the VIP page", () -> findText(root, "VIP独享") != null);

        click(row(root, "樱花坡的约定"));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals("1002", detail.getStringExtra("comic_id"));

        click(rowOf(findText(rowOf(findText(root, "VIP独享")), "更多")));
        ComicListActivity list = next(ComicListActivity.class);
        assertEquals("vip", list.getIntent().getStringExtra("argName"));
        assertTrue(list.getIntent().getBooleanExtra("is_show_num", false));
        RecyclerView recycler = list.findViewById(R.id.comicListRecyclerView);
        waitFor("the VIP list", () -> findText(recycler, "星河守望者") != null);
        assertEquals("only comics with VIP chapters", server.store().comics.values().stream().filter(Store.Comic::hasVipChapters).count(),
                ((HFRecyclerViewAdapter<?, ?>) recycler.getAdapter()).getDataList().size());

        // a logged-in reader who is not VIP is taken to the VIP purchase
        click(findText(root, "开通VIP会员"));
        assertEquals(PayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscribePageFollowsAuthorsAndShowsTheirUpdates() {
        MainActivity main = startApp();
        View root = main.getWindow().getDecorView();
        homePage(main, 2);
        click(findText(root, "登录后查看订阅更新").getRootView().findViewById(R.id.id_login_confirm));
        signIn(main, "reader01", "pass1234");
        assertNull(findText(root, "登录后查看订阅更新"));

        // the guest's failed load is retried: nothing followed yet
        View tab = main.findViewById(R.id.subescribe_all_container);
        clickText(tab, "加载失败，点击重试");
        waitFor("the empty updates", () -> findText(tab, "暂无内容") != null);

        // follow an author on the "全部" list
        click(main.findViewById(R.id.Btn_all));
        View author = row(tab, "林青禾");
        TextView follow = author.findViewById(R.id.item_author_subscribe);
        assertEquals("订阅", follow.getText().toString());
        click(follow);
        waitFor("the follow", () -> "已订阅".equals(follow.getText().toString()));
        assertTrue(server.store().authors.get(501).followers.contains(10001));
        // bound again, as when it scrolls back into view, the row still shows the follow
        ((RecyclerView) rowOf(author).getParent()).getAdapter().notifyDataSetChanged();
        settle(300);
        assertEquals("已订阅", ((TextView) row(tab, "林青禾").findViewById(R.id.item_author_subscribe)).getText().toString());

        // "动态" lists the author's latest chapters; one opens its comic
        click(main.findViewById(R.id.Btn_dynamic));
        View update = row(tab, "热血篮球部");
        assertNotNull(findText(update, "第5话"));
        click(update);
        assertEquals("1006", shadowOf(app).getNextStartedActivity().getStringExtra("comic_id"));
        assertNull(findText(tab, "雾城迷案"));

        // unfollow
        click(main.findViewById(R.id.Btn_all));
        TextView unfollow = row(tab, "林青禾").findViewById(R.id.item_author_subscribe);
        assertEquals("已订阅", unfollow.getText().toString());
        click(unfollow);
        waitFor("the unfollow", () -> "订阅".equals(unfollow.getText().toString()));
        assertFalse(server.store().authors.get(501).followers.contains(10001));
    }

    @Test
    public void rankPageOpensRankedLists() {
        MainActivity main = startApp();
        View root = main.getWindow().getDecorView();
        homePage(main, 3);
        waitFor("the rank page", () -> findText(root, "月票榜") != null);
        server.store().comics.get(1009).monthlyTickets = 100000;

        click(rowOf(findText(rowOf(findText(root, "月票榜")), "更多")));
        ComicListActivity list = next(ComicListActivity.class);
        RecyclerView recycler = list.findViewById(R.id.comicListRecyclerView);
        waitFor("the ranked list", () -> findText(recycler, "恋爱预报") != null);
        // the first three carry their place
        View first = recycler.getChildAt(0);
        assertNotNull(findText(first, "恋爱预报"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivComicSortNum).getVisibility());
        assertEquals(View.INVISIBLE, recycler.getChildAt(3).findViewById(R.id.ivComicSortNum).getVisibility());

        click(first);
        assertEquals("1009", shadowOf(app).getNextStartedActivity().getStringExtra("comic_id"));
    }

    @Test
    public void signedInReaderOpensCarouselPagesAndAFrozenOneIsToldWhenVipReopens() {
        Store.User frozen = server.store().users.get(10002);
        frozen.groupUser = 2;
        frozen.frozenDays = 3;
        MainActivity main = startApp();
        loginFromMine(main, "reader02", "pass1234");
        openTab(main, R.id.radiobutton_main_recommend);

        // a carousel page that needs an account opens its page once logged in
        click(currentPage(main.findViewById(R.id.infinite_view_pager)));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melsavio.comic.phone.activitys.U17HtmlActivity", page.getAction());
        assertTrue(page.getStringExtra("html_url"), page.getStringExtra("html_url").startsWith(server.apiBase()));

        // a frozen account cannot open VIP: it is told how long the freeze lasts
        homePage(main, 1);
        click(findText(main.getWindow().getDecorView(), "开通VIP会员"));
        waitFor("the freeze notice", () -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "3天后解冻"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
