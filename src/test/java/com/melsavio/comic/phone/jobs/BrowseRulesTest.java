/*
 * Tests two browse rules without the app's screens. First, home-page JSON is parsed through the
 * app's own deserializers registered on a Gson instance. The resulting item lists are compared as
 * strings of UI types, so one assertion covers a whole page layout. Second, the category grid
 * adapter runs inside a bare activity, and its callbacks are recorded in a list in the order they
 * fire.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.adapters.ClassifyGridAdapter;
import com.melsavio.loader.deserializer.NewBoutiqueReturnDataDeserializer;
import com.melsavio.loader.deserializer.NewVipReturnDataDeserializer;
import com.melsavio.loader.entitys.BoutiqueDividedItem;
import com.melsavio.loader.entitys.BoutiqueDividedItem_normal;
import com.melsavio.loader.entitys.ClassifyGridItemBottom;
import com.melsavio.loader.entitys.NewBoutiqueReturnData;
import com.melsavio.loader.entitys.NewVipReturnData;
import com.melsavio.loader.entitys.VipDividedItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Rules behind the browse pages: how the home pages are built from the server's sections, and editing categories. */
public class BrowseRulesTest extends AppTest {

    /**
     * Builds a JSON array of n minimal comics with ids 1 to n, named c1 to cn; comics(2) gives
     * [{"comicId":1,"name":"c1"},{"comicId":2,"name":"c2"}].
     */
    private static String comics(int n) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 1; i <= n; i++) {
            sb.append(i > 1 ? "," : "").append("{\"comicId\":").append(i).append(",\"name\":\"c").append(i).append("\"}");
        }
        return sb.append("]").toString();
    }

    /**
     * Joins each item's divided UI type into one string. Any item that is not a
     * BoutiqueDividedItem is cast to VipDividedItem, so other types throw ClassCastException.
     */
    private static String types(List<? extends Object> items) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            sb.append(item instanceof BoutiqueDividedItem ? ((BoutiqueDividedItem) item).getDividedUIType()
                    : ((VipDividedItem) item).getDividedUIType());
        }
        return sb.toString();
    }

    @Test
    public void homePagesKeepEachSectionsKindAndSize() {
        Gson gson = new GsonBuilder().registerTypeAdapter(NewBoutiqueReturnData.class, new NewBoutiqueReturnDataDeserializer())
                .registerTypeAdapter(NewVipReturnData.class, new NewVipReturnDataDeserializer()).create();
        NewBoutiqueReturnData boutique = gson.fromJson("{\"editTime\":\"soon\",\"textItems\":[],\"comicLists\":["
                + "{\"comicType\":4,\"itemTitle\":\"排行\",\"comics\":" + comics(8) + "},"
                + "{\"comicType\":8,\"itemTitle\":\"热门\",\"argName\":\"rank\",\"argValue\":1,\"comics\":" + comics(5) + "},"
                + "{\"comicType\":1,\"itemTitle\":\"未知\",\"comics\":" + comics(2) + "},"
                + "{\"itemTitle\":\"无类型\",\"comics\":" + comics(2) + "}]}", NewBoutiqueReturnData.class);
        // A non-numeric editTime comes back as "0", and a missing notice as null.
        assertEquals("0", boutique.getEditTime());
        assertNull(boutique.getNotice());
        List<BoutiqueDividedItem> items = boutique.getList();
        // ranking: bar, six ranked comics at most, decoration; hot: bar, the hot comic and three in a row of three
        assertEquals("2888888" + "1" + "25777" + "1", types(items));
        // Index 6 is the sixth ranked comic, at position 5 counting from 0.
        assertEquals(5, items.get(6).getPosition());
        // Index 12 is the last cell of the row; it reports position 2 and carries the section's
        // argName.
        BoutiqueDividedItem_normal third = (BoutiqueDividedItem_normal) items.get(12);
        assertEquals(2, third.getPosition());
        assertEquals("rank", third.getBelongArgName());

        NewVipReturnData vip = gson.fromJson("{\"newVipList\":["
                + "{\"maxSize\":3,\"itemTitle\":\"VIP\",\"canMore\":false,\"comics\":" + comics(4) + "},"
                + "{\"itemTitle\":\"无上限\",\"comics\":" + comics(2) + "}]}", NewVipReturnData.class);
        List<VipDividedItem> vipItems = vip.getList();
        // The two VIP sections, with four and two comics, give five items in total.
        assertEquals(5, vipItems.size());
        assertEquals(VipDividedItem.DIVIDEDACTIONTYPE_EMPTY, vipItems.get(0).getDividedActionType()); // no "更多"
    }

    private static List<ClassifyGridItemBottom> categories(Gson gson) {
        // Four liked categories with ids 1 to 4, and one disliked with id 6.
        return gson.fromJson("[{\"sortName\":\"热血\",\"sortId\":1,\"isLike\":true},{\"sortName\":\"恋爱\",\"sortId\":2,\"isLike\":true},"
                + "{\"sortName\":\"搞笑\",\"sortId\":3,\"isLike\":true},{\"sortName\":\"悬疑\",\"sortId\":4,\"isLike\":true},"
                + "{\"sortName\":\"校园\",\"sortId\":6,\"isLike\":false}]", new TypeToken<List<ClassifyGridItemBottom>>() {}.getType());
    }

    /** Taps the category cell (the adapter ignores taps less than 300 ms apart). */
    private static void tap(RecyclerView grid, String name) {
        // 350 ms keeps each tap above the adapter's 300 ms minimum gap.
        settle(350);
        click(HomeTest.rowOf(findText(grid, name)));
    }

    @Test
    public void categoryEditKeepsThreeDislikesAndReportsTheChange() {
        // A plain activity hosts the grid, so the adapter works with real views and clicks.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        Activity activity = screen.get();
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(grid);
        screen.start().resume().visible();
        ClassifyGridAdapter adapter = new ClassifyGridAdapter(activity);
        List<String> told = new ArrayList<>();
        // The callbacks that report events append to told, so the assertions read which events
        // fired and in what order; onEditRequested switches the adapter into edit mode.
        adapter.setOnUiChangeInterface(new ClassifyGridAdapter.OnUiChangeInterface() {
            public void onEditRequested() {
                adapter.enterEditMode();
            }

            public void onEditConfirmed(String ids) {
                told.add(ids);
            }

            public void onUnlikeChanged(boolean moved) {
            }

            public void onLimitReached() {
                told.add("limit");
            }

            public void onEditFinished() {
                told.add("unchanged");
            }
        });
        Gson gson = new Gson();
        adapter.setBottomItems(categories(gson));
        grid.setAdapter(adapter);
        settle(100);

        // the disliked "校园" waits below; two more fit, a fourth does not
        click(findText(grid, "编辑"));
        // In edit mode the data list holds four entries; it holds five again after the cancel
        // below.
        assertEquals(4, adapter.getDataList().size());
        tap(grid, "热血");
        tap(grid, "恋爱");
        tap(grid, "搞笑");
        // Disliking the first two brings the dislikes to three with the one already there. A
        // fourth tap only reports the limit.
        assertEquals(List.of("limit"), told);
        click(findText(grid, "完成"));
        // The confirmed ids list the earlier dislike first, then the new ones in tap order: 6, 1,
        // 2.
        assertEquals("6,1,2", told.get(1));

        // liking everything again reports "-1"; no change reports nothing; cancel restores the grid
        adapter.setBottomItems(categories(gson));
        // Each round reloads the categories, so it starts again from four liked and one disliked.
        settle(100);
        click(findText(grid, "编辑"));
        tap(grid, "校园");
        click(findText(grid, "完成"));
        // Liking back the only disliked category leaves none, which is reported as "-1".
        assertEquals("-1", told.get(2));
        adapter.setBottomItems(categories(gson));
        settle(100);
        click(findText(grid, "编辑"));
        click(findText(grid, "完成"));
        // Confirming without a change calls onEditFinished instead of onEditConfirmed.
        assertEquals("unchanged", told.get(3));
        click(findText(grid, "编辑"));
        tap(grid, "热血");
        click(findText(grid, "取消"));
        // Cancel restores all five entries and reports nothing, so told still holds four events.
        assertEquals(5, adapter.getDataList().size());
        assertEquals(4, told.size());
    }
}
