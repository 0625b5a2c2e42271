package com.melsavio.utils.event;

/**
 * Posted after the favourite list changed.
 */
public class HandleFavoriteEvent {
}
