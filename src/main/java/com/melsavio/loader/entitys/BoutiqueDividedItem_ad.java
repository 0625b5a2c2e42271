/*
 * Cover row with a title that uses layout kind 9, a number outside the base layout constants, and
 * the cartoon-detail click kind. Its constructor runs after the cover constructor, replacing both
 * kinds set there. The title starts empty.
 */
package com.melsavio.loader.entitys;

public class BoutiqueDividedItem_ad extends BoutiqueDividedItem_cover {
    public BoutiqueDividedItem_ad() {
        setDividedUIType(9);
        setDividedActionType(BoutiqueDividedItem.DIVIDEDACTIONTYPE_CARTOONDETAIL);
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    private String title = "";
}
