package com.melsavio.utils.event;

/**
 * Result of a favourites upload: 1 = done, 2 = failed.
 */
public class SyncFavoriteResultEvent {
    private int result;

    public SyncFavoriteResultEvent(int result) {
        this.result = result;
    }
}
