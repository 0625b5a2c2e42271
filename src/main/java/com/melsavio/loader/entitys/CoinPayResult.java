/*
 * Public fields for a coin payment result: the coin balance as a double, ticket, VIP level and
 * type, end_time and group_user.
 */
package com.melsavio.loader.entitys;

public class CoinPayResult {
    public double coin;
    public int ticket;
    public int vip_level;
    public int vip_type;
    public long end_time;
    public int group_user;
}
