/*
 * Refreshes the cached ChapterInfo for a chapter detail that did not come from local storage. The
 * old entry keyed by the chapter id is removed, and the detail's info is stored with the current
 * time. Local details and details without info leave the cache untouched.
 */
package com.melsavio.phone.read.core.manager;

import android.content.Context;
import android.os.Handler;

import com.melsavio.loader.entitys.comic.ChapterInfo;
import com.melsavio.phone.read.core.model.WrappedChapterDetail;

public class UpdateChapterDetailloader extends BaseReadBeanLoader<BaseResult> {

    private WrappedChapterDetail chapterDetail;

    public UpdateChapterDetailloader(WrappedChapterDetail chapterDetail, Context context, Handler notifier) {
        super(context, notifier);
        this.chapterDetail = chapterDetail;

    }

    /**
     * There is nothing to cancel, since loadData makes no network request.
     */
    @Override
    protected void cancelRequests() {

    }

    @Override
    protected void loadData() {
        ChapterInfo info = null;
        if (chapterDetail != null && chapterDetail.isLocal() == false) {
            info = chapterDetail.getChapterInfo();
            if (info != null) {
                cache.remove(ChapterInfo.class, String.valueOf(info.getChapterId()));
                cache.put(info, String.valueOf(info.getChapterId()), System.currentTimeMillis());
            }
        }
    }
}
