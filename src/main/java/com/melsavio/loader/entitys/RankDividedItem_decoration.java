/*
 * Decoration row with no fields of its own: its constructor sets UI type DECORATION (1) and action
 * EMPTY (1), while decorationType stays 0 until setDecorationType picks LEFT or RIGHT.
 */
package com.melsavio.loader.entitys;

public class RankDividedItem_decoration extends RankDividedItem {
    
    public RankDividedItem_decoration() {
        super();
        setDividedUIType(DIVIDEDUITYPE_DECORATION);
        setDividedActionType(DIVIDEDACTIONTYPE_EMPTY);
    }
    
}
