package com.melsavio.utils.event;

/**
 * Posted after a payment succeeded.
 */
public class PayEvent {
}
