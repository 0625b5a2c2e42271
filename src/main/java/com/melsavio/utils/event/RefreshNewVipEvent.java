package com.melsavio.utils.event;

/**
 * Posted when the VIP page should reload.
 */
public class RefreshNewVipEvent {
}
