/*
 * Runs on a worker thread and rebuilds each chapter entry of the manager's snapshot. For each
 * entry, prepareChapter first joins the chapter to the current realtime data, then
 * wrapChapterDetail recomputes its lock state and message. The old image list, download flag and
 * display mode are carried over. Entries of other types pass through unchanged, and chapters no
 * longer in the ComicDetail are dropped. The list goes to the listener with the merge flag set.
 */
package com.melsavio.phone.read.core.manager;

import android.content.Context;
import android.os.Handler;

import com.melsavio.phone.read.core.model.Chapter;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.phone.read.core.model.WrappedChapterDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Re-wraps the chapter details the manager already holds against the comic's refreshed realtime
 * data (login, purchase), keeping their loaded image lists, and delivers them as a merge.
 */
public class UpdateChapterDetailsLoader extends BaseChapterDetailLoader<List<WrappedChapterDetail>> {

    private ComicPreLoadManager.ChapterDetailLoadListener listener;
    private ComicDetail comicDetail;
    private List<WrappedChapterDetail> oldDetails;

    public UpdateChapterDetailsLoader(Context context, Handler handler, ComicPreLoadManager manager,
                                      ComicPreLoadManager.ChapterDetailLoadListener listener, ComicDetail comicDetail) {
        super(context, handler);
        this.listener = listener;
        this.comicDetail = comicDetail;
        // -1 when there is no detail; loadData then delivers an empty list.
        this.comicId = comicDetail == null ? -1 : comicDetail.getComicId();
        // Taken here, on the caller's thread, as the manager's map is not thread safe.
        this.oldDetails = manager.getChapterDetailList();
    }

    @Override
    protected void loadData() {
        final List<WrappedChapterDetail> details = new ArrayList<WrappedChapterDetail>();
        if (comicDetail != null && oldDetails != null) {
            for (WrappedChapterDetail old : oldDetails) {
                if (isCancelled()) {
                    return;
                }
                if (old.getChapterType() != WrappedChapterDetail.CHAPTER_TYPE_CHAPTER) {
                    details.add(old);
                    continue;
                }
                Chapter chapter = comicDetail.getChapterById(old.getChapterId());
                if (chapter == null) {
                    continue;
                }
                prepareChapter(comicDetail, chapter);
                // loaded is true only for an entry that had failed before (800006), so it stays
                // "failed, tap to retry". Any other entry with no images is shown as loading.
                WrappedChapterDetail detail = wrapChapterDetail(old.getChapterInfo(), chapter, old.getState() == 800006,
                        old.isDownloaded());
                detail.setLoadType(old.getDisplayMode());
                details.add(detail);
            }
        }
        // Nothing is posted after a cancel or without a listener.
        if (isCancelled() || listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled()) {
                    listener.onChapterDetailsLoaded(details, true);
                }
            }
        });
    }
}
