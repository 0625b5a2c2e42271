/*
 * Abstract base for every item kind that BoutiqueComicListItem.parseJson puts into its list; it
 * holds only the cover, which toString prints.
 */
package com.melsavio.loader.entitys;

public abstract class BoutiqueComicItem {
    protected String cover;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public String toString() {
        return "BoutiqueComicItem{" +
                "cover='" + cover + '\'' +
                '}';
    }
}
