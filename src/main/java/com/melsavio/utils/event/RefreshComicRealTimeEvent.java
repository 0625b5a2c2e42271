package com.melsavio.utils.event;

/**
 * Posted after chapters of a comic were bought or downloaded; pages reload its realtime data.
 */
public class RefreshComicRealTimeEvent {
    private int comicId;

    public RefreshComicRealTimeEvent(int comicId) {
        this.comicId = comicId;
    }

    public int getComicId() {
        return comicId;
    }
}
