/*
 * Bar row of the ranking list: its constructor presets UI type BAR (2) and action COMICLIST (2),
 * and it carries a title, icon URL, description and one name/int argument pair.
 */
package com.melsavio.loader.entitys;

public class RankDividedItem_bar extends RankDividedItem {
    /**
     * String fields start as "", so getters return an empty string rather than null unless a
     * setter is given null.
     */
    private String itemTitle = "";
    private String titleIconUrl = "";
    private String argName = "";
    private int argValue;
    private String description = "";
    
    public RankDividedItem_bar() {
        super();
        // Set after super() so these codes replace the base class zeros.
        setDividedUIType(DIVIDEDUITYPE_BAR);
        setDividedActionType(DIVIDEDACTIONTYPE_COMICLIST);
    }
    
    public String getArgName() {
        return argName;
    }
    
    public int getArgValue() {
        return argValue;
    }

    public String getDescription() {
        return description;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getTitleIconUrl() {
        return titleIconUrl;
    }

    public void setArgName(String argName) {
        this.argName = argName;
    }

    public void setArgValue(int argValue) {
        this.argValue = argValue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setTitleIconUrl(String titleIconUrl) {
        this.titleIconUrl = titleIconUrl;
    }
}
