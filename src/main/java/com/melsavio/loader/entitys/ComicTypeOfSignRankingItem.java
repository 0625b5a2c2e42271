/*
 * Extends the general comic entry with two more read-only fields, conName and number.
 */
package com.melsavio.loader.entitys;

public class ComicTypeOfSignRankingItem extends ComicTypeOfGeneralItem {
    private String conName;
    private int number;

    public String getConName() {
        return conName;
    }

    public int getNumber() {
        return number;
    }
}
