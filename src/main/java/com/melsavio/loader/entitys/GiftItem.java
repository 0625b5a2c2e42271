/*
 * Holds one gift entry. Fields keep their snake_case names, so Gson's default naming fills them
 * from identical keys. Getters expose them under camelCase names, and getType returns gift_type.
 */
package com.melsavio.loader.entitys;

/**
 * @ClassName GiftItem
 *
 */
public class GiftItem{
    private String gift_description;
    private String gift_img;
    private String gift_name;
    private int gift_price;
    private String gift_title;
    private int gift_type;

    public String getGiftDescription() {
        return gift_description;
    }

    public String getGiftImg() {
        return gift_img;
    }

    public String getGiftName() {
        return gift_name;
    }

    public int getGiftPrice() {
        return gift_price;
    }

    public String getGiftTitle() {
        return gift_title;
    }

    public int getType() {
        return gift_type;
    }
}
