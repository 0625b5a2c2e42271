package com.melsavio.configs;

/**
 * Posted when the user's message count should be reloaded.
 */
public class RefreshUserMessageEvent {
}
