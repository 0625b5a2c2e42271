/*
 * Header row placed before a group of comics, holding a title, icon URL, description, and the arg
 * name and value used for a "more" jump. The constructor fixes the UI type to the bar type.
 * VipNewListItem fills the fields and derives barUiType and the action type from canMore.
 */
package com.melsavio.loader.entitys;

/**
 * 标题漫画描述信息bar
 */

public class VipDividedItem_bar extends VipDividedItem {


    /**
     * String fields start empty rather than null, so a JSON group that lacks a key leaves the
     * field as an empty string.
     */
    private String itemTitle = "";
    private String titleIconUrl = "";
    private String description = "";
    private boolean canMore = true;
    private String argName = "";
    private int argValue;
    /**
     * Starts at NONE while canMore starts true; the two agree once VipNewListItem sets both.
     */
    private int barUiType = 1;

    public static final int VIPBARUITYPE_NONE = 1;//无更多
    public static final int VIPBARUITYPE_MORE = 2;//有更多

    public VipDividedItem_bar() {
        setDividedUIType(DIVIDEDUITYPE_BAR);
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getTitleIconUrl() {
        return titleIconUrl;
    }

    public void setTitleIconUrl(String titleIconUrl) {
        this.titleIconUrl = titleIconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCanMore() {
        return canMore;
    }

    public void setCanMore(boolean canMore) {
        this.canMore = canMore;
    }

    public String getArgName() {
        return argName;
    }

    public void setArgName(String argName) {
        this.argName = argName;
    }

    public int getArgValue() {
        return argValue;
    }

    public void setArgValue(int argValue) {
        this.argValue = argValue;
    }

    public int getBarUiType() {
        return barUiType;
    }

    public void setBarUiType(int barUiType) {
        this.barUiType = barUiType;
    }
}
