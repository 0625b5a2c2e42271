/*
 * Holds one day count, exposed read-only through getDay.
 */
package com.melsavio.models;

public class FrozenDayData {

    private int day;

    public int getDay() {
        return day;
    }
}
