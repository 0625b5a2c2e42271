/*
 * Adds a comic id, name and corner label to the cover. parseJson builds this class directly for
 * comicType 6 and 7, and the 1x10, 1x1, 2x2, 5x1 and 1_1x3 kinds extend it.
 */
package com.melsavio.loader.entitys;

public class BoutiqueComicItemGeneral extends BoutiqueComicItem {
    protected int comicId;

    protected String name;

    protected String cornerInfo;


    public int getComicId() {
        return comicId;
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    public String getCornerInfo() {
        return cornerInfo;
    }

    public void setCornerInfo(String cornerInfo) {
        this.cornerInfo = cornerInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
