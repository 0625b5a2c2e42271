/*
 * Tests how OpenPresenter decides to show, refresh or refuse a chapter. The screen is a dynamic
 * proxy for IOpenUIHandler that records the name of each method the presenter calls, so a test can
 * compare the call sequence as a string or list. Chapters are built from JSON with a type.
 * Realtime data sets is_view for three fixed chapters, plus the comic-wide is_free and is_auto_buy
 * flags. The signed-in user lives in U17UserCfg, which is static, so it is set inside a test and
 * cleared after each one.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import com.google.gson.Gson;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.fragments.IOpenUIHandler;
import com.melsavio.comic.phone.fragments.OpenPresenter;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.models.UserEntity;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** The rules that decide whether a chapter opens, asks for a login, for a purchase or for VIP. */
public class ReaderRulesTest extends AppTest {

    /**
     * Holds the names of the screen methods, in call order. It is cleared before each call under
     * test so only that call's effects remain.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The Bundle from the latest showDialogResult call. It is overwritten on each such call and
     * stays null until the first one.
     */
    private Bundle payArgs;

    /**
     * Every screen method returns null, which suits methods declared void. Only the method name is
     * kept, except for the one case below.
     */
    private final IOpenUIHandler screen = (IOpenUIHandler) Proxy.newProxyInstance(IOpenUIHandler.class.getClassLoader(),
            new Class<?>[]{IOpenUIHandler.class}, (proxy, method, args) -> {
                calls.add(method.getName());
                if (method.getName().equals("showDialogResult")) {
                    payArgs = (Bundle) args[0];
                }
                return null;
            });

    @After
    public void logOut() {
        // The user is held statically and would otherwise carry over into the next test, turning
        // guest cases into signed-in ones.
        U17UserCfg.setUser(null);
    }

    /**
     * Builds JSON with chapter_id as a string and type as a number.
     */
    private static ComicStaticChapter chapter(int id, int type) throws Exception {
        return ComicStaticChapter.parseJson(new JSONObject("{\"chapter_id\":\"" + id + "\",\"type\":" + type + "}"));
    }

    /** Realtime data as comic/detail_realtime sends it: chapters 101 (is_view 1), 102 (0), 103 (3). */
    private static ComicRealtimeReturnData realtime(int comicFree, int autoBuy) {
        // comicFree and autoBuy go straight into is_free and is_auto_buy. vip_discount is 0.8 in
        // every case, which the pay arguments later echo as fee_discount.
        return new Gson().fromJson("{\"comic\":{\"comic_id\":\"1001\",\"is_free\":" + comicFree + ",\"is_auto_buy\":" + autoBuy
                + ",\"vip_discount\":0.8},\"chapter_list\":[{\"chapter_id\":101,\"is_view\":1},{\"chapter_id\":102,\"is_view\":0},"
                + "{\"chapter_id\":103,\"is_view\":3}]}", ComicRealtimeReturnData.class);
    }

    /**
     * realtimeIndex picks the realtime entry: 0 for chapter 101, 1 for 102, 2 for 103. It should
     * match the static chapter's id. The result is the call names joined by commas, for example
     * "showChapter".
     */
    private String open(ComicRealtimeReturnData rt, ComicStaticChapter chapter, int realtimeIndex) {
        OpenPresenter presenter = new OpenPresenter(screen);
        // The static data carries only the comic id. Each call builds a fresh presenter, so no
        // state is kept from one case to the next.
        presenter.setComicStaticData(new Gson().fromJson("{\"comic\":{\"comic_id\":1001}}", ComicStaticReturnData.class));
        presenter.setComicRealtimeData(rt);
        calls.clear();
        presenter.handleChapterOpen(chapter, rt.getChapterList().get(realtimeIndex), false);
        return String.join(",", calls);
    }

    @Test
    public void chapterOpeningFollowsTypeLoginIsViewAndFreeComics() throws Exception {
        ComicRealtimeReturnData rt = realtime(0, 0);
        assertEquals("showChapter", open(rt, chapter(101, 0), 0));
        assertEquals("showLoading", open(rt, chapter(102, 2), 1)); // guest: log in
        assertEquals("showLoading", open(rt, chapter(102, 3), 1));
        assertEquals("showChapter", open(realtime(1, 0), chapter(102, 3), 1)); // a free comic opens all

        // A blank UserEntity is enough to count as signed in. The rest of this test follows
        // is_view alone: 1 opens, 0 refreshes, 3 shows the empty state.
        U17UserCfg.setUser(new UserEntity());
        assertEquals("showChapter", open(rt, chapter(101, 2), 0)); // bought
        assertEquals("showChapterWithRealtime", open(rt, chapter(102, 2), 1)); // refresh, then pay
        assertEquals("showChapter", open(rt, chapter(101, 3), 0)); // VIP may read
        assertEquals("showChapterWithRealtime", open(rt, chapter(102, 3), 1));
        assertEquals("showEmptyState", open(rt, chapter(103, 3), 2)); // frozen account
    }

    @Test
    public void afterTheRefreshAPaidChapterGoesToPayingAndAVipChapterToTheVipOffer() throws Exception {
        U17UserCfg.setUser(new UserEntity());
        for (int autoBuy : new int[]{0, 1}) {
            ComicRealtimeReturnData rt = realtime(0, autoBuy);
            OpenPresenter presenter = new OpenPresenter(screen);
            presenter.setComicStaticData(new Gson().fromJson("{\"comic\":{\"comic_id\":1001}}", ComicStaticReturnData.class));
            presenter.setComicRealtimeData(rt);
            calls.clear();
            presenter.handleChapterClick(chapter(102, 2), rt.getChapterList().get(1));
            assertEquals(Arrays.asList("showDialogResult"), calls);
            // ui_tag follows is_auto_buy: 7 when it is on, 1 when it is off.
            assertEquals(autoBuy == 1 ? 7 : 1, payArgs.getInt("ui_tag"));
            assertEquals(102, payArgs.getInt("chapter_id_tag"));
            // Chapter 101 is left out because its is_view is 1.
            assertEquals(Arrays.asList(102, 103), payArgs.getIntegerArrayList("total_chapters_ids_tag")); // all not readable
            assertEquals(0.8f, payArgs.getFloat("fee_discount"), 0.001f);

            calls.clear();
            presenter.handleChapterClick(chapter(102, 3), rt.getChapterList().get(1));
            // A VIP chapter brings no pay dialog. The only call made is hideLoading.
            assertEquals(Arrays.asList("hideLoading"), calls); // the VIP offer
        }
    }
}
