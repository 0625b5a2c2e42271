/*
 * Plain public-field holder for a UnionPay order id and its URL.
 */
package com.melsavio.loader.entitys;

public class UnionPayOrderResult {
    public String order_id;
    public String url;
}
