package com.melsavio.phone.read.core.manager;

import android.content.Context;
import android.os.Handler;

import com.melsavio.downloader.task.ChapterDownloader;
import com.melsavio.loader.entitys.comic.ComicRealtime;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;

/**
 * After the user switched a comic's auto-buy on or off, writes the new flag into the comic's
 * realtime data kept in the object cache, and drops the downloader's in-memory copy.
 */
public class CheckAutoBuyLocalChangedLoader extends BaseReadBeanLoader<ComicRealtimeReturnData> {

    private int comicId;
    private int autoBuy;

    public CheckAutoBuyLocalChangedLoader(Context context, Handler handler, int comicId, int autoBuy) {
        super(context, handler);
        this.comicId = comicId;
        this.autoBuy = autoBuy;
    }

    @Override
    protected void loadData() {
        String key = String.valueOf(comicId);
        if (cache.contains(key, ComicRealtimeReturnData.class)) {
            ComicRealtimeReturnData realtimeData = cache.get(key, ComicRealtimeReturnData.class);
            ComicRealtime realtime = realtimeData == null ? null : realtimeData.getComic();
            if (realtime != null && realtime.getIs_auto_subscription() != autoBuy) {
                realtime.setIsAutoSubscription(autoBuy);
                cache.put(realtimeData, key, 0);
            }
        }
        ChapterDownloader.clearRealtimeCache(comicId);
    }
}
