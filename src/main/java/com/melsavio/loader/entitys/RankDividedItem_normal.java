/*
 * Holds one ranked comic row in a ranking list: comicId, cover and name come from the JSON item,
 * while RankNewListItem sets the position, icon and belong-arg pair after deserializing it.
 */
package com.melsavio.loader.entitys;

public class RankDividedItem_normal extends RankDividedItem{
    private int comicId;
    private String cover = "";
    private String name = "";
    private String belongArgName = "";
    private int belongArgValue;
    /**
     * Stays -1 until setPosition runs; RankNewListItem passes the 0-based comic index, so the top
     * entry holds 0.
     */
    private int  position = -1; //在这里对应着排名
    private int iconResId;

    /**
     * Gson uses this no-argument constructor, so every parsed item gets both types set to 3, and
     * the String fields keep their empty defaults when a key is missing.
     */
    public RankDividedItem_normal() {
        setDividedUIType(3);
        setDividedActionType(3);
    }


    public String getBelongArgName() {
        return belongArgName;
    }

    public int getBelongArgValue() {
        return belongArgValue;
    }

    public int getComicId() {
        return comicId;
    }

    public String getCover() {
        return cover;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }


    public void setPosition(int position) {
        this.position = position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    public void setBelongArgName(String belongArgName) {
        this.belongArgName = belongArgName;
    }

    public void setBelongArgValue(int belongArgValue) {
        this.belongArgValue = belongArgValue;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
