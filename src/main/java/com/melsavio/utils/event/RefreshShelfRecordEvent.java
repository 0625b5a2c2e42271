package com.melsavio.utils.event;

/**
 * Posted after the reading records changed.
 */
public class RefreshShelfRecordEvent {
}
