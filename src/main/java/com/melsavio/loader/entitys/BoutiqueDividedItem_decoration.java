/*
 * Row with the decoration layout and no click action, carrying only the base fields.
 */
package com.melsavio.loader.entitys;

public class BoutiqueDividedItem_decoration extends BoutiqueDividedItem {

    public BoutiqueDividedItem_decoration(){
        setDividedUIType(BoutiqueDividedItem.DIVIDEDUITYPE_DECORATION);
        setDividedActionType(BoutiqueDividedItem.DIVIDEDACTIONTYPE_EMPTY);
    }
}
