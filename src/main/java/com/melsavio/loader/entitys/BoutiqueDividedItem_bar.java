/*
 * Header bar row placed above a boutique section. Its only constructor takes the section's
 * comicType and always sets the bar layout, then picks a click kind and a bar style from that
 * type. The title, icon URL, argument fields and description start empty or at 0 and are set
 * through the setters.
 */
package com.melsavio.loader.entitys;

public class BoutiqueDividedItem_bar extends BoutiqueDividedItem {

    /**
     *   bar 类型分类
     */
    public static final int BOUTIQUEBARUITYPE_NONE = 1;
    public static final int BOUTIQUEBARUITYPE_MORE = 2;
    /**
     * barUiType defaults to BOUTIQUEBARUITYPE_NONE until the constructor's switch sets one of
     * these three values.
     */
    public static final int BOUTIQUEBARUITYPE_IMAGE = 3;

    /**
     *  漫画类型
     */
    private int comicType;

    /**
     *  漫画item title
     */
    private String itemTitle = "";

    /**
     *  漫画item newTitleIconUrl
     */
	private String newTitleIconUrl = "";
	
    /**
     *  添加一个barUIType
     */
    private int barUiType = BoutiqueDividedItem_bar.BOUTIQUEBARUITYPE_NONE;



    /**
     *  漫画item argName
     */
    private String argName = "";

    /**
     *  漫画item argType
     */
    private int argType;

    /**
     *  漫画item argValue
     */
    private int argValue;

    /**
     *  漫画item description
     */
    private String description = "";

    public int getComicType() {
        return comicType;
    }

    public void setComicType(int comicType) {
        this.comicType = comicType;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getArgName() {
        return argName;
    }

    public void setArgName(String argName) {
        this.argName = argName;
    }

    public int getArgType() {
        return argType;
    }

    public void setArgType(int argType) {
        this.argType = argType;
    }

    public int getArgValue() {
        return argValue;
    }

    public void setArgValue(int argValue) {
        this.argValue = argValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getBarUiType() {
        return barUiType;
    }

    public void setBarUiType(int barUiType) {
        this.barUiType = barUiType;
    }

    public String getNewTitleIconUrl() {
        return newTitleIconUrl;
    }

    public void setNewTitleIconUrl(String newTitleIconUrl) {
        this.newTitleIconUrl = newTitleIconUrl;
    }

    /**
     * Example: new BoutiqueDividedItem_bar(5) yields dividedUIType 2, dividedActionType 6 and
     * barUiType 2.
     */
    public BoutiqueDividedItem_bar(int comicType){
        this.comicType = comicType;
        setDividedUIType(DIVIDEDUITYPE_BAR);
        // Mapping: 2 gives an image bar with no click. 3, 6, 7 and 8 give a more-bar opening a
        // comic list, and 4 gives a plain bar. 5 gives a more-bar opening the special list, 9 a
        // more-bar opening the cartoon list, and 10 a more-bar with click kind 8.
        switch(comicType){
            case 2:
                setDividedActionType(BoutiqueDividedItem.DIVIDEDACTIONTYPE_EMPTY);
                setBarUiType(BOUTIQUEBARUITYPE_IMAGE);
                break;
            case 3:
            case 6:
            case 7:
            case 8:
                setDividedActionType(BoutiqueDividedItem.DIVIDEDACTIONTYPE_COMICLIST);
                setBarUiType(BOUTIQUEBARUITYPE_MORE);
                break;
            case 4:
                setDividedActionType(BoutiqueDividedItem.DIVIDEDACTIONTYPE_EMPTY);
                setBarUiType(BOUTIQUEBARUITYPE_NONE);
                break;
            case 5:
                setDividedActionType(BoutiqueDividedItem.DIVIDEDACTIONTYPE_SPECIALLIST);
                setBarUiType(BOUTIQUEBARUITYPE_MORE);
                break;
            case 9:
                setDividedActionType(BoutiqueDividedItem.DIVIDEDACTIONTYPE_CARTOONLIST);
                setBarUiType(BOUTIQUEBARUITYPE_MORE);
                break;
            case 10:
                // Click kind 8 has no named constant in BoutiqueDividedItem.
                setDividedActionType(8);
                setBarUiType(BOUTIQUEBARUITYPE_MORE);
                break;
            // Any type not listed, including 1, gets a plain bar with no click, the same result as
            // type 4.
            default:
                setDividedActionType(BoutiqueDividedItem.DIVIDEDACTIONTYPE_EMPTY);
                setBarUiType(BOUTIQUEBARUITYPE_NONE);
        }
    }

}
