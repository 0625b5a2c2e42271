/*
 * Base type for the rows of a VIP list: each item carries a UI type, a click action type and a
 * decoration side, each taken from the constants here. Subclass constructors fix the UI type, and
 * VipNewListItem sets the decoration side of each comic row.
 */
package com.melsavio.loader.entitys;

/**
 * vip item 基类
 */

public class VipDividedItem {
    /**
     * 分割控制器类型 1:裁剪箭头修饰;2.标题+更多控制器3.单个漫画列表item
     */
    public static final int DIVIDEDUITYPE_DECORATION = 1;
    public static final int DIVIDEDUITYPE_BAR = 2;
    public static final int DIVIDEDUITYPE_NORMAL_3 = 3;
    //DIVIDEDDECORATIONLEFT:该控制器需要显示在左侧,DIVIDEDDECORATIONRIGHT:控制器需要显示在右侧
    public static final int DIVIDEDDECORATIONLEFT = 1;
    public static final int DIVIDEDDECORATIONRIGHT = 2;

    /**
     * 点击时间处理类型:1忽略点击事件,2触发更多跳转,3触发内容跳转描述信息
     */
    public static final int DIVIDEDACTIONTYPE_EMPTY = 1;
    public static final int DIVIDEDACTIONTYPE_COMICLIST = 2;
    public static final int DIVIDEDACTIONTYPE_COMICDETAIL = 3;

    /**
     * Stays 0, which is neither LEFT nor RIGHT, unless set; VipNewListItem leaves the middle comic
     * of each three at 0.
     */
    private int decorationType;//DIVIDEDDECORATIONLEFT:该控制器需要显示在左侧,DIVIDEDDECORATIONRIGHT:控制器需要显示在右侧
    private int dividedActionType;
    /**
     * Stays 0, which matches no DIVIDEDUITYPE constant, until a subclass constructor sets it.
     */
    private int dividedUIType;

    public int getDecorationType() {
        return decorationType;
    }

    public void setDecorationType(int decorationType) {
        this.decorationType = decorationType;
    }

    public int getDividedActionType() {
        return dividedActionType;
    }

    public void setDividedActionType(int dividedActionType) {
        this.dividedActionType = dividedActionType;
    }

    public int getDividedUIType() {
        return dividedUIType;
    }

    public void setDividedUIType(int dividedUIType) {
        this.dividedUIType = dividedUIType;
    }

}
