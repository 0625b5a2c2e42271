package com.melsavio.utils.event;

/**
 * Posted after the VIP auto-renew setting changed.
 */
public class RefreshVipAutoBuyEvent {
}
