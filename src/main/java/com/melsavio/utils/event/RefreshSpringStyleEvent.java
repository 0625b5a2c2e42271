package com.melsavio.utils.event;

/**
 * Posted when the festival style was switched on or off.
 */
public class RefreshSpringStyleEvent {
}
