/*
 * Cover row with a title, using the DIVIDEDUITYPE_NORMAL_2 layout and the cartoon-detail click
 * kind. Its constructor runs after the cover constructor and replaces the cover layout and ad
 * click kind set there. The title starts empty.
 */
package com.melsavio.loader.entitys;

public class BoutiqueDividedItem_anim extends BoutiqueDividedItem_cover {
    public BoutiqueDividedItem_anim() {
        setDividedUIType(BoutiqueDividedItem.DIVIDEDUITYPE_NORMAL_2);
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
