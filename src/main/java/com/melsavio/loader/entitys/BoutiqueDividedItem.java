/*
 * Base for the rows of a boutique page. Each row carries a layout kind (dividedUIType), a click
 * kind (dividedActionType), a position and a decoration side. Subclasses set both kinds in their
 * constructors from the constants here. The layout constants run from 1 to 8 and the click
 * constants from 1 to 7. The two decoration constants reuse the numbers 1 and 2, so values from
 * the three groups cannot be told apart by number alone.
 */
package com.melsavio.loader.entitys;

public class BoutiqueDividedItem {
    /**
     * 精品展示 item 布局类型分类
     */
    public static final int DIVIDEDDECORATIONLEFT = 1;
    /**
     * DIVIDEDDECORATIONRIGHT and DIVIDEDUITYPE_BAR are both 2, as are DIVIDEDDECORATIONLEFT and
     * DIVIDEDUITYPE_DECORATION at 1.
     */
    public static final int DIVIDEDDECORATIONRIGHT = 2;
    public static final int DIVIDEDUITYPE_DECORATION = 1;
    public static final int DIVIDEDUITYPE_BAR = 2;
    public static final int DIVIDEDUITYPE_COVER = 3;
    public static final int DIVIDEDUITYPE_FREE = 4;
    public static final int DIVIDEDUITYPE_HOT = 5;
    public static final int DIVIDEDUITYPE_NORMAL_2 = 6;
    public static final int DIVIDEDUITYPE_NORMAL_3 = 7;
    public static final int DIVIDEDUITYPE_RANK = 8;
    /**
     * divided item点击事件类型分类
     */
    public static final int DIVIDEDACTIONTYPE_EMPTY = 1;
    /**
     * comic list item点击事件类型
     */
    public static final int DIVIDEDACTIONTYPE_COMICLIST = 2;
    /**
     * 广告点击事件类型
     */
    public static final int DIVIDEDACTIONTYPE_AD = 3;
    /**
     * comic item点击事件
     */
    public static final int DIVIDEDACTIONTYPE_COMICDETAIL = 4;
    /**
     * 卡通list点击事件
     */
    public static final int DIVIDEDACTIONTYPE_CARTOONLIST = 5;
    /**
     * 专辑区点击事件
     */
    public static final int DIVIDEDACTIONTYPE_SPECIALLIST = 6;
    /**
     * 卡通详情点击事件
     */
    public static final int DIVIDEDACTIONTYPE_CARTOONDETAIL = 7;
    /**
     * divided item 布局类型
     */


    private int dividedUIType;


    /**
     * divided item点击区域
     */

    private int dividedActionType;

    /**
     * Stays 0 until setPosition is called.
     */
    private int position;

    /**
     * Stays 0 until setDecorationType is called; 0 matches neither DIVIDEDDECORATION constant.
     */
    private int decorationType;

    public int getDecorationType() {
        return decorationType;
    }

    public void setDecorationType(int decorationType) {
        this.decorationType = decorationType;
    }

    public int getDividedUIType() {
        return dividedUIType;
    }

    public void setDividedUIType(int dividedUIType) {
        this.dividedUIType = dividedUIType;
    }

    public int getDividedActionType() {
        return dividedActionType;
    }

    public void setDividedActionType(int dividedActionType) {
        this.dividedActionType = dividedActionType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
