package com.melsavio.utils.event;

/**
 * Posted when a favourites sync ended: type 1 = done, 2 = failed with an error code.
 */
public class FavoriteReloadEvent {
    private int type;
    private int errorCode;

    public FavoriteReloadEvent(int type) {
        this.type = type;
    }

    public FavoriteReloadEvent(int type, int errorCode) {
        this.type = type;
        this.errorCode = errorCode;
    }

    public int getType() {
        return type;
    }

    public int getErrorInfo() {
        return errorCode;
    }
}
