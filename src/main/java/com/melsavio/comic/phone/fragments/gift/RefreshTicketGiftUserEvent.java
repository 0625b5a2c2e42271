package com.melsavio.comic.phone.fragments.gift;

/**
 * Asks the ticket tab to re-read the user's tickets and coins.
 */
public class RefreshTicketGiftUserEvent {
}
