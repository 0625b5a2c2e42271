/*
 * Walks one search session from the boutique tab. The toolbar's recommended title becomes the
 * box's hint, and typing, a search, an empty box and a search with no match each fill a different
 * list. Each comic opened from a list is checked through openedComic, which pops the next started
 * intent and returns its comic_id, so the detail screen itself never runs. Finally the stored
 * history list is compared in full, which also fixes its order.
 */
package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ClassifyActivity;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.comic.phone.fragments.ClassifySearchingFragment;
import com.melsavio.configs.SPHelper;
import java.util.List;
import org.junit.Test;

/** Searching comics: hot words, hints while typing, results, history, and "guess you like" when nothing is found. */
public class SearchTest extends AppTest {

    /**
     * Each call consumes one launch from the queue. It fails when that launch is not for
     * ComicDetailActivity.
     */
    private String openedComic() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("comic_id");
    }

    @Test
    public void searchShowsHintsResultsHistoryAndGuesses() {
        MainActivity main = startApp();
        openTab(main, R.id.radiobutton_main_boutique);
        waitFor("the recommended search", () -> findText(main.findViewById(R.id.include_toolbar), "星河守望者") != null);
        click(main.findViewById(R.id.toolbar_button));
        ClassifyActivity search = next(ClassifyActivity.class);
        View root = search.getWindow().getDecorView();
        EditText box = search.findViewById(R.id.toolbar_edit_text);
        assertEquals("星河守望者", box.getHint().toString());
        waitFor("the hot words", () -> findText(search.findViewById(R.id.search_hot_flowTagLayout), "剑客") != null);

        // typing shows matching comics; one opens directly
        box.setText("龙");
        RecyclerView hints = search.findViewById(R.id.search_hint_recycler);
        waitFor("the hints", () -> findText(hints, "龙骨书院") != null);
        click(HomeTest.rowOf(findText(hints, "龙骨书院")));
        assertEquals("1005", openedComic());

        // searching lists the matches with their count
        box.setText("少女");
        click(search.findViewById(R.id.toolbar_search_search));
        waitFor("the results", () -> findText(root, "找到与\"少女\"有关的漫画 1 本") != null);
        click(HomeTest.rowOf(findText(search.findViewById(R.id.comicListRecyclerView), "机甲少女")));
        assertEquals("1012", openedComic());

        // back on the search box, the history lists the searches
        click(findText(root, "少女").getRootView().findViewById(R.id.toolbar_button));
        box.setText("");
        waitFor("the history", () -> findText(hints, "龙骨书院") != null && findText(hints, "少女") != null);

        // a search that finds nothing suggests other comics
        box.setText("不存在的漫画");
        click(search.findViewById(R.id.toolbar_search_search));
        waitFor("the guesses", () -> findText(root, "没有找到相关漫画") != null
                && findText(search.findViewById(R.id.classify_search_result_empty_recycle), "星河守望者") != null);
        click(HomeTest.rowOf(findText(search.findViewById(R.id.classify_search_result_empty_recycle), "星河守望者")));
        assertEquals("1001", openedComic());
        // The history is newest first, and 龙骨书院 is in it although it was opened from a hint, not
        // searched.
        assertEquals(List.of("不存在的漫画", "少女", "龙骨书院"), SPHelper.getList(ClassifySearchingFragment.historySearchKey));
    }
}
