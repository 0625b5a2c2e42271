/*
 * Single comic row. Gson fills its fields from one element of a comics array, and the constructor
 * first sets the row UI type and the detail-jump action. VipNewListItem then sets position and,
 * when the group supplies them, the arg name and value.
 */
package com.melsavio.loader.entitys;

/**
 * 单个漫画描述信息
 */

public class VipDividedItem_normal extends VipDividedItem {
    private int comicId;
    private String cover = "";
    private String name = "";
    private String belongArgName = "";//comicList= tag name, comicDetail=VipListName
    private int belongArgValue;
    /**
     * Stays -1 until VipNewListItem sets the index within its group; that index also picks the
     * left or right decoration.
     */
    private int position = -1;

    public VipDividedItem_normal() {
        setDividedUIType(DIVIDEDUITYPE_NORMAL_3);
        setDividedActionType(DIVIDEDACTIONTYPE_COMICDETAIL);
    }

    public int getComicId() {
        return comicId;
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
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

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
