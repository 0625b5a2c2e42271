package com.melsavio.comic.phone.fragments.gift;

import com.melsavio.loader.entitys.GiftPreData;

/**
 * Carries freshly loaded gift / ticket data to both tabs of the gift page.
 */
public class RefreshGiftPreDataEvent {
    public GiftPreData giftPreData;

    public RefreshGiftPreDataEvent(GiftPreData giftPreData) {
        this.giftPreData = giftPreData;
    }
}
