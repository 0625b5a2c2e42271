package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertEquals;

import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import org.junit.Test;

/** Sharing a comic from its detail page (the share panel is a stand-in that completes at once) updates its share count. */
public class ShareTest extends AppTest {

    @Test
    public void sharingAComicCountsTheShare() {
        MainActivity main = startApp();
        clickText(main.getWindow().getDecorView(), "星河守望者");
        ComicDetailActivity detail = next(ComicDetailActivity.class);
        assertEquals(0, server.store().comics.get(1001).shares);
        click(detail.findViewById(R.id.comic_detail_share));
        waitFor("the share count to be updated", () -> server.store().comics.get(1001).shares == 1);
    }
}
