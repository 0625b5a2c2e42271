/*
 * Holds a single public boolean, is_open, with no accessors.
 */
package com.melsavio.loader.entitys;

public class VipPriceChangedRD {
    public boolean is_open;
}
