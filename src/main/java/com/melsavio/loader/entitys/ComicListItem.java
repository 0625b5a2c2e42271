/*
 * Base for list entries, holding only a read-only comic id.
 */
package com.melsavio.loader.entitys;

public class ComicListItem {
    private int comicId;

    public int getComicId() {
        return comicId;
    }
}
