/*
 * Comic list entry carrying only a cover and a name, both public fields with read accessors.
 */
package com.melsavio.loader.entitys;

public class BaseComicItem extends ComicListItem {
    public String cover;
    public String name;

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }
}
