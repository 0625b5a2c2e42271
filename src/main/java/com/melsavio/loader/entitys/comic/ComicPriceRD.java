/*
 * Holds a comic's and a chapter's prices, the payment amount and the user's ticket count as public
 * ints, each bound to its JSON key through SerializedName.
 */
package com.melsavio.loader.entitys.comic;

import com.google.gson.annotations.SerializedName;

public class ComicPriceRD {
    @SerializedName("chapter_price")
    public int chapterPrice;
    @SerializedName("chapter_original_price")
    public int chapterOriginalPrice;
    @SerializedName("comic_original_price")
    public int comicOriginalPrice;
    @SerializedName("comic_price")
    public int comicPrice;
    @SerializedName("comic_price_with_ticket")
    public int comicPriceWithTicket;
    @SerializedName("payment_amount")
    public int payment_amount;
    @SerializedName("user_ticket")
    public int userTicket;
}
