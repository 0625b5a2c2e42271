/*
 * Holds one birthday gift message string with a plain getter and setter; it is null until set.
 */
package com.melsavio.loader.entitys;

public class UserBirthdayGift {
    String birthdayGiftMessage;

    public String getBirthdayGiftMessage() {
        return birthdayGiftMessage;
    }

    public void setBirthdayGiftMessage(String birthdayGiftMessage) {
        this.birthdayGiftMessage = birthdayGiftMessage;
    }
}
