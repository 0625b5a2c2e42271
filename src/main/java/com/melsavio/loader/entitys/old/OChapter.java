/*
 * Converts one chapter record, held mostly as strings, into two chapter models. The realtime model
 * gets the purchase and reading flags, and the static model gets the name, counts, times and type.
 * Numeric strings go through ContextUtil's parse helpers, and the static conversion needs the
 * comic's server time to settle type 3.
 */
package com.melsavio.loader.entitys.old;

import android.text.TextUtils;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.utils.ContextUtil;

public class OChapter {

    public ComicRealtimeChapter convertToComicRealTimeChapter() {
        ComicRealtimeChapter comicRealtimeChapter = new ComicRealtimeChapter(ContextUtil.parseIntSafe(chapter_id));
        comicRealtimeChapter.setIsFree(is_free);
        comicRealtimeChapter.setBuyed(ContextUtil.parseIntSafe(buyed));
        comicRealtimeChapter.setIsView(is_view);
        comicRealtimeChapter.setReadState(read_state);
        // Every chapter converted here is marked as downloaded, whatever the source fields say.
        comicRealtimeChapter.setDownloaded(true);
        return comicRealtimeChapter;
    }

    /**
     * An empty name becomes "", a null pass_time becomes 0 and an empty release_time becomes "0".
     * When type is empty, setType is never called, so the chapter keeps ComicStaticChapter's own
     * default.
     */
    public ComicStaticChapter convertToComicStaticChapter(Long server_time) {
        ComicStaticChapter comicStaticChapter = new ComicStaticChapter();
        comicStaticChapter.setName(TextUtils.isEmpty(name) ? "" : name);
        comicStaticChapter.setImageTotal(ContextUtil.parseIntSafe(image_total));
        comicStaticChapter.setChapterId(chapter_id);
        comicStaticChapter.setSize(ContextUtil.parseLongSafe(size));
        comicStaticChapter.setPassTime(pass_time == null ? 0 : pass_time);
        comicStaticChapter.setReleaseTime(TextUtils.isEmpty(release_time) ? "0" : release_time);
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("3")) {
                // 取 pass_time 与 release_time 中较大者，再与服务器时间比较
                long passTime = Math.max(pass_time == null ? 0 : pass_time, ContextUtil.parseLongSafe(release_time));
                // Example: pass_time 1200 with release_time parsing to 1500 gives passTime 1500.
                // If isTimePassed returns true for that value and server_time, the type becomes 0;
                // otherwise it stays 3.
                if (DataTypeUtils.isTimePassed(passTime, server_time)) {
                    comicStaticChapter.setType(0);
                } else {
                    comicStaticChapter.setType(3);
                }
            } else {
                // Any type other than "3" is parsed and stored as a number.
                comicStaticChapter.setType(ContextUtil.parseIntSafe(type));
            }
        }
        return comicStaticChapter;
    }

    String chapter_id;
    String name;
    String image_total;
    int is_free;
    String buyed;
    Long pass_time;
    String release_time;
    int is_view;
    int read_state;
    String size;
    String price;
    String type;
}
