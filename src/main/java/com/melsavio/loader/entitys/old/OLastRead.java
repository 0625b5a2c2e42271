/*
 * Turns a last-read record into ComicReadHistory and stamps its creation time at the moment of
 * conversion.
 */
package com.melsavio.loader.entitys.old;

import android.text.TextUtils;

import com.melsavio.loader.entitys.ComicReadHistory;

public class OLastRead {

    public ComicReadHistory convertToComicReadHistory() {
        // A null or empty chapter_id yields null, so callers must handle a missing history.
        ComicReadHistory comicReadHistory = TextUtils.isEmpty(chapter_id) ? null : new ComicReadHistory();
        if (!TextUtils.isEmpty(chapter_id)) {
            comicReadHistory.setChapterId(chapter_id);
            comicReadHistory.setPage(page);
            comicReadHistory.setUpdateTime(update_time);
            // Stores seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000.
            comicReadHistory.setCreate_time(System.currentTimeMillis() / 1000);
        }

        return comicReadHistory;
    }

    String chapter_id;
    String update_time;
    int page;
}
