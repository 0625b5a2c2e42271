package com.melsavio.utils.event;

/**
 * Posted when the user's task list should reload.
 */
public class RefreshTaskEvent {
}
