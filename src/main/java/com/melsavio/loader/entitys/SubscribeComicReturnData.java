/*
 * Subscription result carrying the coin and reading_ticket counts as public ints.
 */
package com.melsavio.loader.entitys;

public class SubscribeComicReturnData {
    public int coin;
    public int reading_ticket;
}
/*	"coin":64100,
    "reading_ticket":0*/
