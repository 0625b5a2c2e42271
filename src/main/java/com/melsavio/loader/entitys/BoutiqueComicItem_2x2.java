/*
 * Item kind for comicType 3, adding a read-only chapterNew value.
 */
package com.melsavio.loader.entitys;

public class BoutiqueComicItem_2x2 extends BoutiqueComicItemGeneral {
    private int chapterNew;

    public int getChapterNew() {
        return chapterNew;
    }

}
