/*
 * Holds one normal comic entry of a boutique section: corner text, cover, name, comic id, and the
 * arg name and value of the section it was parsed from. The String fields start as "", so a key
 * missing from the JSON leaves "" rather than null.
 */
package com.melsavio.loader.entitys;

public class BoutiqueDividedItem_normal extends BoutiqueDividedItem {
    private String cornerInfo = "";
    private String cover = "";
    private String name = "";
    /**
     * Together with belongArgValue, this is copied from the section's argName and argValue by
     * BoutiqueNewListItem.handCustomUiType. The copy happens only when the name is non-empty or
     * the value is positive; otherwise "" and 0 remain.
     */
    private String belongArgName = "";
    private int belongArgValue;
    private int comicId;

    public String getCornerInfo() {
        return cornerInfo;
    }

    public void setCornerInfo(String cornerInfo) {
        this.cornerInfo = cornerInfo;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBelongArgName() {
        return belongArgName;
    }

    public void setBelongArgName(String belongArgName) {
        this.belongArgName = belongArgName;
    }

    public int getBelongArgValue() {
        return belongArgValue;
    }

    public void setBelongArgValue(int belongArgValue) {
        this.belongArgValue = belongArgValue;
    }

    public int getComicId() {
        return comicId;
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }


}
