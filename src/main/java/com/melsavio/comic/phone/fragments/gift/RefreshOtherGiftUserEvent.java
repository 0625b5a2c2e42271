package com.melsavio.comic.phone.fragments.gift;

/**
 * Asks the gift tab to re-read the user's balance.
 */
public class RefreshOtherGiftUserEvent {
}
