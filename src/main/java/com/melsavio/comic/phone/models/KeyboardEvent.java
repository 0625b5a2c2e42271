package com.melsavio.comic.phone.models;

/**
 * Asks the search page to show (type 1) or hide (other types) the soft keyboard.
 */
public class KeyboardEvent {
    private final int type;

    public KeyboardEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
