package com.melsavio.phone.read.core.model;

/**
 * EventBus event posted after a share, carrying the comic id and its new share count.
 */
public class NewShareEvent {
    private int comicId;
    private int shareCount;

    public NewShareEvent(int comicId, int shareCount) {
        this.comicId = comicId;
        this.shareCount = shareCount;
    }

    public int getComicId() {
        return comicId;
    }

}
