package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ClassifyActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import java.util.Set;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The classify tab: the category grid, its top entries with their tabs, and hiding disliked categories. */
public class ClassifyTest extends AppTest {

    /** The name under the last category cell of the grid. */
    static String lastCategory(RecyclerView grid) {
        for (int i = grid.getChildCount() - 1; i >= 0; i--) {
            View name = grid.getChildAt(i).findViewById(R.id.classify_grid_bottom_name);
            if (name != null) {
                return ((TextView) name).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void gridOpensTopEntriesAndMovesDislikedCategoriesLast() {
        MainActivity main = startApp();
        openTab(main, R.id.radiobutton_main_boutique);
        RecyclerView grid = main.findViewById(R.id.classify_grid);
        waitFor("the categories", () -> findText(grid, "校园") != null);

        // the first top entry is the rank, with one tab per ranking
        click(grid.getChildAt(0));
        ClassifyActivity detail = next(ClassifyActivity.class);
        View detailRoot = detail.getWindow().getDecorView();
        assertNotNull(findText(detailRoot, "排行榜"));
        ViewPager pages = detail.findViewById(R.id.fragment_classify_detail_view_pager);
        waitFor("the first ranking", () -> findText(HomeTest.currentPage(pages), "星河守望者") != null);
        click(findText(detailRoot, "新作"));
        settle(500);
        assertEquals(2, pages.getCurrentItem());
        waitFor("the newest first", () -> findText(HomeTest.currentPage(pages), "机甲少女") != null);

        // editing needs an account; the disliked "热血" goes last for this reader
        click(findText(grid, "编辑"));
        signIn(main, "reader01", "pass1234");
        waitFor("the grid again", () -> findText(grid, "编辑") != null);
        click(findText(grid, "编辑"));
        click(HomeTest.rowOf(findText(grid, "热血")));
        // the first time, a guide covers the screen until it is dismissed
        waitFor("the guide", () -> main.findViewById(R.id.id_main_classify_mask) != null);
        assertFalse(main.findViewById(R.id.radiobutton_main_recommend).isEnabled());
        main.onBackPressed();
        assertNull(main.findViewById(R.id.id_main_classify_mask));
        click(findText(grid, "完成"));
        waitFor("the saved edit", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Set.of(1), server.store().users.get(10001).dislikedCategories);
        waitFor("热血 at the end", () -> "热血".equals(lastCategory(grid)));
        assertTrue("the main tabs work again", main.findViewById(R.id.radiobutton_main_recommend).isEnabled());
    }
}
