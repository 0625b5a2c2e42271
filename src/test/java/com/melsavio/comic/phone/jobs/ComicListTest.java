/*
 * Walks from the classify grid into the 热血 category list, checks its default order, then switches
 * the toolbar spinner to the update order. It then follows the 更多 link of the recommend tab's 编辑推荐
 * section to the specials list, where tapping an entry starts an HTML page activity. Each order is
 * checked through the first child of the list, and the special through the next started intent.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ClassifyActivity;
import com.melsavio.comic.phone.activitys.ComicListActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import org.junit.Test;

/** Comic lists: a category's list with its order filter, and the specials list. */
public class ComicListTest extends AppTest {

    @Test
    public void categoryListSortsByTheChosenOrderAndSpecialsOpenTheirPages() {
        MainActivity main = startApp();
        View root = main.getWindow().getDecorView();
        // Waiting for the recommend page before switching tabs lets the home content load, so its
        // 编辑推荐 header can be found again later.
        waitFor("the recommend page", () -> findText(root, "编辑推荐") != null);
        openTab(main, R.id.radiobutton_main_boutique);
        RecyclerView grid = main.findViewById(R.id.classify_grid);
        waitFor("the categories", () -> findText(grid, "热血") != null);
        click(HomeTest.rowOf(findText(grid, "热血")));
        ClassifyActivity category = next(ClassifyActivity.class);
        RecyclerView list = category.findViewById(R.id.comicListRecyclerView);
        waitFor("the category's comics", () -> findText(list, "星河守望者") != null);
        assertNotNull(findText(list.getChildAt(0), "星河守望者")); // most read first

        // "最近更新" lists the latest updated first and tells when and up to which chapter
        Spinner order = category.findViewById(R.id.toolbar_spinner);
        assertEquals(View.VISIBLE, order.getVisibility());
        // Index 1 of the spinner is the update order, and the list reloads, so the test waits for
        // the first row to become 机甲少女.
        order.setSelection(1);
        waitFor("the list by update", () -> findText(list.getChildAt(0), "机甲少女") != null);
        assertNotNull(findText(list.getChildAt(0), "更新至6章"));

        // the specials behind the home page's "编辑推荐"
        openTab(main, R.id.radiobutton_main_recommend);
        // rowOf is applied twice: once to reach the row holding the 编辑推荐 header, and once to reach
        // the clickable row around its 更多 text.
        click(HomeTest.rowOf(findText(HomeTest.rowOf(findText(root, "编辑推荐")), "更多")));
        ComicListActivity specials = next(ComicListActivity.class);
        RecyclerView specialList = specials.findViewById(R.id.comicListRecyclerView);
        waitFor("the specials", () -> findText(specialList, "恋爱专题") != null);
        click(HomeTest.rowOf(findText(specialList, "恋爱专题")));
        // The special is checked through the started intent rather than an activity, and its
        // html_url must carry the special's id 2.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(U17HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("html_url"), page.getStringExtra("html_url").contains("special_id=2"));
    }
}
