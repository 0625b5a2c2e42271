/*
 * Public-field record for one VIP membership duration option, with its prices, remaining days and
 * three boolean flags.
 */
package com.melsavio.loader.entitys;

public class VIPMonthItem {
    public int month;
    public int left_day;
    public float price;
	public float discount_price;
	public float unit_price;
    public boolean is_able;
	public boolean recommend;
	public boolean vip_tag;


}
