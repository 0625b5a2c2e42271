package com.melsavio.utils.event;

/**
 * Posted after login to show the frozen-VIP tip.
 */
public class VipDisableTipEvent {
}
