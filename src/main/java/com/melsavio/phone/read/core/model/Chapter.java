package com.melsavio.phone.read.core.model;

import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;

/**
 * One chapter as the reader sees it: the static chapter entry, the user's realtime entry for it
 * and its position in the comic's chapter list.
 */
public class Chapter {

    private ComicStaticChapter staticChapter;
    private ComicRealtimeChapter realtimeChapter;
    /**
     * Position in the chapter list, starting at 0.
     */
    private int index;
    private boolean latest;
    /**
     * Whole comic free for this user (realtime comic is_free == 1).
     */
    private boolean comicFree;

    public Chapter(ComicStaticChapter staticChapter, ComicRealtimeChapter realtimeChapter, int index, boolean latest,
                   boolean comicFree) {
        this.staticChapter = staticChapter;
        this.realtimeChapter = realtimeChapter;
        this.index = index;
        this.latest = latest;
        this.comicFree = comicFree;
    }

    public void setRealtime(ComicRealtimeChapter realtimeChapter, boolean comicFree) {
        this.realtimeChapter = realtimeChapter;
        this.comicFree = comicFree;
    }

    public ComicStaticChapter getStaticChapter() {
        return staticChapter;
    }

    public int getChapterId() {
        return staticChapter.getChapterId();
    }

    public int getId() {
        return getChapterId();
    }

    public int getIndex() {
        return index;
    }

    public int getOrder() {
        return index;
    }

    public int getOrderId() {
        return index;
    }

    public String getTitle() {
        String name = staticChapter.getName();
        return name == null ? "" : name;
    }

    public String getSubtitle() {
        return getTitle();
    }

    public int getImageTotal() {
        return staticChapter.getImageTotal();
    }

    public boolean isLatest() {
        return latest;
    }

    /**
     * Static chapter type: 0 normal, 1 special, 2 paid, 3 VIP.
     */
    public int getVipFlag() {
        return staticChapter.getType();
    }

    /**
     * Paid (2) or VIP (3) chapter.
     */
    public boolean isRestricted() {
        int type = staticChapter.getType();
        return type == ComicStaticChapter.TYPE_SUBSCRIBE || type == ComicStaticChapter.TYPE_VIP;
    }

    /**
     * The server lets this user read the chapter: the comic is free or the chapter's is_view is 1.
     */
    public boolean hasAccess() {
        return comicFree || (realtimeChapter != null && realtimeChapter.getIsView() == 1);
    }

    public boolean isLocked() {
        return isRestricted() && !hasAccess();
    }

    /**
     * 0 when the chapter may be read, otherwise its static type (2 paid, 3 VIP).
     */
    public int getPayType() {
        return isLocked() ? staticChapter.getType() : 0;
    }

    public boolean isFree() {
        return getPayType() == 0;
    }

    public boolean isCommentable() {
        return !isLocked();
    }

    public boolean isSeekDisabled() {
        return isLocked();
    }

    public boolean hasSealPictures() {
        return staticChapter.isHasLockedImage() && staticChapter.getLockedImageTotal() > 0;
    }

    public int getSealCount() {
        return hasSealPictures() ? staticChapter.getLockedImageTotal() : 0;
    }
}
