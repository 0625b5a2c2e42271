package com.melsavio.comic.phone.fragments.gift;

import com.melsavio.commonui.IUIToastHandler;
import com.melsavio.loader.entitys.GiftResultData;

/**
 * Screen side of GiftPresenter. GiftPresenter calls the onGift... / onCoinShortage methods; the
 * gift tab implements them under the names onDonate... / onNeedRecharge, which the defaults
 * forward to.
 */
public interface GiftHandler extends IUIToastHandler {

    default void onGiftError(int code, String msg) {
        onDonateError(code, msg);
    }

    default void onGiftSuccess(GiftResultData data) {
        onDonateSuccess(data);
    }

    default void onCoinShortage(int coinCost) {
        onNeedRecharge(coinCost);
    }

    default void onDonateError(int code, String msg) {
    }

    default void onDonateSuccess(GiftResultData data) {
    }

    default void onNeedRecharge(int coinCost) {
    }
}
