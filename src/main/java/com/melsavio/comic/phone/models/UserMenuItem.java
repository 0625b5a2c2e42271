package com.melsavio.comic.phone.models;

/**
 * One row of the "Mine" page menu: a title and a drawable resource id.
 */
public class UserMenuItem {
    private final String title;
    private final int iconId;

    public UserMenuItem(String title, int iconId) {
        this.title = title;
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconId() {
        return iconId;
    }
}
