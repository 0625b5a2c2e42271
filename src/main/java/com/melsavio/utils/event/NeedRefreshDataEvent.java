package com.melsavio.utils.event;

/**
 * Posted when the coupon and message pages should reload.
 */
public class NeedRefreshDataEvent {
}
