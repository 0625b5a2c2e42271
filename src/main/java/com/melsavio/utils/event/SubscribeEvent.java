package com.melsavio.utils.event;

/**
 * Posted after chapters were bought.
 */
public class SubscribeEvent {
}
