/*
 * Checks the rank list's paging when its first load fails. The server is stopped while the list
 * opens, so its first page fails and the error view appears. After a restart, a tap on that error
 * view reloads the page. A scroll to the footer then appends the next page.
 */
package com.melsavio.comic.phone.jobs;

import static com.melsavio.comic.phone.jobs.HomeTest.homePage;
import static com.melsavio.comic.phone.jobs.HomeTest.rowOf;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicListActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import comicserver.TestServer;
import org.junit.Test;

/** The paging rules of the recycler list pages (U17RecyclerFragment), on the rank list of 12 comics (10 a page). */
public class ListPagingTest extends AppTest {

    @Test
    public void aFailedFirstPageIsRetriedAndTheNextPageIsAppendedAtTheBottom() {
        MainActivity main = startApp();
        View root = main.getWindow().getDecorView();
        homePage(main, 3);
        waitFor("the rank page", () -> findText(root, "月票榜") != null);

        // Goes from the rank header's row to the 更多 label inside it, and clicks that label's row.
        click(rowOf(findText(rowOf(findText(root, "月票榜")), "更多")));
        // Stopped right after the tap that opens the list, so the list's first request fails. The
        // finally block restarts the server even if the error page never shows, leaving it up for
        // the rest of the test.
        TestServer.stop();
        ComicListActivity list;
        try {
            list = next(ComicListActivity.class);
            View listRoot = list.getWindow().getDecorView();
            waitFor("the error page", () -> findText(listRoot, "网络连接失败，点击重试") != null);
        } finally {
            TestServer.restart();
        }
        RecyclerView recycler = list.findViewById(R.id.comicListRecyclerView);
        View listRoot = list.getWindow().getDecorView();

        click((View) findText(listRoot, "网络连接失败，点击重试").getParent());
        waitFor("the first page", () -> recycler.getAdapter().getItemCount() == 11); // 10 comics and the footer
        recycler.smoothScrollToPosition(10);
        // Scrolling to the footer at position 10 loads the second page: 12 comics plus the footer
        // make 13 items.
        waitFor("the second page", () -> recycler.getAdapter().getItemCount() == 13);
    }
}
