/*
 * Holds a comic's descriptive and account fields and splits them into two models. The static model
 * gets the author details, and the realtime model gets the ticket total and the auto-buy flag.
 * server_time is not used by either conversion here; OReturnData reads it directly to settle
 * chapter types.
 */
package com.melsavio.loader.entitys.old;

import com.melsavio.loader.entitys.comic.ComicRealtime;
import com.melsavio.loader.entitys.comic.ComicStatic;
import com.melsavio.loader.entitys.comic.ComicStaticAuthor;
import com.melsavio.utils.ContextUtil;

import java.util.Arrays;

public class OComic {
    long server_time;
    String last_update_time;
    int is_auto_buy;
    int total_ticket;
    String comic_id;
    String is_vip;
    String ori;
    String series_status;
    String theme_ids;
    String type;
    String description;
    String cover;
    String click_total;
    String user_id;
    String author_name;
    String avatar;
    String name;
    OThread thread;

    public ComicStatic convertToComicStatic() {
        ComicStatic comicStatic = new ComicStatic();
        comicStatic.setName(name);
        comicStatic.setIsVip(is_vip);
        // Requires thread to be non-null; a null thread throws NullPointerException here.
        comicStatic.setThreadId(thread.thread_id);
        comicStatic.setSeriesStatus(series_status);
        comicStatic.setOri(ori);
        // A value such as "4/7/12" becomes the strings 4, 7 and 12. The list from Arrays.asList is
        // fixed-size, and a null theme_ids throws here.
        comicStatic.setThemeIds(Arrays.asList(theme_ids.split("/")));
        comicStatic.setType(type);
        comicStatic.setLastUpdateTime(ContextUtil.parseLongSafe(last_update_time));
        comicStatic.setComicId(ContextUtil.parseIntSafe(comic_id));
        comicStatic.setDescription(description);
        comicStatic.setCover(cover);
        // The author is assembled from the flat user_id, author_name and avatar fields.
        ComicStaticAuthor comicStaticAuthor = new ComicStaticAuthor();
        comicStaticAuthor.setAvatar(avatar);
        comicStaticAuthor.setId(user_id);
        comicStaticAuthor.setName(author_name);
        comicStatic.setComicStaticAuthor(comicStaticAuthor);
        comicStatic.setComicId(ContextUtil.parseIntSafe(comic_id));
        return comicStatic;
    }

    public ComicRealtime convertToComicRealTime() {
        ComicRealtime comicRealtime = new ComicRealtime();
        comicRealtime.setTotalTicket(total_ticket);
        // Passes comic_id as the raw string, while the static conversion parses it to an int.
        comicRealtime.setComicId(comic_id);
        comicRealtime.setIsAutoSubscription(is_auto_buy);
        return comicRealtime;
    }
}
