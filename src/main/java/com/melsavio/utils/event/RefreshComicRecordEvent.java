package com.melsavio.utils.event;

/**
 * Posted after the reading record of a comic changed.
 */
public class RefreshComicRecordEvent {
    private int comicId;

    public RefreshComicRecordEvent(int comicId) {
        this.comicId = comicId;
    }

    public int getComicId() {
        return comicId;
    }
}
