/*
 * Base row for the ranking list, described by three int codes: a UI layout, a click action and a
 * decoration side. The base constructor leaves all three at 0, which matches none of the
 * constants, so subclasses set their codes in their own constructors.
 */
package com.melsavio.loader.entitys;

public class RankDividedItem {

    /**
     * The three code groups reuse the same numbers: 1 means DECORATION as a UI type, EMPTY as an
     * action and LEFT as a decoration, so each field must be compared with its own group.
     */
    public static final int DIVIDEDUITYPE_DECORATION = 1;
    public static final int DIVIDEDUITYPE_BAR = 2;
    public static final int DIVIDEDUITYPE_NORMAL_3 = 3;
    public static final int DIVIDEDACTIONTYPE_EMPTY = 1;
    public static final int DIVIDEDACTIONTYPE_COMICLIST = 2;
    public static final int DIVIDEDACTIONTYPE_COMICDETAIL = 3;
    public static final int DIVIDEDDECORATIONLEFT = 1;
    public static final int DIVIDEDDECORATIONRIGHT = 2;
    
    private int dividedUIType;
    private int dividedActionType;
    private int decorationType;
    
    public RankDividedItem() {
        super();
    }
    
    public int getDecorationType() {
        return decorationType;
    }
    
    public int getDividedActionType() {
        return dividedActionType;
    }
    
    public int getDividedUIType() {
        return dividedUIType;
    }
    
    public void setDecorationType(int decorationType) {
        this.decorationType = decorationType;
    }
    
    public void setDividedActionType(int dividedActionType) {
        this.dividedActionType = dividedActionType;
    }
    
    public void setDividedUIType(int dividedUIType) {
        this.dividedUIType = dividedUIType;
    }
    
}
