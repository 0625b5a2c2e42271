/*
 * Item kind for comicType 5, with id, special flag, link type and the "ext" JSON array mapped to
 * mapList. It has no setters, so its fields are filled by deserialization.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BoutiqueComicItem_1x2 extends BoutiqueComicItem {
    private int id;
    private int isSpecial;
    private int linkType;
    @SerializedName("ext")
    private List<U17Map> mapList;

    public int getId() {
        return id;
    }

    public int getIsSpecial() {
        return isSpecial;
    }

    public int getLinkType() {
        return linkType;
    }

    public List<U17Map> getMapList() {
        return mapList;
    }
}
