/*
 * Advertisement row with the cover layout and the ad click kind, holding link type, content,
 * cover, id and the "ext" list under the same names as AD. Subclasses that call the two kind
 * setters in their own constructors replace these kinds.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BoutiqueDividedItem_cover extends BoutiqueDividedItem {
    public BoutiqueDividedItem_cover(){
        setDividedUIType(BoutiqueDividedItem.DIVIDEDUITYPE_COVER);
        setDividedActionType(BoutiqueDividedItem.DIVIDEDACTIONTYPE_AD);
    }
    private int linkType;
    private String content = "";
    private String cover = "";
    @SerializedName("ext")
    private List<U17Map> mapList;
    /**
     * Stays -1 until an id is set or parsed. content and cover start empty, while mapList stays
     * null when "ext" is absent.
     */
    private int id = -1;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public List<U17Map> getMapList() {
        return mapList;
    }

    public void setMapList(List<U17Map> mapList) {
        this.mapList = mapList;
    }
}
