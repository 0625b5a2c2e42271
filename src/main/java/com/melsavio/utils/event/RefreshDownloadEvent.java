package com.melsavio.utils.event;

/**
 * Posted after the downloads of a comic changed.
 */
public class RefreshDownloadEvent {
    public int comicId;

    public RefreshDownloadEvent(int comicId) {
        this.comicId = comicId;
    }

    public int getComicId() {
        return comicId;
    }
}
