/*
 * Free-comic row with the DIVIDEDUITYPE_FREE layout and a click kind that opens comic detail,
 * holding a comic id, cover, name and author name. The author name is read from the JSON key
 * "author_name". Each string starts empty, so an absent key leaves an empty string rather than
 * null.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

public class BoutiqueDividedItem_free extends BoutiqueDividedItem {
    private int comicId;
    private String cover = "";
    private String name = "";
    @SerializedName("author_name")
    private String authorName = "";

    /**
     * Gson runs this no-argument constructor when it builds the row, so both kinds and the initial
     * field values hold for keys the JSON lacks.
     */
    public BoutiqueDividedItem_free() {
        setDividedUIType(BoutiqueDividedItem.DIVIDEDUITYPE_FREE);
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

    public String getAuthorName() {
        return this.authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }
}
