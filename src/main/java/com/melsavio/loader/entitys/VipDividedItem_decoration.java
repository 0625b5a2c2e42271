/*
 * Footer row with no data that fixes the decoration UI type and ignores clicks.
 */
package com.melsavio.loader.entitys;

/**
 * 多组件分割控制器
 */
public class VipDividedItem_decoration extends VipDividedItem {

    public VipDividedItem_decoration() {
        setDividedUIType(DIVIDEDUITYPE_DECORATION);
        setDividedActionType(DIVIDEDACTIONTYPE_EMPTY);
    }

}
