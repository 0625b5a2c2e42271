/*
 * Hot-list row with the DIVIDEDUITYPE_HOT layout and a click kind that opens comic detail. It
 * holds a comic id, cover, name, author name read from the JSON key "author_name", a description,
 * and a label name and value pair. Every string starts empty and belongArgValue starts at 0, so
 * absent keys never leave a string field null.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

public class BoutiqueDividedItem_hot extends BoutiqueDividedItem {
    private int comicId;
    private String cover = "";
    private String name = "";
    @SerializedName("author_name")
    private String authorName = "";
    private String description = "";
    /**
     * 标签 对不同值进行标签展示
     */
    private String belongArgName = "";
    /**
     * 标签类型
     */
    private int belongArgValue;

    /**
     * Gson, like direct callers, runs this no-argument constructor, so both kinds are set even for
     * rows built from JSON.
     */
    public BoutiqueDividedItem_hot() {
        setDividedUIType(BoutiqueDividedItem.DIVIDEDUITYPE_HOT);
        setDividedActionType(BoutiqueDividedItem.DIVIDEDACTIONTYPE_COMICDETAIL);
    }

    public int getComicId() {
        return this.comicId;
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    public String getCover() {
        return this.cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBelongArgName() {
        return this.belongArgName;
    }

    public void setBelongArgName(String belongArgName) {
        this.belongArgName = belongArgName;
    }

    public int getBelongArgValue() {
        return this.belongArgValue;
    }

    public void setBelongArgValue(int belongArgValue) {
        this.belongArgValue = belongArgValue;
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }
}
