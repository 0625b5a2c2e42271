/*
 * Holds one ranking entry: author, cover, comic id, name and tags from the JSON. An icon resource
 * and a background color are added by position after parsing.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BoutiqueDividedItem_rank extends BoutiqueDividedItem{
    /**
     * Filled from the JSON key author_name, and stays "" when the key is absent; name has no
     * default, so it can be null.
     */
    @SerializedName("author_name")
  private  String authorName = "";

    private String cover = "";

    private int comicId;
    private String name;

    /**
     * Neither value comes from JSON in this code. BoutiqueNewListItem.handCustomUiType sets both
     * for ranks 0 to 5, and bgColorId receives a color int from Color.parseColor, not a resource
     * id.
     */
    private int iconResId;
    private  int bgColorId;

    private List<String> tags;

    /**
     * UI type 8 is what handCustomUiType checks before casting to this class. So every instance
     * built through this constructor, including those Gson builds, takes the ranking branch.
     */
    public BoutiqueDividedItem_rank() {
        setDividedUIType(8);
        setDividedActionType(4);
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }


    public String getAuthorName() {
        return authorName;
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

    public int getComicId() {
        return comicId;
    }

    public void setBgColorId(int bgColorId) {
        this.bgColorId = bgColorId;
    }

    public int getBgColorId() {
        return bgColorId;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getTags() {
        return tags;
    }
}
